/*
 * Both lookups start from getRootView, the decor root of the foreground activity's window, and
 * give null when there is no such activity or window. A tab is found by a depth-first search for
 * the first TabHost; its current tab view is returned only when its tag matches. A menu item is
 * matched by finding a view that carries the item's id.
 */
package party.analytics.android.sdk.util;

import android.app.Activity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TabHost;

import party.analytics.android.sdk.AppStateUtil;

/**
 * Finds the on-screen view of a clicked tab or menu item in the window of the foreground activity.
 */
public final class WindowUtil {

    public static View getClickView(String tabId) {
        final View root = getRootView();
        if (root == null || tabId == null) {
            return null;
        }
        final TabHost tabHost = findTabHost(root);
        // Only the current tab can match, and only in the first TabHost found. Another tag, or a
        // second TabHost, gives null.
        if (tabHost != null && TextUtils.equals(tabId, tabHost.getCurrentTabTag())) {
            return tabHost.getCurrentTabView();
        }
        return null;
    }

    public static View getClickView(MenuItem menuItem) {
        final View root = getRootView();
        // An item id of 0 is never looked up.
        if (root == null || menuItem == null || menuItem.getItemId() == 0) {
            return null;
        }
        // action-bar items are views with the item's id
        return root.findViewById(menuItem.getItemId());
    }

    private static View getRootView() {
        final Activity activity = AppStateUtil.getForegroundActivity();
        final Window window = activity == null ? null : activity.getWindow();
        return window == null ? null : window.getDecorView().getRootView();
    }

    private static TabHost findTabHost(View view) {
        if (view instanceof TabHost) {
            return (TabHost) view;
        }
        if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            // Pre-order depth-first search; the first TabHost met wins.
            for (int i = 0; i < group.getChildCount(); i++) {
                final TabHost found = findTabHost(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
