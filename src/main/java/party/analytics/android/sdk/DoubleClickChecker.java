package party.analytics.android.sdk;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.View;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

import party.analytics.android.R;

/**
 * Drops the second of two clicks on the same target within DOUBLE_CLICK_INTERVAL ms. Views keep
 * the time of their last click in a tag; other targets in a weak map.
 */
public final class DoubleClickChecker {

    private static final Map<Object, Long> LAST_CLICKS = new WeakHashMap<>();

    public static boolean isDoubleClick(View view) {
        if (view == null) {
            return false;
        }
        final long now = SystemClock.elapsedRealtime();
        final Object last = view.getTag(R.id.x_pa_tag_view_onclick_timestamp);
        view.setTag(R.id.x_pa_tag_view_onclick_timestamp, now);
        return last instanceof Long && now - (Long) last < SdkConstants.DOUBLE_CLICK_INTERVAL;
    }

    public static boolean isDoubleClick(MenuItem menuItem) {
        return hasDoubleClick(menuItem);
    }

    public static boolean isDoubleClick(Dialog dialog) {
        return hasDoubleClick(dialog);
    }

    public static boolean hasDoubleClick(Object target) {
        if (target == null) {
            return false;
        }
        final long now = SystemClock.elapsedRealtime();
        synchronized (LAST_CLICKS) {
            final Long last = LAST_CLICKS.put(target, now);
            return last != null && now - last < SdkConstants.DOUBLE_CLICK_INTERVAL;
        }
    }

    /**
     * Forgets the clicks that can no longer be repeats.
     */
    public static void clean() {
        final long now = SystemClock.elapsedRealtime();
        synchronized (LAST_CLICKS) {
            for (Iterator<Long> it = LAST_CLICKS.values().iterator(); it.hasNext(); ) {
                if (now - it.next() >= SdkConstants.DOUBLE_CLICK_INTERVAL) {
                    it.remove();
                }
            }
        }
    }
}
