/*
 * Answers whether auto click tracking is ignored for an activity or fragment by checking its
 * class; that check returns false for every class, so both public checks always answer false, null
 * included.
 */
package party.analytics.android.sdk;

import android.app.Activity;

public final class DataGuide {

    public static boolean isActivityAutoTrackClickIgnored(Activity activity) {
        if (activity != null) {
            return isAutoTrackClickIgnored(activity.getClass());
        }
        return false;
    }

    public static boolean isFragmentAutoTrackClickIgnored(Object fragment) {
        if (fragment != null) {
            return isAutoTrackClickIgnored(fragment.getClass());
        }
        return false;
    }

    static boolean isAutoTrackClickIgnored(Class<?> fragmentClazz) {
        return false;
    }
}
