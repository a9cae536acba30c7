/*
 * Fills a grid with category entries, each cell showing a cover with rounded corners and the
 * category name. Every cell gets the same click listener when its holder is created. bindView
 * stores the bound ClassifyInfo as the cell's view tag, and the listener reads that tag back to
 * pass the item to the OnItemClickListener, so the item is found without looking up an adapter
 * position.
 */
package com.pelnoren.audiobook.controller.adapter.classify;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.app.base.BaseTextView;
import com.pelnoren.audiobook.app.base.OnBaseClickListener;
import com.pelnoren.audiobook.app.config.AppConfig;
import com.pelnoren.audiobook.app.image.LoadImageUtils;
import com.pelnoren.audiobook.app.image.core.DisplayImageOptions;
import com.pelnoren.audiobook.app.image.core.ImageLoader;
import com.pelnoren.audiobook.app.image.core.display.RoundedBitmapDisplayer;
import com.pelnoren.audiobook.app.utils.DipPxConversion;
import com.pelnoren.audiobook.controller.adapter.OnItemClickListener;
import com.pelnoren.audiobook.model.ClassifyInfo;

import java.util.ArrayList;

public class ClassifyGridAdapter extends RecyclerView.Adapter<ClassifyGridAdapter.ViewHolder> {

    private final Context context;
    private final DisplayImageOptions mDisplayImageOptions;
    /**
     * The caller's list is stored as given and read on every bind and count, so a change to it
     * shows only after the caller notifies this adapter.
     */
    private final ArrayList<ClassifyInfo> mDate;
    private final OnItemClickListener<ClassifyInfo> onItemClickListener;

    /**
     * One listener serves all cells and identifies the item from the view tag. A view whose tag is
     * not a ClassifyInfo, such as a cell that has not been bound yet, is ignored, and so is every
     * click when no item listener was passed in.
     */
    private final OnBaseClickListener onBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            if (onItemClickListener != null) {
                Object tag = v.getTag();
                if (tag instanceof ClassifyInfo) {
                    ClassifyInfo info = (ClassifyInfo) tag;
                    onItemClickListener.onItemClick(info);
                }
            }
        }
    };

    public ClassifyGridAdapter(Context context, ArrayList<ClassifyInfo> date, OnItemClickListener<ClassifyInfo> onItemClickListener) {
        this.context = context;
        this.mDate = date;
        this.onItemClickListener = onItemClickListener;
        // 5 dp is converted to pixels for the corner radius, and one options object is built here
        // and reused for every bind.
        int radius = DipPxConversion.dip2px(5);
        this.mDisplayImageOptions = LoadImageUtils.getBuilder()
                .displayer(new RoundedBitmapDisplayer(radius))
                .showImageOnFail(R.drawable.cover_bg)
                .showImageForEmptyUri(R.drawable.cover_bg)
                .setDuplicateLoadUriToDisplay(true)
                .build();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_classify_grid, parent, false), onBaseClickListener);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bindView(mDate.get(position), mDisplayImageOptions);
    }

    @Override
    public int getItemCount() {
        return mDate.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        private final AppCompatImageView cover;
        private final BaseTextView classifyName;

        ViewHolder(View itemView, OnBaseClickListener onBaseClickListener) {
            super(itemView);
            itemView.setOnClickListener(onBaseClickListener);
            cover = itemView.findViewById(R.id.cover_iv);
            classifyName = itemView.findViewById(R.id.classify_name_tv);
            // Text size depends only on the language setting, so it is set once per holder instead
            // of on each bind: 13 for English, otherwise 15.
            classifyName.setTextSize(AppConfig.isEnglishVersion() ? 13 : 15);
        }

        void bindView(ClassifyInfo classifyInfo, DisplayImageOptions mDisplayImageOptions) {
            // The tag is set again on every bind because a recycled cell still carries the tag of
            // the item it showed before.
            itemView.setTag(classifyInfo);
            ImageLoader.getInstance().displayImage(classifyInfo.getCover(), cover, mDisplayImageOptions);
            classifyName.setText(classifyInfo.getClassifyName());
        }

    }
}
