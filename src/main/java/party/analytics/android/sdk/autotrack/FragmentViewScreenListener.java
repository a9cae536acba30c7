/*
 * Sends a fragment's page view through the given callback whenever one of three lifecycle signals
 * finds the fragment visible. The callback does the actual tracking, and the other lifecycle hooks
 * do nothing here.
 */
package party.analytics.android.sdk.autotrack;

import android.os.Bundle;
import android.view.View;

import party.analytics.android.sdk.util.FragmentUtils;

/**
 * Sends the page-view event of a fragment each time it becomes visible: on resume, or when it is
 * shown again (onHiddenChanged / setUserVisibleHint). FragmentPageLeaveListener is its leave-event
 * sibling.
 */
public final class FragmentViewScreenListener implements IFragmentLifecycle {

    @Override
    public void onCreate(Object fragment) {
    }

    @Override
    public void onViewCreated(Object fragment, View view, Bundle savedInstanceState) {
    }

    @Override
    public void onStart(Object fragment) {
    }

    @Override
    public void onResume(Object fragment, Helper.ITrackFragmentResume callback) {
        // The visibility check keeps a fragment that resumes while hidden or not user-visible from
        // sending a view; it sends one later when it is shown.
        if (FragmentUtils.isVisible(fragment)) {
            callback.trackViewScreen(fragment);
        }
    }

    @Override
    public void setUserVisibleHint(Object fragment, boolean isVisibleToUser, Helper.ITrackFragmentResume callback) {
        // Only the change to visible counts, and FragmentUtils must still agree that the fragment
        // is visible.
        if (isVisibleToUser && FragmentUtils.isVisible(fragment)) {
            callback.trackViewScreen(fragment);
        }
    }

    @Override
    public void onHiddenChanged(Object fragment, boolean hidden, Helper.ITrackFragmentResume callback) {
        // Un-hiding triggers a view, while hiding sends nothing from this listener.
        if (!hidden && FragmentUtils.isVisible(fragment)) {
            callback.trackViewScreen(fragment);
        }
    }

    @Override
    public void onPause(Object fragment) {
    }

    @Override
    public void onStop(Object fragment) {
    }
}
