/*
 * Variant of the play base that uses a root layout with a top bar and a state layout, and places
 * subclass content in the content area instead of the root itself. fillContent runs while the root
 * is being built, so topView and stateLayout are set before the player is added. Subclasses can
 * swap the error and loading layouts and must handle retries.
 */
package com.pelnoren.audiobook.controller.activity.base;

import android.view.View;
import android.widget.FrameLayout;

import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.widget.StateFrameLayout;
import com.pelnoren.audiobook.widget.TopView;

/**
 * @Description:播放Activity基类with TopView and state layout
 */
public abstract class BasePlayActivityWithTopViewAndStatsLayout extends BasePlayActivity implements StateFrameLayout.OnRetryListener {
    protected TopView topView;
    protected StateFrameLayout stateLayout;

    @Override
    void fillContent(View view) {
        FrameLayout contentLayout = mRootView.findViewById(R.id.content_layout);
        contentLayout.addView(view);
        topView = mRootView.findViewById(R.id.top_view);
        stateLayout = mRootView.findViewById(R.id.state_layout);
        stateLayout.setFailedRes(provideErrorLayout());
        stateLayout.setLoadingRes(provideLoadingLayout());
        stateLayout.resetOnRetryListener(this);
    }

    protected int provideErrorLayout(){
        return R.layout.error_view_with_white_bg;
    }

    protected int provideLoadingLayout(){
        return R.layout.item_state_loading_with_white_bg;
    }

    @Override
    int provideRootLayout() {
        return R.layout.activity_base_play_layout_with_top_stats_layout;
    }
}
