/*
 * Base fragment for one banner page: subclasses build the view in onCreateViewCustom, and the
 * fixed onCreateView keeps the inflater and the view and clears the destroyed flag. On view
 * teardown it sets the flag and detaches the view from its parent. Each lifecycle and visibility
 * callback is also passed on to the analytics Helper.
 */
package com.pelnoren.audiobook.widget.banner;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import party.analytics.android.sdk.autotrack.Helper;

public abstract class BannerFragment extends Fragment {
    protected boolean mViewDestoried;
    protected LayoutInflater mInflater;
    private View mView;

    /**
     * Final, so subclasses cannot skip recording the inflater and view or resetting
     * mViewDestoried.
     */
    @Override
    public final View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        View view = onCreateViewCustom(inflater, container, savedInstanceState);
        mView = view;
        mViewDestoried = false;
        return view;
    }

    /**
     * Subclasses can check mViewDestoried before touching views after teardown; mView is only
     * cleared when it still had a parent.
     */
    @Override
    public void onDestroyView() {
        mViewDestoried = true;
        if (mView != null) {
            ViewGroup parent = (ViewGroup) mView.getParent();
            if(parent != null) {
                parent.removeView(mView);
                mView = null;
            }
        }
        super.onDestroyView();
    }

    public abstract View onCreateViewCustom(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /**
     * Each of these overrides calls super first and then reports the same event to the analytics
     * Helper.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Helper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        Helper.trackFragmentPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Helper.trackFragmentResume(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Helper.trackFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Helper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
