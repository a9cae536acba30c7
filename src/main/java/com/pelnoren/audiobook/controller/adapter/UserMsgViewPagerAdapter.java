/*
 * Feeds a ViewPager2 from the caller's list of fragments: page i is the fragment at index i, and
 * the page count is the list size.
 */
package com.pelnoren.audiobook.controller.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.pelnoren.audiobook.app.base.BaseFragment;

import java.util.ArrayList;

/**
 * Pages of the message centre: one given fragment per page, in list order.
 */
public class UserMsgViewPagerAdapter extends FragmentStateAdapter {

    private final ArrayList<BaseFragment> mFragments;

    public UserMsgViewPagerAdapter(@NonNull FragmentActivity activity, ArrayList<BaseFragment> fragments) {
        super(activity);
        // A null list becomes an empty one with zero pages; otherwise the caller's own list is
        // kept, not a copy.
        mFragments = fragments != null ? fragments : new ArrayList<>();
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getItemCount() {
        return mFragments.size();
    }
}
