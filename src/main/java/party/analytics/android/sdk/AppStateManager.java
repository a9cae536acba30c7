/*
 * Tracks which activity is in the foreground, the hash code of its root view, and the screen names
 * set for fragments, all in one shared instance. The state changes only through onActivityResumed
 * and onActivityDestroyed, so it stays empty until the instance receives lifecycle callbacks from
 * an Application.
 */
package party.analytics.android.sdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.Window;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Keeps the foreground activity, the hash code of its root window and the screen names given to
 * fragments.
 */
final class AppStateManager implements Application.ActivityLifecycleCallbacks {

    private static final AppStateManager INS = new AppStateManager();

    /**
     * The weak reference lets a finished activity be garbage-collected. It starts empty, so
     * getForegroundActivity returns null before the first resume.
     */
    private volatile WeakReference<Activity> mForegroundActivity = new WeakReference<>(null);
    /**
     * -1 means no root view is known, both before the first resume and after the foreground
     * activity is destroyed.
     */
    private volatile int mCurrentRootWindowsHashCode = -1;
    /**
     * The weak keys drop an entry once its fragment is collected, and the wrapper serialises
     * access because WeakHashMap is not thread-safe.
     */
    private final Map<Object, String> mFragmentScreenNames = Collections.synchronizedMap(new WeakHashMap<>());

    private AppStateManager() {
    }

    static AppStateManager ins() {
        return INS;
    }

    void setFragmentScreenName(Object fragment, String screenName) {
        // A null fragment is ignored. Setting a name again for the same fragment replaces the
        // earlier one.
        if (fragment != null) {
            mFragmentScreenNames.put(fragment, screenName);
        }
    }

    Activity getForegroundActivity() {
        return mForegroundActivity.get();
    }

    int getCurrentRootWindowsHashCode() {
        return mCurrentRootWindowsHashCode;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Nothing clears this on pause or stop, so the last resumed activity stays current until
        // another one resumes or it is destroyed.
        mForegroundActivity = new WeakReference<>(activity);
        final Window window = activity.getWindow();
        mCurrentRootWindowsHashCode = window != null ? window.getDecorView().getRootView().hashCode() : -1;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // State is cleared only when the current activity is destroyed. An older activity
        // destroyed after a newer one resumed leaves the state alone.
        if (mForegroundActivity.get() == activity) {
            mForegroundActivity = new WeakReference<>(null);
            mCurrentRootWindowsHashCode = -1;
        }
    }
}
