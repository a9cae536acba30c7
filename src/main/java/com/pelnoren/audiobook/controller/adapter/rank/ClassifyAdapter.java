/*
 * Shows a single-choice list of categories whose selected flag decides how each row is drawn, with
 * one shared click listener for every row. Binding stores the item and its position as view tags.
 * A click reads them back, reports the item to the listener and, if it was not already selected,
 * moves the selection there, redrawing only the old and new rows. Both font sizes are read once in
 * the constructor and passed into each bind.
 */
package com.pelnoren.audiobook.controller.adapter.rank;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.app.base.BaseTextView;
import com.pelnoren.audiobook.app.base.OnBaseClickListener;
import com.pelnoren.audiobook.app.utils.CollectionUtils;
import com.pelnoren.audiobook.controller.adapter.OnItemClickListener;
import com.pelnoren.audiobook.model.ClassifyInfo;

import java.util.ArrayList;
import java.util.List;

public class ClassifyAdapter extends RecyclerView.Adapter<ClassifyAdapter.ViewHolder> {

    /**
     * setData refills this list from the caller's list instead of keeping a reference to it, so
     * later changes to the caller's list do not show here.
     */
    private final ArrayList<ClassifyInfo> classifyInfos = new ArrayList<>();
    private final LayoutInflater inflater;
    private final int font_normal;
    private final int font_small;
    private OnItemClickListener<ClassifyInfo> itemClick;

    public ClassifyAdapter(Context context) {
        inflater = LayoutInflater.from(context);

        // Pixel sizes for selected (normal) and unselected (small) labels, applied with
        // COMPLEX_UNIT_PX in bindView.
        font_normal = context.getResources().getDimensionPixelOffset(R.dimen.font_normal);
        font_small = context.getResources().getDimensionPixelOffset(R.dimen.font_small);
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setData(List<ClassifyInfo> data) {
        classifyInfos.clear();
        // A null or empty list leaves the adapter with no items.
        if (!CollectionUtils.isEmpty(data)) {
            classifyInfos.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void setItemClick(OnItemClickListener<ClassifyInfo> itemClick) {
        this.itemClick = itemClick;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.rank_classify_item, parent, false), clickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bindView(classifyInfos.get(position), position, font_normal, font_small);
    }

    @Override
    public int getItemCount() {
        return classifyInfos.size();
    }

    /**
     * The listener is told on every click, even when the item is already selected; only an
     * unselected item moves the selection, and the loop clears only the first selected item it
     * finds.
     */
    private void checkedItem(ClassifyInfo data, int position) {
        if (itemClick != null) {
            itemClick.onItemClick(data);
        }
        if (!data.isSelected()) {
            int oldPosition = -1;
            for (int i = 0, size = classifyInfos.size(); i < size; i++) {
                ClassifyInfo item = classifyInfos.get(i);
                if (item.isSelected()) {
                    item.setSelected(false);
                    oldPosition = i;
                    break;
                }
            }
            // A value of -1 means no item was selected before, so there is no old row to redraw.
            if (oldPosition > -1) {
                notifyItemChanged(oldPosition);
            }
            data.setSelected(true);
            notifyItemChanged(position);
        }
    }

    private final OnBaseClickListener clickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            Object tag = v.getTag(R.id.tag_0);
            if (tag instanceof ClassifyInfo) {
                try {
                    ClassifyInfo data = (ClassifyInfo) tag;
                    // The position comes from the tag set at bind time; a missing or non-Integer
                    // tag throws, and the catch below makes that click do nothing.
                    int position = (int) v.getTag(R.id.tag_1);
                    checkedItem(data, position);
                } catch (Exception e) {
                }
            }
        }
    };

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final BaseTextView nameTv;
        private final View checkedFlag;

        ViewHolder(View itemView, OnBaseClickListener clickListener) {
            super(itemView);
            itemView.setOnClickListener(clickListener);
            nameTv = itemView.findViewById(R.id.classify_name_tv);
            checkedFlag = itemView.findViewById(R.id.checked_flag);
        }

        void bindView(ClassifyInfo data, int position, int normalSize, int smallSize) {
            // Tags are set even for a null item so that a recycled view never carries another
            // row's values; a null item fails the instanceof check, so clicking it does nothing.
            itemView.setTag(R.id.tag_0, data);
            itemView.setTag(R.id.tag_1, position);
            if (data != null) {
                nameTv.setText(data.getClassifyName());
                if (data.isSelected()) {
                    nameTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalSize);
                    nameTv.setTextColor(ContextCompat.getColor(nameTv.getContext(), R.color.color_e5b347));
                    checkedFlag.setVisibility(View.VISIBLE);
                } else {
                    nameTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallSize);
                    nameTv.setTextColor(ContextCompat.getColor(nameTv.getContext(), R.color.color_303030));
                    checkedFlag.setVisibility(View.GONE);
                }
            }
        }
    }
}
