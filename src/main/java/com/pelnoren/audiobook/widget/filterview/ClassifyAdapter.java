/*
 * Shows ClassifyInfo items as a single-choice list of checkboxes, with the checked state kept in
 * each item's selected flag. One click listener is shared by every row and finds its item through
 * the checkbox tag set in bindView. A click on an unselected item clears all flags, marks that
 * item, refreshes the list and then reports the item to the OnItemClickListener. getCheckClassify
 * reads the choice back.
 */
package com.pelnoren.audiobook.widget.filterview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.app.utils.CollectionUtils;
import com.pelnoren.audiobook.controller.adapter.OnItemClickListener;
import com.pelnoren.audiobook.model.ClassifyInfo;

import java.util.ArrayList;

import party.analytics.android.sdk.autotrack.Helper;

public class ClassifyAdapter extends RecyclerView.Adapter<ClassifyAdapter.ViewHolder> {
    private final ArrayList<ClassifyInfo> mData = new ArrayList<>();
    private final LayoutInflater inflater;
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Helper.trackViewOnClick(v);
            if (v instanceof CheckBox) {
                CheckBox checkBox = (CheckBox) v;
                checkBox.isChecked();
                Object tag = checkBox.getTag();
                if (tag instanceof ClassifyInfo) {
                    ClassifyInfo classifyInfo = (ClassifyInfo) tag;
                    // A CheckBox toggles itself when clicked, so a click on the chosen item would
                    // uncheck it; setting it back keeps the choice in place and sends no callback.
                    if (classifyInfo.isSelected()) {
                        // keep the already selected item checked
                        checkBox.setChecked(true);
                        return;
                    } else {
                        // Every flag is cleared first, so afterwards only the clicked item is
                        // selected.
                        clearCheck();
                        classifyInfo.setSelected(true);
                        // recyclerView is set only in onAttachedToRecyclerView; before that, the
                        // flags and the callback still change but the rows are not refreshed.
                        if (recyclerView != null) {
                            // RecyclerView throws if it is notified while computing a layout, so
                            // in that case the refresh is posted 50 ms later.
                            if (recyclerView.isComputingLayout()) {
                                recyclerView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        notifyDataSetChanged();
                                    }
                                }, 50);
                            } else {
                                notifyDataSetChanged();
                            }
                        }
                        if (onItemClick != null) {
                            onItemClick.onItemClick(classifyInfo);
                        }
                    }


                }
            }
        }
    };
    private final OnItemClickListener<ClassifyInfo> onItemClick;
    /**
     * Captured on attach and used only to check layout state and to post the delayed refresh.
     */
    private RecyclerView recyclerView;

    ClassifyAdapter(Context context, OnItemClickListener<ClassifyInfo> onItemClickListener) {
        inflater = LayoutInflater.from(context);
        this.onItemClick = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.filter_recycler_item, parent, false), clickListener);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bindView(mData.get(position));
    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    private void clearCheck() {
        for (ClassifyInfo classifyInfo : mData) {
            classifyInfo.setSelected(false);
        }
    }

    /**
     * Item references are copied into the adapter's own list, and a null or empty list leaves it
     * empty. Flags already set on the items are kept, so the caller can preselect one.
     */
    public void setData(ArrayList<ClassifyInfo> list) {
        mData.clear();
        if (!CollectionUtils.isEmpty(list)) {
            mData.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the first selected item in list order, or null when none is selected or the list is
     * empty.
     */
    ClassifyInfo getCheckClassify() {
        for (ClassifyInfo classifyInfo : mData) {
            if (classifyInfo.isSelected()) {
                return classifyInfo;
            }
        }
        return null;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final CheckBox checkBox;

        ViewHolder(View root, View.OnClickListener clickListener) {
            super(root);
            checkBox = root.findViewById(R.id.checkbox);
            checkBox.setOnClickListener(clickListener);
        }

        void bindView(ClassifyInfo classifyInfo) {
            // The tag is set even for null, so the click listener ignores a row bound to no item;
            // text and check state are left unchanged in that case.
            checkBox.setTag(classifyInfo);
            if (classifyInfo != null) {
                checkBox.setText(classifyInfo.getClassifyName());
                checkBox.setChecked(classifyInfo.isSelected());
            }
        }
    }
}
