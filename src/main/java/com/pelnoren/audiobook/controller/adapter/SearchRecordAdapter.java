/*
 * Lists saved search keywords, one text row each. When a row is tapped, the click is recorded with
 * the analytics helper and its position is passed to the base adapter's item click listener, if
 * one is set.
 */
package com.pelnoren.audiobook.controller.adapter;

import android.content.Context;
import android.widget.TextView;

import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.app.base.BaseAdapter;
import com.pelnoren.audiobook.data.entity.SearchRecordInfo;

import java.util.List;

import party.analytics.android.sdk.autotrack.Helper;

public class SearchRecordAdapter extends BaseAdapter<SearchRecordInfo> {

    public SearchRecordAdapter(Context context, List<SearchRecordInfo> data) {
        super(context, data);
    }

    @Override
    public int getLayoutId() {
        return R.layout.search_item;
    }

    @Override
    protected void bindData(BaseViewHolder holder, final int position) {
        TextView tvRecord = (TextView) holder.getView(R.id.tv_record);
        tvRecord.setText(mData.get(position).getKey());
        // The listener is reset on every bind, so the captured position always matches the row's
        // current data.
        holder.getView(R.id.tv_record).setOnClickListener(v -> {
            Helper.trackViewOnClick(v);
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(position);
            }
        });
    }
}
