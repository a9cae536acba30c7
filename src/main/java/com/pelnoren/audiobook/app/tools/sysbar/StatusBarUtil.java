package com.pelnoren.audiobook.app.tools.sysbar;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.IntDef;
import androidx.core.content.ContextCompat;

import com.pelnoren.audiobook.app.config.DeviceConfig;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class StatusBarUtil {

    public static final int TYPE_MIUI = 0;

    public static final int TYPE_FLYME = 1;

    public static final int TYPE_M = 3;

    @IntDef(value = {TYPE_MIUI, TYPE_FLYME, TYPE_M})
    @Retention(RetentionPolicy.SOURCE)
    @interface ViewType {
    }

    /**
     * Set the status bar color and light bar mode
     *
     * @param activity   the instance of activity for set.
     * @param colorResId the resource id of the color for the status bar corresponding to the user state after the
     *                   Activity is in effect.
     * @param dark       is set the text icon and back of status bar which dark.
     */
    public static void setStatusBarMode(final Activity activity, final int colorResId, final boolean dark) {
        if (isAbleToSetStatusBar() && null != activity && !activity.isFinishing()) {
            int color = 0;
            boolean rst = true;
            // An unknown resource id makes getColor throw, and then nothing is changed.
            try {
                color = ContextCompat.getColor(activity, colorResId);
            } catch (Exception e) {
                rst = false;
            }
            if (rst) {
                setStatusBarMode(activity, dark, color);
            }
        }
    }

    /**
     * Set the status bar color and light bar mode
     *
     * @param activity the instance of activity for set.
     * @param dark     is set the text icon and back of status bar which dark.
     * @param color    the color for the status bar corresponding to the user state after the Activity is in effect.
     */
    public static void setStatusBarMode(final Activity activity, boolean dark, int color) {
        if (isAbleToSetStatusBar() && null != activity && !activity.isFinishing()) {
            if (!dark) {
                setStatusBarColor(activity, color);
            } else if (setStatusBarDarkTheme(activity, true)) {
                setStatusBarColor(activity, color);
            }
        }
    }

    /**
     * Set the status bar transparent and light bar mode
     *
     * @param activity the instance of activity for set.
     * @param dark     is set the text icon and back of status bar which dark.
     */
    public static void setStatusBarTranslucentMode(final Activity activity, final boolean dark) {
        if (null == activity || !isAbleToSetStatusBar() || activity.isFinishing()) {
            return;
        }
        if (!dark) {
            setTranslucentStatus(activity);
        } else {
            /**
             * This places the activity behind the status bar.
             */
            setTranslucentStatus(activity);
            // This must come after setTranslucentStatus, because that call resets the system UI
            // flags and would wipe the dark icon setting.
            setStatusBarDarkTheme(activity, dark);
        }
    }

    /**
     * Set the status bar color
     *
     * @param activity the activity for setting.
     * @param color    the color for status bar.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static void setStatusBarColor(final Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(color);
        } else {
            // Below Lollipop there is no status bar color API, so the bar is made translucent and
            // SystemBarTintManager supplies the color.
            setTranslucentStatus(activity);
            SystemBarTintManager mTintManager = new SystemBarTintManager(activity);
            mTintManager.setStatusBarTintEnabled(true);
            mTintManager.setStatusBarTintColor(color);
        }
    }

    /**
     * Set translucent status bar.
     *
     * @param activity the activity for setting.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static void setTranslucentStatus(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // setSystemUiVisibility replaces every existing flag, so this also clears
            // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR. The two flags set here let content lay out under
            // the status bar.
            window.getDecorView()
                  .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            // Without this flag the window does not draw the status bar background, and
            // setStatusBarColor has no effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            Window window = activity.getWindow();
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            window.setAttributes(attributes);
        }
    }

    /**
     * set dark styles of status bar
     *
     * @param activity the activity for setting.
     * @param dark     is or not dark.
     * @return is or not set success.
     */
    private static boolean setStatusBarDarkTheme(Activity activity, boolean dark) {
        @ViewType int type;
        boolean rst = false;
        // API 23 and above always use the platform flag, even on MIUI or Flyme devices.
        if (Build.VERSION.SDK_INT >= 23) {
            type = TYPE_M;
            rst = true;
        } else if (DeviceConfig.isMiui()) {
            type = TYPE_MIUI;
            rst = true;
        } else if (DeviceConfig.isFlyme()) {
            type = TYPE_FLYME;
            rst = true;
        } else {
            // This path never reaches the switch, because rst stays false.
            type = -1;
        }
        if (rst) {
            rst = setStatusBarFontIconDark(activity, type, dark);
        }
        return rst;
    }

    /**
     * set dark styles of status bar with diff sys type
     *
     * @param activity the activity for set.
     * @param type     the diff type of system.
     * @param darkIcon is or not dark
     * @return is or not set success
     */
    private static boolean setStatusBarFontIconDark(Activity activity, @ViewType int type, boolean darkIcon) {
        switch (type) {
            case TYPE_FLYME:
                return setFlymeUI(activity, darkIcon);
            case TYPE_MIUI:
                return setMiuiUI(activity, darkIcon);
            case TYPE_M:
            default:
                // Unknown types fall through to the platform flag, which returns false below API
                // 23.
                return setCommonUI(activity, darkIcon);
        }
    }

    /**
     * more than 6.0 can setting
     *
     * @param activity the instance of {@link Activity}
     * @param darkIcon is or not dark.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private static boolean setCommonUI(Activity activity, boolean darkIcon) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View mDecorView = activity.getWindow().getDecorView();
            if (null != mDecorView) {
                int oldUi = mDecorView.getSystemUiVisibility();
                int newUi = oldUi;
                if (darkIcon) {
                    newUi |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                } else {
                    newUi &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
                // The flags are written only when they change, so repeated calls with the same
                // mode skip the set.
                if (mDecorView.getSystemUiVisibility() != newUi) {
                    mDecorView.setSystemUiVisibility(newUi);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * set dark styles of status bar which only valuable in FLYME devices.
     *
     * @param activity the activity for set.
     * @param darkIcon is or not dark.
     * @return is or not set sucess.
     */
    private static boolean setFlymeUI(Activity activity, boolean darkIcon) {
        try {
            Window window = activity.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            // If either field is absent, the lookup throws and the method returns false without
            // changing the window.
            Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
            darkFlag.setAccessible(true);
            meizuFlags.setAccessible(true);
            int bit = darkFlag.getInt(null);
            int value = meizuFlags.getInt(lp);
            if (darkIcon) {
                value |= bit;
            } else {
                value &= ~bit;
            }
            meizuFlags.setInt(lp, value);
            window.setAttributes(lp);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * set dark styles of status bar which only valuable in miui devices.
     *
     * @param activity the activity for set.
     * @param darkIcon is or not dark.
     * @return is or not set sucess.
     */
    private static boolean setMiuiUI(Activity activity, boolean darkIcon) {
        try {
            Window window = activity.getWindow();
            Class clazz = activity.getWindow()
                                  .getClass();
            // Where this class does not exist, Class.forName throws and the method returns false.
            @SuppressWarnings("rawtypes") Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            int darkModeFlag = field.getInt(layoutParams);
            // It is called as (value, mask) with the dark flag as mask. Passing the flag as value
            // turns dark icons on, and passing 0 turns them off.
            @SuppressWarnings("unchecked") Method extraFlagField = clazz.getDeclaredMethod("setExtraFlags", int.class, int.class);
            extraFlagField.setAccessible(true);
            if (darkIcon) {
                extraFlagField.invoke(window, darkModeFlag, darkModeFlag);
            } else {
                extraFlagField.invoke(window, 0, darkModeFlag);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * get the status bar height(px)
     *
     * @param context the context of {@link Context}
     * @return the status bar height(px)
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources()
                                .getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the resource is missing, and the height then stays 0.
        if (resourceId > 0) {
            result = context.getResources()
                            .getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * @return whether the status bar can be set on this device.
     */
    public static boolean isAbleToSetStatusBar() {
        // This is true only on KitKat or newer, and below API 23 only on MIUI or Flyme.
        return !(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                                                                         || DeviceConfig.isMiui() || DeviceConfig.isFlyme());
    }

    /**
     * If the view TOP align top, supporting the view.
     * supporting the top view for status bar.
     *
     * @param view      the view for setting.
     * @param supportPT is or not support the top view.
     */
    public static void supportView(View view, boolean supportPT) {
        if (isAbleToSetStatusBar() && view != null) {
            int statusBarHeight = getStatusBarHeight(view.getContext());
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            // Only a fixed pixel height is grown, because WRAP_CONTENT and MATCH_PARENT are
            // negative constants. Each call adds the status bar height again, so call this once
            // per view. The view must already have layout params.
            if (layoutParams.height != ViewGroup.LayoutParams.WRAP_CONTENT && layoutParams.height != ViewGroup.LayoutParams.MATCH_PARENT) {
                layoutParams.height += statusBarHeight;
                view.setLayoutParams(layoutParams);
            }
            if (supportPT) {
                view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + statusBarHeight, view.getPaddingRight(),
                                view.getPaddingBottom());
            }
        }
    }
}
