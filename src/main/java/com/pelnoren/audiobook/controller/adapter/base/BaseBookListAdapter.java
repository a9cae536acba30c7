/*
 * Binds NovelInfo entries from the BaseAdapter data list to book rows: cover, name, description,
 * category, chapter count, play count, serial or finished label, and a type icon. A tap on a row
 * is first reported to the analytics helper and then passed to the item click listener by
 * position. setText and provideNovelViewType are hooks that a subclass can override to change the
 * chapter text and the icon variant.
 */
package com.pelnoren.audiobook.controller.adapter.base;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.app.base.BaseAdapter;
import com.pelnoren.audiobook.app.base.BaseTextView;
import com.pelnoren.audiobook.app.config.AppConfig;
import com.pelnoren.audiobook.app.image.LoadImageUtils;
import com.pelnoren.audiobook.app.image.core.DisplayImageOptions;
import com.pelnoren.audiobook.app.image.core.ImageLoader;
import com.pelnoren.audiobook.app.image.core.display.RoundedBitmapDisplayer;
import com.pelnoren.audiobook.app.utils.DipPxConversion;
import com.pelnoren.audiobook.app.utils.NumberUtil;
import com.pelnoren.audiobook.model.NovelConfig;
import com.pelnoren.audiobook.model.NovelInfo;

import party.analytics.android.sdk.autotrack.Helper;

public class BaseBookListAdapter extends BaseAdapter<NovelInfo> {
    private final DisplayImageOptions mDisplayImageOptions;

    public BaseBookListAdapter() {
        // The corner radius is 5 dp converted to pixels. The same cover_bg drawable is shown while
        // loading, on failure, and when the cover URI is empty.
        int roundCorners = DipPxConversion.dip2px(5);
        mDisplayImageOptions =
                LoadImageUtils.getBuilder().displayer(new RoundedBitmapDisplayer(roundCorners))
                        .showImageOnFail(R.drawable.cover_bg)
                        .showImageOnLoading(R.drawable.cover_bg)
                        .showImageForEmptyUri(R.drawable.cover_bg)
                            .setDuplicateLoadUriToDisplay(false)
                        .build();
    }

    @Override
    public int getLayoutId() {
        return R.layout.adapter_book_search_item;
    }

    @Override
    protected void bindData(BaseAdapter.BaseViewHolder holder, final int position) {
        NovelInfo novelInfo = mData.get(position);
        ImageView cover = (ImageView) holder.getView(R.id.cover);
        BaseTextView describe_tv = (BaseTextView) holder.getView(R.id.describe_tv);
        BaseTextView play_count_tv = (BaseTextView) holder.getView(R.id.play_count_tv);
        ImageView play_count_type = (ImageView) holder.getView(R.id.play_count_type);
        BaseTextView chapter_count_tv = (BaseTextView) holder.getView(R.id.chapter_count_tv);
        BaseTextView end_flag = (BaseTextView) holder.getView(R.id.end_flag);
        BaseTextView name_tv = (BaseTextView) holder.getView(R.id.name_tv);
        BaseTextView category = (BaseTextView) holder.getView(R.id.category);
        // Only the cover view is null-checked; the other views are used directly, so the layout
        // must contain every id looked up above.
        if (cover != null) {
            ImageLoader.getInstance().displayImage(novelInfo.getCover(), cover, mDisplayImageOptions);
        }
        // English builds format the count with formatNumberEn; all other builds use the
        // context-aware formatNumber.
        play_count_tv.setText(AppConfig.isEnglishVersion() ? NumberUtil.formatNumberEn(novelInfo.getPlayCount())
                : NumberUtil.formatNumber(play_count_tv.getContext(), novelInfo.getPlayCount()));
        // The icon is chosen from the book type and from the view type returned by
        // provideNovelViewType, which is 1 here.
        play_count_type.setImageResource(NovelConfig.getNovelType(novelInfo.getType(), provideNovelViewType(), 0));
        describe_tv.setText(novelInfo.getExplain());
        name_tv.setText(novelInfo.getName());
        chapter_count_tv.setText(setText(chapter_count_tv.getContext(), novelInfo));
        // An isFinish of 0 shows the serialising label; any other value shows the finished label.
        end_flag.setText(novelInfo.getIsFinish() == 0 ? R.string.home_book_in_the_serial :
                        R.string.home_page_head_end);
        category.setText(novelInfo.getClassifyName());
        // The position is captured at bind time, so the callback reports this row's index as of
        // its last bind.
        holder.getView(R.id.root_view).setOnClickListener(v->{
            Helper.trackViewOnClick(v);
            if (mOnItemClickListener != null) mOnItemClickListener.onItemClick(position);
        });
    }

    /**
     * Public so that subclasses can replace the chapter text; here it formats the chapter count
     * into home_page_book_chatper.
     */
    public String setText(Context context, NovelInfo novelInfo) {
        return context.getString(R.string.home_page_book_chatper, novelInfo.getChapterCount());
    }

    /**
     * Package-private hook whose value is passed to NovelConfig.getNovelType as the view type.
     */
    int provideNovelViewType() {
        return 1;
    }
}
