/*
 * Fans out each Android activity lifecycle callback to a set of registered listeners. Listeners
 * are added through addListener, which drops null, and are held in a HashSet, so registering the
 * same listener twice still gives one call per event and the dispatch order is not fixed. Every
 * callback walks the set, skips null entries, and catches and logs any Exception from a listener
 * so that one failing listener does not stop the others from being called. The nested interface
 * adds an onNewIntent hook, which this dispatcher itself never calls.
 */
package party.analytics.android.sdk.autotrack;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;

import party.analytics.android.sdk.util.YpdLog;

public final class ActivityLifecycleAgent implements Application.ActivityLifecycleCallbacks {

    /**
     * A HashSet, so listeners equal by equals/hashCode collapse into one entry and iteration order
     * is unspecified.
     */
    private final Set<IActivityLifecycle> mActivityCallbacks = new HashSet<>();

    /**
     * The constructor is package-private, so code outside this package gets an agent only through
     * this factory.
     */
    public static ActivityLifecycleAgent create() {
        return new ActivityLifecycleAgent();
    }

    ActivityLifecycleAgent() {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Every callback below uses this same loop: null entries are skipped and a listener's
        // Exception is logged rather than rethrown, so the remaining listeners still run.
        for (IActivityLifecycle callback : mActivityCallbacks) {
            if (callback == null) {
                continue;
            }
            try {
                callback.onActivityCreated(activity, savedInstanceState);
            } catch (Exception e) {
                YpdLog.e(e);
            }
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        for (IActivityLifecycle callback : mActivityCallbacks) {
            if (callback == null) {
                continue;
            }
            try {
                callback.onActivityStarted(activity);
            } catch (Exception e) {
                YpdLog.e(e);
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        for (IActivityLifecycle callback : mActivityCallbacks) {
            if (callback == null) {
                continue;
            }
            try {
                callback.onActivityResumed(activity);
            } catch (Exception e) {
                YpdLog.e(e);
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        for (IActivityLifecycle callback : mActivityCallbacks) {
            if (callback == null) {
                continue;
            }
            try {
                callback.onActivityPaused(activity);
            } catch (Exception e) {
                YpdLog.e(e);
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        for (IActivityLifecycle callback : mActivityCallbacks) {
            if (callback == null) {
                continue;
            }
            try {
                callback.onActivityStopped(activity);
            } catch (Exception e) {
                YpdLog.e(e);
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        for (IActivityLifecycle callback : mActivityCallbacks) {
            if (callback == null) {
                continue;
            }
            try {
                callback.onActivitySaveInstanceState(activity, outState);
            } catch (Exception e) {
                YpdLog.e(e);
            }
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        for (IActivityLifecycle callback : mActivityCallbacks) {
            if (callback == null) {
                continue;
            }
            try {
                callback.onActivityDestroyed(activity);
            } catch (Exception e) {
                YpdLog.e(e);
            }
        }
    }

    /**
     * Null is ignored, and adding a listener already in the set leaves it unchanged.
     */
    public void addListener(IActivityLifecycle callback) {
        if (callback == null) {
            return;
        }
        mActivityCallbacks.add(callback);
    }

    /**
     * Listener contract: the full Application lifecycle callbacks plus an onNewIntent hook.
     */
    public interface IActivityLifecycle extends Application.ActivityLifecycleCallbacks {
        void onNewIntent(Intent intent);
    }
}
