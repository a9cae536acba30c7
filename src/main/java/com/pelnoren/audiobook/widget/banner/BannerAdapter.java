/*
 * Feeds a list of items to a banner's pager as one fragment per item, with a copy of each end item
 * padded onto the other end so the pager can look circular. setData rebuilds the list, notifies
 * the pager, jumps to the first real item and then asks the BannerView to stop scrolling (for one
 * or no item), redraw and refresh its indicator.
 */
package com.pelnoren.audiobook.widget.banner;

import android.os.Parcelable;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BannerAdapter<T> extends FragmentStatePagerAdapter {
    private BannerViewPager mBannerViewPager;
    private BannerView mBannerView;
    protected ArrayList<T> mDatas;

    public boolean showIndicator() {
        return true;
    }

    /**
     * Returning null means no fragment state is saved for the pager to restore.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }

    public BannerAdapter(FragmentManager fm, BannerView bannerView) {
        super(fm);
        mBannerView = bannerView;
        mBannerViewPager = bannerView.viewPager;
        mDatas = new ArrayList<T>();
    }

    public abstract BannerFragment getItemFragment(T t);

    @Override
    public final Fragment getItem(int position) {
        T t = getDataItem(position);
        return getItemFragment(t);
    }

    /**
     * Gives null for any position outside the list, so getItemFragment must accept a null item.
     */
    final T getDataItem(int position) {
        T t = null;
        if (position >= 0 && position < mDatas.size()) {
            t = mDatas.get(position);
        }
        return t;
    }

    @Override
    public final int getCount() {
        return mDatas.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        try {
            super.destroyItem(container, position, object);
        } catch (Exception e) {
        }
    }

    /**
     * POSITION_NONE makes the pager drop and rebuild every page on each notifyDataSetChanged, so
     * new data from setData is always shown.
     */
    @Override
    public int getItemPosition(Object object) {
        return PagerAdapter.POSITION_NONE;
    }


    /**
     * For [A, B, C] the list becomes [C, A, B, C, A] and the pager goes to index 1, which shows A;
     * a single item [A] stays [A] at index 0, and null or empty input leaves the list empty
     * without moving the pager.
     */
    public final void setData(List<T> ts) {
        mDatas.clear();
        if(ts != null) {
            if (ts.size() > 1) {
                mDatas.add(ts.get(ts.size() - 1));
            }
            mDatas.addAll(ts);
            if (ts.size() > 1) {
                mDatas.add(ts.get(0));
            }
        }
        notifyDataSetChanged();
        if(ts != null) {
            if (ts.size() > 1) {
                mBannerViewPager.setCurrentItem(1, false);
            } else {
                mBannerViewPager.setCurrentItem(0, false);
            }
        }
        // With one or no pages there is nothing to scroll to, so auto-scroll is halted.
        if (mDatas.size() <= 1) {
            mBannerView.stopAutoScroll();
        }
        mBannerView.invalidate();
        mBannerView.refreshIndicator();
    }

    protected BannerView getView() {
        return mBannerView;
    }

    protected BannerViewPager getViewPager() {
        return mBannerViewPager;
    }
}
