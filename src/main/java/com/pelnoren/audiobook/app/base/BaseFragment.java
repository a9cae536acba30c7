/*
 * Inflates its layout once and reuses that root view whenever the fragment's view is recreated,
 * calling initView only after the first inflation. Subclasses supply getLayoutId and initView.
 * Lifecycle callbacks forward to the analytics Helper, and isViewCreated is true between
 * onViewCreated and onDestroyView.
 */
package com.pelnoren.audiobook.app.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import party.analytics.android.sdk.autotrack.Helper;

public abstract class BaseFragment extends Fragment {

    /**
     * 根布局，再次创建视图时复用
     */

    protected View rootView;

    protected boolean isViewCreated = false;

    public final String TAG = getClass().getName();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // initView runs only once per fragment instance, because later calls reuse rootView
        // together with the state it already holds.
        if (rootView == null) {
            // attachToRoot is false because the fragment manager adds the returned view itself.
            rootView = inflater.inflate(getLayoutId(), container, false);
            initView();
        } else {
            // A reused root may still be attached to the old container. It is detached first
            // because a view that has a parent cannot be added again.
            ViewParent viewParent = rootView.getParent();
            if (viewParent instanceof ViewGroup) {
                ((ViewGroup) viewParent).removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        Helper.trackFragmentViewCreated(this, view, savedInstanceState);
        super.onViewCreated(view, savedInstanceState);
        this.isViewCreated = true;


    }

    /**
     * 判断Activity是否存活（非空且未结束）
     */
    protected final boolean checkRun(Activity activity) {
        return activity != null && (!activity.isFinishing());
    }


    /**
     * Returns null before the first onCreateView. After onDestroyView it still searches the
     * retained rootView.
     */
    public <T extends View> T findViewById(int id) {
        if (rootView == null) {
            return null;
        }
        return rootView.findViewById(id);
    }


    //布局资源id
    @LayoutRes
    protected abstract int getLayoutId();

    protected abstract void initView();


    @Override
    public void onDestroyView() {
        this.isViewCreated = false;
        super.onDestroyView();
    }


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
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Helper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
