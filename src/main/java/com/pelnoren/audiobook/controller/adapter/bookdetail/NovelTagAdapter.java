/*
 * Shows a book's tags in a RecyclerView, taking each MultiLanguageString's text in the current
 * language. When data is added, it also measures how many tags fit on one line of the given list
 * width and records that count in maxCount. The measuring uses the text paint of an item view that
 * is never attached.
 */
package com.pelnoren.audiobook.controller.adapter.bookdetail;

import android.content.Context;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.app.base.BaseTextView;
import com.pelnoren.audiobook.app.utils.CollectionUtils;
import com.pelnoren.audiobook.app.utils.DipPxConversion;
import com.pelnoren.audiobook.model.MultiLanguageString;

import java.util.ArrayList;

/**
 * @Description 标签适配器
 */

public class NovelTagAdapter extends RecyclerView.Adapter<NovelTagAdapter.TagViewHolder> {
    private final ArrayList<MultiLanguageString> mTags;
    private LayoutInflater inflater;
    /**
     * Values in dp; the constructor converts them to pixels and stores them in margin and padding.
     */
    private final int horizontalSpacing = 10;
    private final int paddingSpacing = 5;
    private TextView textView;
    /**
     * 一行可显示的最大个数
     */
    private int maxCount = 0;
    private int margin;
    private int padding;
    /**
     * 列表的宽度
     */
    private int listWidth = 0;

    /**
     * A null or empty list is ignored and the previous tags stay. Otherwise the tags are replaced
     * and getMaxItemCount runs over the new list.
     */
    public void addData(ArrayList<MultiLanguageString> mInfo) {
        if (CollectionUtils.isEmpty(mInfo)) {
            return;
        } else {
            mTags.clear();
            mTags.addAll(mInfo);
            getMaxItemCount();
            notifyDataSetChanged();
        }
    }

    /**
     * Adds each tag's text width plus padding on both sides, and a margin after each tag that
     * fits, stopping at the first tag that would exceed listWidth. Example with tags 100 px wide,
     * margin 20 and listWidth 300: 100 fits (count 1, total 120), 220 fits (count 2, total 240),
     * 340 does not, so 2 is added to maxCount.
     */
    private void getMaxItemCount() {
        int current = 0;
        TextPaint paint = textView.getPaint();
        for (int i = 0; i < mTags.size(); i++) {
            int textWidth = (int) (paint.measureText(MultiLanguageString.getStringByCurrentLanguage(mTags.get(i))) + padding * 2);
            current += textWidth;
            if (current > listWidth) {
                break;
            } else {
                maxCount += 1;
                current += margin;
            }
        }
    }

    public NovelTagAdapter(Context context, int listWidth) {
        this.inflater = LayoutInflater.from(context);
        // This view is never attached; it only supplies the TextPaint that getMaxItemCount
        // measures with.
        textView = inflater.inflate(R.layout.book_detail_tag_item, null, false)
                .findViewById(R.id.tag);
        maxCount = 0;
        mTags = new ArrayList<>();
        this.listWidth = listWidth;
        this.margin = DipPxConversion.dip2px(horizontalSpacing);
        this.padding = DipPxConversion.dip2px(paddingSpacing);
    }

    @Override
    public TagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TagViewHolder(inflater.inflate(R.layout.book_detail_tag_item, null, false));
    }

    @Override
    public void onBindViewHolder(TagViewHolder holder, int position) {
        holder.textView.setText(MultiLanguageString.getStringByCurrentLanguage(mTags.get(position)));
    }

    @Override
    public int getItemCount() {
        return mTags.size();
    }

    static class TagViewHolder extends RecyclerView.ViewHolder {

        BaseTextView textView;

        TagViewHolder(View itemView) {
            super(itemView);
            textView = (BaseTextView) itemView.findViewById(R.id.tag);
        }
    }
}
