package party.analytics.android.sdk;

import android.app.Activity;

/**
 * Each call forwards to AppStateManager.ins(), which BaseApi registers for activity lifecycle
 * callbacks.
 */
public class AppStateUtil {


    /**
     * 设置 Fragment 的页面名称
     */
    public static void update(Object fragment, String screenName) {
        AppStateManager.ins().setFragmentScreenName(fragment, screenName);
    }

    /**
     * 获取最上层的 Activity
     *
     * @return Activity
     */
    public static Activity getForegroundActivity() {
        return AppStateManager.ins().getForegroundActivity();
    }

    /**
     * 获取当前 RootWindows 的 hashCode
     *
     * @return RootWindows hashCode
     */
    public static int getCurrentRootWindowsHashCode() {
        return AppStateManager.ins().getCurrentRootWindowsHashCode();
    }
}
