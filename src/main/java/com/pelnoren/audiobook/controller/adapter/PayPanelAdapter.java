/*
 * Lists purchase options (SaleInfo.CountItem) as chips, one of which is always highlighted as
 * selected. Each holder's item view shares one click listener. Binding stores the item and its
 * position as view tags. On a tap the listener reads those tags back, records the new selection,
 * forwards it to the optional OnItemClick and redraws every row. Labels depend on where a row sits
 * in the list, and chip styling follows both the selection and the reader's dark-mode setting.
 */
package com.pelnoren.audiobook.controller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.app.base.BaseTextView;
import com.pelnoren.audiobook.app.base.OnBaseClickListener;
import com.pelnoren.audiobook.app.utils.CollectionUtils;
import com.pelnoren.audiobook.app.utils.config.BaseConfig;
import com.pelnoren.audiobook.model.SaleInfo;

import java.util.ArrayList;

public class PayPanelAdapter extends RecyclerView.Adapter<PayPanelAdapter.ItemHolder> {
    private final LayoutInflater inflater;
    private final ArrayList<SaleInfo.CountItem> list;
    private final OnBaseClickListener clickListener;
    /**
     * Starts at 0, so the first option is highlighted before any tap; neither setData overload
     * resets it.
     */
    private int selectedPosition = 0;
    private boolean isAudio = false;
    private OnItemClick<SaleInfo.CountItem> onItemClickListener;

    public PayPanelAdapter(Context context) {
        list = new ArrayList<>();
        this.inflater = LayoutInflater.from(context);
        // One instance serves all holders; it relies on bindData having set tag_0 and tag_1 on the
        // tapped view.
        clickListener = new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                SaleInfo.CountItem countItem = (SaleInfo.CountItem) v.getTag(R.id.tag_0);
                selectedPosition = (int) v.getTag(R.id.tag_1);
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(countItem, selectedPosition);
                }
                // A full refresh is needed because the previously selected row must also lose its
                // highlight.
                notifyDataSetChanged();
            }
        };
    }

    /**
     * The incoming items are copied into the adapter's own list; null or empty input leaves the
     * panel empty.
     */
    public void setData(ArrayList<SaleInfo.CountItem> list) {
        this.list.clear();
        if (!CollectionUtils.isEmpty(list))
            this.list.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Same as the one-argument form, but also records whether the panel is for audio, which
     * changes only the label of the first row.
     */
    public void setData(ArrayList<SaleInfo.CountItem> list, boolean isAudio) {
        this.list.clear();
        if (!CollectionUtils.isEmpty(list))
            this.list.addAll(list);
        notifyDataSetChanged();
        this.isAudio = isAudio;
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemHolder(inflater.inflate(R.layout.buy_chapter_item_layout, parent, false), clickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        // The size and selected position are passed in, so the static holder can pick its label
        // and style without a reference to the adapter.
        holder.bindData(list.get(position), position, isAudio, getItemCount(), selectedPosition);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setOnItemClickListener(OnItemClick<SaleInfo.CountItem> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        View itemView;
        BaseTextView chapterCount, discount_tv;
        FrameLayout mFrameLayout;

        ItemHolder(@NonNull View itemView, OnBaseClickListener clickListener) {
            super(itemView);
            this.itemView = itemView;
            chapterCount = itemView.findViewById(R.id.chapter_count_tv);
            discount_tv = itemView.findViewById(R.id.discount_tv);
            mFrameLayout = itemView.findViewById(R.id.fl_root_view);
            this.itemView.setOnClickListener(clickListener);
        }

        void bindData(SaleInfo.CountItem countItem, int position, boolean isAudio, int size, int selectedPosition) {
            // The click listener casts tag_1 back to int, so the position must be stored here as
            // an Integer.
            itemView.setTag(R.id.tag_0, countItem);
            itemView.setTag(R.id.tag_1, position);
            // With four options, row 0 shows the current-chapter label (audio) or the
            // start-chapter label, row 3 shows the remaining-chapters label with its count, and
            // rows 1 and 2 show the next-chapters label with their counts. With a single option,
            // row 0 takes priority, so the remaining-chapters label is never used.
            if (position == 0) {
                chapterCount.setText(isAudio ? R.string.buy_panel_current_chapter : R.string.novel_start_chapter);
            } else if (position == size - 1) {
                chapterCount.setText(chapterCount.getContext().getString(R.string.buy_panel_residue_chapter, countItem.getCount()));
            } else {
                chapterCount.setText(chapterCount.getContext().getString(R.string.buy_panel_next_chapter, countItem.getCount()));
            }
            // The selected chip always uses the select background, whatever the theme. Text colour
            // comes from four choices: selected or not, crossed with the dark setting of the
            // reader config.
            int isSelect = selectedPosition == position ? 1 : 0;
            chapterCount.setBackground(ContextCompat.getDrawable(chapterCount.getContext(),
                    isSelect == 1 ? R.drawable.buy_chapter_item_select_bg :
                            BaseConfig.user().getReadPageConfig().isDark() ? R.drawable.buy_chapter_item_10_bg : R.drawable.buy_chapter_item_bg));
            chapterCount.setTextColor(ContextCompat.getColor(chapterCount.getContext(),
                    isSelect == 1 ?
                            BaseConfig.user().getReadPageConfig().isDark() ? R.color.color_333333 : R.color.white :
                            BaseConfig.user().getReadPageConfig().isDark() ? R.color.color_666666 : R.color.color_303030));
        }
    }
}
