/*
 * Binds recommended books shown in the reader: cover, name, explanation, a tag line fitted to its
 * view width, a status line with an optional play count, and an action label. The host sets
 * mIsDark and mIsLastChapter, and both are read during binding. setTextColor rebinds every row,
 * while isLastChapter only affects rows bound after it is called. updateTv stores a favourite flag
 * on an item and rebinds that row. Taps on the action view reach the host as child clicks.
 */
package com.pelnoren.audiobook.controller.adapter;

import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.app.base.BaseTextView;
import com.pelnoren.audiobook.app.image.LoadImageUtils;
import com.pelnoren.audiobook.app.image.core.DisplayImageOptions;
import com.pelnoren.audiobook.app.image.core.ImageLoader;
import com.pelnoren.audiobook.app.image.core.display.RoundedBitmapDisplayer;
import com.pelnoren.audiobook.app.utils.DipPxConversion;
import com.pelnoren.audiobook.app.utils.NumberUtil;
import com.pelnoren.audiobook.model.MultiLanguageString;
import com.pelnoren.audiobook.model.NovelInfo;

public class ReadRecommendAdapter extends BaseQuickAdapter<NovelInfo, BaseViewHolder> {
    private MultiLanguageString anchorIntroduce;

    /**
     * Shared by all rows: covers get 5dp rounded corners, and the cover_bg drawable is shown when
     * the URL is empty or the load fails.
     */
    private final DisplayImageOptions mDisplayImageOptions = LoadImageUtils.getBuilder()
            .displayer(new RoundedBitmapDisplayer(DipPxConversion.dip2px(5.0F)))
            .showImageOnFail(R.drawable.cover_bg)
            .showImageForEmptyUri(R.drawable.cover_bg)
            .setDuplicateLoadUriToDisplay(false)
            .build();

    public ReadRecommendAdapter() {
        super(R.layout.item_read_recommend);
        addChildClickViewIds(R.id.read_rv);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, NovelInfo novelInfo) {
        ImageView thumb = baseViewHolder.getView(R.id.cover);
        ImageLoader.getInstance().displayImage(novelInfo.getCover(), thumb, mDisplayImageOptions);
        String isFinish = novelInfo.getIsFinish() == 0 ? getContext().getString(R.string.home_page_head_serial) : getContext().getString(R.string.classify_filter_finish_end);
        BaseTextView tvSend = baseViewHolder.getView(R.id.finish_tv);
        // The test is strictly greater than 1000: exactly 1000 shows only the status, while 1001
        // shows the status plus the formatted count.
        if (novelInfo.getPlayCount() > 1000) {
            tvSend.setText(getContext().getString(R.string.read_book_recommend_read, isFinish, NumberUtil.formatNumber(getContext(), novelInfo.getPlayCount())));
        } else {
            tvSend.setText(isFinish);
        }
        BaseTextView tv_read = baseViewHolder.getView(R.id.read_rv);
        // A favourite book always shows the collected label. Otherwise the last-chapter flag
        // chooses between the read label and the add-to-library label. Each string is wrapped in
        // MultiLanguageString and then resolved for the current language.
        if (novelInfo.isFavorite()) {
            tv_read.setText(MultiLanguageString.getStringByCurrentLanguage(MultiLanguageString.buildMultiLanguageByString(getContext().getString(R.string.lib_recommended_add_lib_collected))));
        } else {
            tv_read.setText(MultiLanguageString.getStringByCurrentLanguage(MultiLanguageString.buildMultiLanguageByString(getContext().getString(mIsLastChapter ? R.string.lib_recommended_read : R.string.book_detail2_add_lib))));
        }
        TextView tvName = baseViewHolder.getView(R.id.name_tv);
        TextView tvIntroduction = baseViewHolder.getView(R.id.introduction_tv);
        final TextView bookClassify = baseViewHolder.getView(R.id.classify_name_tv);
        tvName.setText(novelInfo.getName());
        tvIntroduction.setText(novelInfo.getExplain());
        // The tags need the view's real width, which is 0 before layout. The listener waits for a
        // layout pass that gives a positive width, removes itself so it runs once, and then asks
        // getTagStr to fit the tags into that width using the view's own paint.
        bookClassify.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (bookClassify.getWidth() > 0) {
                    bookClassify.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    bookClassify.setText(novelInfo.getTagStr(bookClassify.getPaint(), bookClassify.getWidth()));
                }
            }
        });
        // In dark mode the four texts get separate colours; in light mode all four share one
        // colour.
        tvName.setTextColor(ContextCompat.getColor(getContext(), mIsDark ? R.color.yc_black_90 : R.color.color_666666));
        tvIntroduction.setTextColor(ContextCompat.getColor(getContext(), mIsDark ? R.color.yc_black_75 : R.color.color_666666));
        bookClassify.setTextColor(ContextCompat.getColor(getContext(), mIsDark ? R.color.yc_black_60 : R.color.color_666666));
        tvSend.setTextColor(ContextCompat.getColor(getContext(), mIsDark ? R.color.yc_black_60 : R.color.color_666666));
    }

    private boolean mIsDark;

    public void setTextColor(boolean isDark) {
        mIsDark = isDark;
        notifyDataSetChanged();
    }

    public void updateTv(boolean isAdd, int pos) {
        getItem(pos).setFavorite(isAdd);
        notifyItemChanged(pos);
    }

    private boolean mIsLastChapter;

    /**
     * This does not trigger a rebind; the value is only read the next time a row is bound.
     */
    public void isLastChapter(boolean isLastChapter) {
        mIsLastChapter = isLastChapter;
    }
}
