package com.pelnoren.audiobook.controller.adapter.libAdapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.app.image.LoadImageUtils;
import com.pelnoren.audiobook.app.image.core.DisplayImageOptions;
import com.pelnoren.audiobook.app.image.core.ImageLoader;
import com.pelnoren.audiobook.app.image.core.display.RoundedBitmapDisplayer;
import com.pelnoren.audiobook.app.utils.DipPxConversion;
import com.pelnoren.audiobook.model.NovelInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Endless carousel of book covers on the bookshelf page, stacked: the next covers sit behind the
 * current one, each a little smaller and further right, and the current one slides away to the
 * left. Page n shows book n % size; each page view carries its NovelInfo as its tag.
 */
public class SimpleOverlayAdapter extends PagerAdapter {

    /** Pages are endless; the caller starts in the middle (100000). */
    private static final int PAGE_COUNT = Integer.MAX_VALUE;
    private static final float SCALE_STEP = 0.1f;

    private final Context mContext;
    private final List<NovelInfo> mNovels = new ArrayList<>();
    private final SparseArray<View> mPages = new SparseArray<>();
    private final DisplayImageOptions mOptions;

    public SimpleOverlayAdapter(Context context) {
        mContext = context;
        mOptions = LoadImageUtils.getBuilder()
                .displayer(new RoundedBitmapDisplayer(DipPxConversion.dip2px(5)))
                .showImageOnFail(R.drawable.cover_bg)
                .showImageOnLoading(R.drawable.cover_bg)
                .showImageForEmptyUri(R.drawable.cover_bg)
                .build();
    }

    /**
     * Takes the books and gives the pager the stacked look (a copy of the list is kept).
     */
    public void setImgUrlsAndBindViewPager(ViewPager viewPager, List<NovelInfo> novels) {
        mNovels.clear();
        if (novels != null) {
            mNovels.addAll(novels);
        }
        final int offset = DipPxConversion.dip2px(10);
        viewPager.setOffscreenPageLimit(2);
        // Reverse drawing order puts the current page above the ones after it.
        viewPager.setPageTransformer(true, (page, position) -> {
            if (position <= 0) {
                page.setTranslationX(0);
                page.setScaleX(1);
                page.setScaleY(1);
                page.setAlpha(1);
            } else {
                float scale = Math.max(0, 1 - SCALE_STEP * position);
                page.setTranslationX(-page.getWidth() * position + offset * position);
                page.setScaleX(scale);
                page.setScaleY(scale);
                page.setAlpha(position > 2 ? 0 : 1);
            }
        });
        notifyDataSetChanged();
    }

    /**
     * The page view shown at this pager position, or null when it is not made (yet).
     */
    public View getPageViewByPosition(int position) {
        return mPages.get(position);
    }

    @Override
    public int getCount() {
        return mNovels.isEmpty() ? 0 : PAGE_COUNT;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        NovelInfo novel = mNovels.get(position % mNovels.size());
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setTag(novel);
        ImageLoader.getInstance().displayImage(novel.getCover(), imageView, mOptions);
        container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mPages.put(position, imageView);
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
        if (mPages.get(position) == object) {
            mPages.remove(position);
        }
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // New books: every page is made again.
        return POSITION_NONE;
    }
}
