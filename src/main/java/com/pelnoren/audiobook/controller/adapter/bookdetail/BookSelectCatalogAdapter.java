/*
 * Lists chapter ranges as selectable buttons and tracks the chosen one in selectPosition. bindData
 * colours each row by comparing its position with selectPosition and stores the range and position
 * as view tags. The shared click listener reads these tags back, records the new selection, and
 * notifies the OnItemClick listener. setTargetChapterId moves the selection to the range that
 * contains a given chapter.
 */
package com.pelnoren.audiobook.controller.adapter.bookdetail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.app.base.BaseTextView;
import com.pelnoren.audiobook.app.base.OnBaseClickListener;
import com.pelnoren.audiobook.app.utils.CollectionUtils;
import com.pelnoren.audiobook.controller.adapter.OnItemClick;
import com.pelnoren.audiobook.model.SelectChapterSectionInfo;

import java.util.ArrayList;

import party.analytics.android.sdk.autotrack.Helper;

/**
 * @Description 选中章节区间
 */

public class BookSelectCatalogAdapter extends RecyclerView.Adapter<BookSelectCatalogAdapter.ItemHolder> {
    private OnItemClick<SelectChapterSectionInfo> onClassifyItemClick;
    private final ArrayList<SelectChapterSectionInfo> list = new ArrayList<>();
    private final LayoutInflater inflater;

    public BookSelectCatalogAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    @androidx.annotation.NonNull
    @Override
    public ItemHolder onCreateViewHolder(@androidx.annotation.NonNull ViewGroup parent, int viewType) {
        return new ItemHolder(inflater.inflate(R.layout.select_catalog_popuwindow_item,
                parent, false));
    }

    @Override
    public void onBindViewHolder(@androidx.annotation.NonNull ItemHolder holder, int position) {
        SelectChapterSectionInfo info = list.get(position);
        // Each bind hands the current selectPosition and the single shared listener to the holder.
        holder.bindData(info, position, selectPosition, listener);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setData(ArrayList<SelectChapterSectionInfo> list) {
        this.list.clear();
        if (!CollectionUtils.isEmpty(list)) {
            this.list.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClick<SelectChapterSectionInfo> onClassifyItemClick) {
        this.onClassifyItemClick = onClassifyItemClick;
    }

    /**
     * The id is the position itself, so ids follow positions rather than the ranges in them.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * This listener overrides onClick directly and reports the click to the analytics helper
     * itself; onBaseClick is left empty.
     */
    private final OnBaseClickListener listener = new OnBaseClickListener() {
        @Override
        public void onClick(View v) {
            Helper.trackViewOnClick(v);
            if (onClassifyItemClick != null) {
                Object obj = v.getTag(R.id.tag_0);
                if (obj instanceof SelectChapterSectionInfo) {
                    Object tag = v.getTag(R.id.tag_1);
                    if (tag instanceof Integer) {
                        // Only selectPosition changes here; no notify call follows, so rows are
                        // recoloured when they are next bound.
                        selectPosition = (Integer) tag;
                        onClassifyItemClick.onItemClick((SelectChapterSectionInfo) obj, selectPosition);
                    }
                }
            }
        }

        @Override
        public void onBaseClick(View v) {

        }
    };

    /**
     * Starts at 0, so the first range is highlighted until a click or setTargetChapterId changes
     * it.
     */
    private int selectPosition = 0;

    /**
     * 定位到所在的组
     */
    public void setTargetChapterId(int chapterId) {
        // The chapter id is divided by 10 and raised to at least 1 before it is matched against
        // range bounds. For example, 57 becomes 5 and 7 becomes 1. If no range contains the
        // result, the selection and the display stay unchanged.
        chapterId = chapterId / 10;
        chapterId = chapterId < 1 ? 1 : chapterId;
        for (int i = 0; i < list.size(); i++) {
            SelectChapterSectionInfo info = list.get(i);
            // Both bounds are inclusive, and the first matching range wins.
            if (chapterId >= info.getStartCatalog() && chapterId <= info.getEndCatalog()) {
                selectPosition = i;
                notifyDataSetChanged();
                break;
            }
        }
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        private final View itemView;
        private final BaseTextView item;

        ItemHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            item = itemView.findViewById(R.id.name);
        }

        void bindData(SelectChapterSectionInfo selectCatalogInfo, int position, int selectPosition, OnBaseClickListener listener) {
            // The selected row gets white text on nav_classify_select_bg; all other rows get
            // color_303030 text on nav_classify_bg.
            item.setTextColor(ContextCompat.getColor(item.getContext(), selectPosition == position ? R.color.white : R.color.color_303030));
            item.setBackgroundDrawable(ContextCompat.getDrawable(item.getContext(), selectPosition == position ? R.drawable.nav_classify_select_bg : R.drawable.nav_classify_bg));
            itemView.setTag(R.id.tag_0, selectCatalogInfo);
            itemView.setTag(R.id.tag_1, position);
            itemView.setOnClickListener(listener);
            // The label is built from the range's start and end through
            // book_detail_catalog_select_item.
            item.setText(item.getContext().getString(R.string.book_detail_catalog_select_item,
                    selectCatalogInfo.getStartCatalog(), selectCatalogInfo.getEndCatalog()));
        }
    }
}
