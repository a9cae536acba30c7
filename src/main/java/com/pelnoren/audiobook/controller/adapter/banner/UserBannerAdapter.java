/*
 * Supplies the BannerView pager with one UserBannerFragment per BannerListInfo through the
 * BannerAdapter base. Each page gets the adapter's current source label and optional click
 * listener.
 */
package com.pelnoren.audiobook.controller.adapter.banner;

import androidx.fragment.app.FragmentManager;

import com.pelnoren.audiobook.app.base.OnBaseClickListener;
import com.pelnoren.audiobook.model.BannerListInfo;
import com.pelnoren.audiobook.widget.banner.BannerAdapter;
import com.pelnoren.audiobook.widget.banner.BannerView;

public class UserBannerAdapter extends BannerAdapter<BannerListInfo> {

    private OnBaseClickListener mOnBaseClickListener = null;
    private String mSource;

    public UserBannerAdapter(FragmentManager fm, BannerView viewPager, String source) {
        super(fm, viewPager);
        mSource = source;
    }

    /**
     * This constructor sets only the listener, so mSource stays null until updateSource is called.
     */
    public UserBannerAdapter(FragmentManager fm, BannerView viewPager, OnBaseClickListener onBaseClickListener) {
        super(fm, viewPager);
        mOnBaseClickListener = onBaseClickListener;
    }

    @Override
    public UserBannerFragment getItemFragment(BannerListInfo info) {
        // The source is copied into the fragment when the fragment is built, so updateSource
        // affects only pages created after the call.
        UserBannerFragment fragment = new UserBannerFragment(mSource);
        fragment.set(info, mOnBaseClickListener);
        return fragment;
    }

    public void updateSource(String source) {
        mSource = source;
    }
}
