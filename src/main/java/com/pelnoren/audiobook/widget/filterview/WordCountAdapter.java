/*
 * Shows a horizontal row of check boxes that acts as a single-choice group over WordCountInfo
 * items. A tap goes from the check box's click listener to onItemClick, which leaves only the
 * tapped item checked, refreshes the row and tells the owner which item was picked. getCheckedId
 * lets the owner read the current choice at any time. The checked flags live on the objects passed
 * to setData, so the owner can also change them directly.
 */
package com.pelnoren.audiobook.widget.filterview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.app.utils.CollectionUtils;
import com.pelnoren.audiobook.controller.adapter.OnItemClickListener;

import java.util.ArrayList;

import party.analytics.android.sdk.autotrack.Helper;

public class WordCountAdapter extends RecyclerView.Adapter<WordCountAdapter.ViewHolder> {
    OnItemClickListener<WordCountInfo> mOnItemClickListener;
    private final LayoutInflater inflater;
    private final ArrayList<WordCountInfo> mData = new ArrayList<>();
    /**
     * Set while attached so onItemClick can refresh the row; null after detach, when clicks still
     * update the items and notify the owner.
     */
    private RecyclerView recyclerView;
    private final View.OnClickListener checkBoxClickListener = (v) -> {
        Helper.trackViewOnClick(v);
        // Only the check boxes carry the bound item as their tag.
        if (v instanceof CheckBox) {
            onItemClick(((CheckBox) v));
        }
    };

    public WordCountAdapter(Context context, OnItemClickListener<WordCountInfo> onItemClickListener) {
        inflater = LayoutInflater.from(context);
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public WordCountAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new WordCountAdapter.ViewHolder(inflater.inflate(R.layout.filter_recycler_item, parent, false), checkBoxClickListener);
    }

    @Override
    public void onBindViewHolder(WordCountAdapter.ViewHolder holder, int position) {

        holder.bindView(mData.get(position));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final CheckBox checkBox;

        ViewHolder(View itemView, View.OnClickListener checkBoxClickListener) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.checkbox);
            checkBox.setOnClickListener(checkBoxClickListener);
        }

        void bindView(WordCountInfo classifyInfo) {
            // onItemClick reads this tag back, so it is set on every bind, even for a null item.
            checkBox.setTag(classifyInfo);
            if (classifyInfo != null) {
                checkBox.setText(classifyInfo.getStringId());
                checkBox.setChecked(classifyInfo.isChecked());
            }
        }

    }

    /**
     * Copies the item references into the adapter's own list, so later changes to the caller's
     * list don't alter the rows; null or empty input clears the row.
     */
    public void setData(ArrayList<WordCountInfo> data) {
        mData.clear();
        if (!CollectionUtils.isEmpty(data)) {
            mData.addAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the id of the last checked item, or 0 when none is checked or the list is empty.
     */
    int getCheckedId() {
        int checkedId = 0;
        int size = mData.size();
        for (int i = 0; i < size; i++) {
            WordCountInfo info = mData.get(i);
            if (info.isChecked()) {
                checkedId = info.getId();
            }
        }
        return checkedId;
    }

    private void onItemClick(CheckBox checkBox) {
        Object tag = checkBox.getTag();
        if (tag instanceof WordCountInfo) {
            WordCountInfo info = (WordCountInfo) tag;
            // The check box has already toggled itself when the click listener runs, so a tap on
            // the checked item would uncheck it; re-checking keeps the choice and reports nothing.
            if (info.isChecked()) {
                checkBox.setChecked(true);
            } else {
                clearCheck();
                info.setChecked(true);
                if (recyclerView != null) {
                    // RecyclerView rejects adapter notifications during a layout pass, so in that
                    // case the refresh is posted 50 ms later.
                    if (recyclerView.isComputingLayout()) {
                        recyclerView.postDelayed(this::notifyDataSetChanged, 50);
                    } else {
                        notifyDataSetChanged();
                    }
                }
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(info);
                }
            }
        }

    }

    private void clearCheck() {
        for (WordCountInfo item : mData) {
            item.setChecked(false);
        }
    }

}
