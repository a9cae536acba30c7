/*
 * Lists gold-coin consumption records. Each row shows the record's text, its creation time
 * formatted as year-month-day hours:minutes:seconds, and its amount. The adapter keeps its own
 * list: setData replaces the contents and always refreshes, while addData appends a batch and
 * refreshes only when that batch has items. getItemInfo returns null for positions past the end,
 * and binding leaves such rows untouched.
 */
package com.pelnoren.audiobook.controller.adapter.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.app.base.BaseTextView;
import com.pelnoren.audiobook.app.utils.CollectionUtils;
import com.pelnoren.audiobook.app.utils.TimeFormat;
import com.pelnoren.audiobook.model.GoldenConsumeInfo;

import java.util.ArrayList;
import java.util.List;

public class GoldenDetailedAdapter extends RecyclerView.Adapter<GoldenDetailedAdapter.ViewHolder> {

    private final LayoutInflater mLayoutInflater;
    private final List<GoldenConsumeInfo> mList;

    public GoldenDetailedAdapter(Context mContext) {
        mLayoutInflater = LayoutInflater.from(mContext);
        // The adapter's own list. Callers' items are copied into it, so later adds or removals on
        // the caller's list do not reach the adapter.
        mList = new ArrayList<>();
    }

    /**
     * A null or empty list still clears the rows and notifies, so the view ends up empty.
     */
    public void setData(List<GoldenConsumeInfo> list) {
        mList.clear();
        if(!CollectionUtils.isEmpty(list)) {
            mList.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Null or empty input leaves the list unchanged and skips the refresh.
     */
    public void addData(List<GoldenConsumeInfo> list) {
        if(!CollectionUtils.isEmpty(list)) {
            mList.addAll(list);
            notifyDataSetChanged();
        }
    }

    public GoldenConsumeInfo getItemInfo(int position) {
        // Positions at or past the size return null instead of throwing.
        if(position < mList.size()) {
            return mList.get(position);
        }
        return null;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.golden_detail_activity_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        GoldenConsumeInfo info = this.getItemInfo(position);
        if(info != null) {
            holder.tvGoldenDetailContent.setText(info.getText());
            holder.tvTime.setText(TimeFormat.getTime(info.getCreateTime(), "yyyy-MM-dd HH:mm:ss"));
            // Converting the amount to a String keeps setText from taking a number as a resource
            // id.
            holder.tvGoldenCount.setText(String.valueOf(info.getAmount()));
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    static final class ViewHolder extends RecyclerView.ViewHolder {

        final BaseTextView tvGoldenDetailContent;
        final BaseTextView tvTime;
        final BaseTextView tvGoldenCount;

        public ViewHolder(@NonNull View view) {
            super(view);
            tvGoldenDetailContent = view.findViewById(R.id.tvGoldenDetailContent);
            tvTime = view.findViewById(R.id.tvTime);
            tvGoldenCount = view.findViewById(R.id.tvGoldenCount);
        }
    }

}
