/*
 * Static helpers with no shared state apart from one precompiled phone-number pattern. They cover
 * regex input checks, showing and hiding the soft keyboard, formatting millisecond durations as
 * clock strings, and reading notification permission through reflection. The rest read, write and
 * clear the clipboard, detect the vendor and build settings intents, remove layout listeners,
 * scale colour alpha, find view positions and URL-encode text. The clipboard helpers catch
 * failures and report them as false, null or no action.
 */
package com.pelnoren.audiobook.app.utils;

import android.app.AppOpsManager;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import com.pelnoren.audiobook.app.config.DeviceConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtils{

    /**
     * Accepts exactly eleven digits that begin with 1; spaces, a leading + or a country code make
     * it fail, and a null input throws from matcher().
     */
    private static final Pattern CHINA_MOBILE_PATTERN = Pattern.compile("^[1][0-9]{10}$");

    /**
     * 验证手机号码
     */
    public static boolean isMobileNO(String mobiles) {
        Matcher m = CHINA_MOBILE_PATTERN.matcher(mobiles);
        return m.matches();
    }

    /**
     * 正则匹配数字
     * @param str
     * @return
     */
    public static boolean isNumber(String str){
        // matches() needs the whole string to be digits, so "" or "12a" gives false; only ASCII 0
        // to 9 count.
        String regx = "[0-9]+";
        Pattern pRegx = Pattern.compile(regx);
        Matcher matcher = pRegx.matcher(str);
        if(matcher.matches())
            return true;
        else
            return false;
    }

    public static boolean isEmoji(String string) {
        // find() returns true if any character falls in the two surrogate-pair ranges led by D83C
        // and D83D, or in U+2600–U+27FF; one such character anywhere is enough.
        Pattern pattern = Pattern.compile("[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27ff]", Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(string);
        if (matcher.find()) {
            return true;
        }
        return false;
    }

    /**
     * 隐藏软键盘
     *
     * @param view 当前焦点View
     */
    public static void hideSoftKeyboard(View view) {
        if (view == null) {
            return;
        }
        Context context = view.getContext();
        if (context == null) {
            return;
        }
        Object imm = context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token ties the request to the window the view belongs to, so the view needs
        // to be attached to a window.
        if (imm != null) {
            ((InputMethodManager) imm).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 显示软键盘
     *
     * @param view 当前焦点View
     */
    public static void showSoftKeyboard(View view) {
        if (view == null) {
            return;
        }
        // Focus is requested first because the input method is shown for the focused view.
        view.requestFocus();
        Context context = view.getContext();
        if (context == null) {
            return;
        }
        Object imm = context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            ((InputMethodManager) imm).showSoftInput(view, InputMethodManager.SHOW_FORCED);
        }
    }

    //倒计时时间
    public static String showTimeCount(final long timemMillis) {
        // 360,000 * 1000 ms is 100 hours, so a shown value has at most two hour digits, and 100
        // hours or more shows as "00:00:00". For example, 3,725,000 ms is 1 hour, the remaining
        // 125,000 ms is 2 minutes, and the remaining 5,000 ms is 5 seconds, giving "01:02:05".
        if (timemMillis >= 360000 * 1000) {
            return "00:00:00";
        }
        String strMinTmp;
        String strHourTmp;
        String strSecondTmp;
        long longHour;
        long longMin;
        long longSecond;
        longHour = timemMillis / (60 * 60 * 1000);
        // Values 0 to 9 get a leading 0 to keep two digits; minutes and seconds use the same rule.
        strHourTmp = longHour > 9 ? Long.toString(longHour) : ("0") + longHour;
        longMin = (timemMillis - longHour * (60 * 60 * 1000)) / (60 * 1000);
        strMinTmp = longMin > 9 ? Long.toString(longMin) : ("0") + longMin;
        longSecond = (timemMillis - longHour * (60 * 60 * 1000) - longMin * (60 * 1000)) / 1000;
        strSecondTmp = longSecond > 9 ? Long.toString(longSecond) : ("0") + longSecond;

        return strHourTmp + ":" + strMinTmp + ":" +strSecondTmp;
    }

    public static String showTimeMinute(final long timemMillis) {
        // Whole hours are counted into the minutes, so an input of an hour or more keeps them. For
        // example, 3,725,000 ms gives "62:05". From 6,039,000 ms upward the result is "00:00".
        if (timemMillis >= 6039000) {
            return "00:00";
        }
        String strMinTmp;
        String strSecondTmp;
        long longMin;
        long longSecond;
        // Just below the cutoff the minutes can reach three digits: 6,000,000 ms gives "100:00".
        longMin = timemMillis / (60 * 1000);
        strMinTmp = longMin > 9 ? Long.toString(longMin) : ("0") + longMin;
        longSecond = (timemMillis - longMin * (60 * 1000)) / 1000;
        strSecondTmp = longSecond > 9 ? Long.toString(longSecond) : ("0") + longSecond;

        return strMinTmp + ":" + strSecondTmp;
    }


    public static boolean isNotificationEnabled(Context context) {
        int sysVersionCode = DeviceConfig.getSysVersionCode();
        // Before KITKAT the check is skipped and notifications count as enabled.
        if (sysVersionCode < Build.VERSION_CODES.KITKAT) {
            return true;
        }
        AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;
        Class appOpsClass = null;
        try {
            // checkOpNoThrow and OP_POST_NOTIFICATION are reached by reflection. The field is
            // static, so the argument to get() is ignored, and the op code it holds is checked for
            // this app's uid and package against MODE_ALLOWED.
            appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");

            int value = (int) opPostNotificationValue.get(Integer.class);
            return ((int) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
        } catch (Exception e) {
            // Any reflection failure, such as a missing method or field, is logged and treated as
            // enabled.
            LogUtil.d("isNotificationEnabled", e);
            return true;
        }
    }


    public static boolean copyToClipboardPlainText(Context context, CharSequence plainText) {
        return copyToClipboardPlainText(context, plainText, null);
    }

    public static boolean copyToClipboardPlainText(Context context, CharSequence plainText, Intent intent) {
        Object object = context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (!(object instanceof ClipboardManager)) {
            return false;
        }
        ClipboardManager clip = (ClipboardManager) object;
        // Copying needs text, an intent or both; one item carries whichever is given, and the clip
        // is labelled as plain text.
        if (plainText == null && intent == null) {
            return false;
        }
        ClipData.Item item = new ClipData.Item(plainText, intent, null);
        ClipData clipData = new ClipData(null, new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN}, item);
        try {
            // Any exception from setPrimaryClip is swallowed and reported as false.
            clip.setPrimaryClip(clipData);
            return true;
        } catch (Exception e) {

        }
        return false;
    }

    public static boolean copyToClipboardPlainTextWithAtInfo(Context context, CharSequence plainText, Intent intent) {
        Object object = context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (!(object instanceof ClipboardManager)) {
            return false;
        }
        ClipboardManager clip = (ClipboardManager) object;
        ClipData clipData = null;
        // Here the text and the intent go into separate items: the text item comes first and the
        // intent follows with empty text. An intent alone becomes a one-item intent clip, and both
        // null returns false.
        if (plainText != null) {
            clipData = ClipData.newPlainText(null, plainText);
        }
        if (intent != null) {
            if (clipData != null) {
                clipData.addItem(new ClipData.Item("", intent, null));
            } else {
                clipData = ClipData.newIntent(null, intent);
            }
        }
        if (clipData != null) {
            try {
                clip.setPrimaryClip(clipData);
                return true;
            } catch (Exception e) {

            }
        }
        return false;
    }

    public static boolean copyToClipboardHtmlText(Context context, final String html) {
        return copyToClipboardHtmlText(context, html, null);
    }

    public static boolean copyToClipboardHtmlText(Context context, final String html, Intent intent) {
        Object object = context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (!(object instanceof ClipboardManager)) {
            return false;
        }
        ClipboardManager clip = (ClipboardManager) object;
        ClipData clipData = null;
        if (html != null) {
            // The HTML item has no plain-text version, since its text is null. An intent is added
            // as its own item, or forms the whole clip when there is no HTML.
            clipData = ClipData.newHtmlText(null, null, html);
        }
        if (intent != null) {
            if (clipData != null) {
                clipData.addItem(new ClipData.Item(intent));
            } else {
                clipData = ClipData.newIntent(null, intent);
            }
        }
        if (clipData != null) {
            try {
                clip.setPrimaryClip(clipData);
                return true;
            } catch (Exception e) {

            }
        }
        return false;
    }

    public static void clearClipboard(Context context) {
        Object object = context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (!(object instanceof ClipboardManager)) {
            return;
        }
        ClipboardManager clip = (ClipboardManager) object;
        try {
            // Android P and later have clearPrimaryClip; older versions overwrite the clip with a
            // plain-text item whose text is null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                clip.clearPrimaryClip();
            } else {
                clip.setPrimaryClip(ClipData.newPlainText(null, null));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getClipboardText(Context context) {
        if (context == null) {
            return null;
        }
        Object object = context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (object instanceof ClipboardManager) {
            try {
                ClipData clipData = ((ClipboardManager) object).getPrimaryClip();
                if (clipData != null && clipData.getItemCount() > 0) {
                    // Only the first item is read. An item without text, such as an intent-only
                    // one, makes getText() null, so toString() throws and the catch returns null.
                    ClipData.Item item = clipData.getItemAt(0);
                    if (item != null) {
                        return item.getText().toString();
                    }
                }
            } catch (Exception e) {

            }
        }
        return null;
    }

    /**
     * miui上获取app管理页面权限
     * @param context
     */
    private static boolean jumpAppPermissionOnMiui(Context context) {
        // The two editor activity names are tried in order. startActivity throws when the named
        // activity is missing, which moves on to the next try, and false means neither could be
        // started.
        try {
            Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
            intent.putExtra("extra_pkgname", context.getPackageName());
            context.startActivity(intent);
            return true;
        } catch (Exception e) {

        }
        try {
            Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
            intent.putExtra("extra_pkgname", context.getPackageName());
            context.startActivity(intent);
            return true;
        } catch (Exception e) {

        }
        return false;
    }


    /**
     * 判断是否是小米
     * @return
     */
    private static boolean isMiui() {
        boolean flag = false;
        // Only devices that report this manufacturer read the system build.prop. Any one of the
        // three keys being present sets the flag, and an IOException leaves it false.
        if (TextUtils.equals(Build.MANUFACTURER, "Xiaomi")) {
            FileInputStream is = null;
            try {
                File file    = new File(Environment.getRootDirectory(), "build.prop");
                is           = new FileInputStream(file);
                Properties p = new Properties();
                p.load(is);
                if(p.getProperty("ro.miui.ui.version.code", null) != null ||
                        p.getProperty("ro.miui.ui.version.name", null) != null ||
                        p.getProperty("ro.miui.internal.storage", null) != null) {
                    flag = true;
                }
            } catch (IOException e) {
                LogUtil.d("isMiui", e);
            } finally {
                // This runs even when the stream failed to open, so closeSafely then receives
                // null.
                SDCardUtils.closeSafely(is);
            }
        }
        return flag;
    }

    /**
     * 跳到app详情页
     * @param context
     * @return
     */

    private static Intent getCommonAppDetailSettingIntent(Context context) {
        Intent intent = new Intent();
        int sdkVersion = Build.VERSION.SDK_INT;
        // NEW_TASK is always set so the intent can be started from a non-activity context.
        // GINGERBREAD and later use the app-details settings action with a package: URI, while
        // FROYO and earlier name the settings component directly. Between them the two branches
        // cover every SDK level.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (sdkVersion >= Build.VERSION_CODES.GINGERBREAD) {
            intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        } else if (sdkVersion <= Build.VERSION_CODES.FROYO) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
        }
        return intent;
    }


    public static boolean hasInstallAliPayApp(Context context) {
        String packageName = "alipays://platformapi/startApp";
        ComponentName componentName = null;
        try {
            // Checks whether any installed activity resolves a VIEW intent for this URI. A
            // NullPointerException, for example from a null context, is caught and gives false.
            Uri uri = Uri.parse(packageName);
            Intent alipaysIntent = new Intent("android.intent.action.VIEW", uri);
            componentName = alipaysIntent.resolveActivity(context.getPackageManager());
        } catch (NullPointerException e) {
        }
        if (componentName != null) {
            return true;
        }
        return false;
    }



    /**
     * 是否被禁麦
     * @param banMicOffsetTime 禁麦结束服务器时间戳（相对本地）
     * @return
     */
    public static boolean isBan(long banMicOffsetTime) {
        // Equal times still count as banned, so the ban ends only once the server-adjusted clock
        // passes banMicOffsetTime.
        return TimeFormat.getServerTimeMillisByLocal() <= banMicOffsetTime;
    }

    public static void removeGlobalOnLayoutListener(Window window, ViewTreeObserver.OnGlobalLayoutListener listener) {
        if (window == null || listener == null) {
            return;
        }
        // Removal goes from the window to its decor view to that view's ViewTreeObserver. The
        // Window and View overloads stop on a null listener, while the observer overload stops
        // only on a null observer.
        removeGlobalOnLayoutListener(window.getDecorView(), listener);
    }

    public static void removeGlobalOnLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        if (view == null || listener == null) {
            return;
        }
        removeGlobalOnLayoutListener(view.getViewTreeObserver(), listener);
    }

    public static void removeGlobalOnLayoutListener(ViewTreeObserver observer, ViewTreeObserver.OnGlobalLayoutListener listener) {
        if (observer == null) {
            return;
        }
        // Below API 16 only the older removeGlobalOnLayoutListener name exists.
        if (Build.VERSION.SDK_INT < 16) {
            observer.removeGlobalOnLayoutListener(listener);
        } else {
            observer.removeOnGlobalLayoutListener(listener);
        }
    }



    /**
     * 设置颜色透明度
     * @param colorInt
     * @param alpha 透明度百分比 1 - 0
     * @return
     */
    public static int changeAlpha(int colorInt, float alpha) {
        int red = Color.red(colorInt);
        int green = Color.green(colorInt);
        int blue = Color.blue(colorInt);
        int originalAlpha = Color.alpha(colorInt);
        // The existing alpha is scaled, not replaced, and the colour channels are kept. An opaque
        // 255 with alpha 0.5 gives 127 after the int cast, and an alpha of 128 with 0.5 gives 64.
        return Color.argb((int) (originalAlpha*alpha), red, green, blue);
    }


    public static int[] getLocationInWindow(View v) {
        int[] locations = new int[2];
        WeakReference<View> mWeakReference = new WeakReference<View>(v);
        // A null view leaves the result as {0, 0}; otherwise index 0 holds x and index 1 holds y.
        if (mWeakReference.get() != null) {
            mWeakReference.get().getLocationInWindow(locations);
        }
        return locations;
    }

    public static int[] getLocationOnScreen(View v) {
        int[] locations = new int[2];
        WeakReference<View> mWeakReference = new WeakReference<View>(v);
        if (mWeakReference.get() != null) {
            mWeakReference.get().getLocationOnScreen(locations);
        }
        return locations;
    }

    /**
     * URL encode
     * @param content
     * @return
     */
    public static String getTextOfUrlEncode(final String content) {
        String url = null;
        String temp = content;
        // Null or empty input returns "". Otherwise the result is the UTF-8 form-encoded text, so
        // "a b&c" gives "a+b%26c". If encoding throws, url stays null and "" is returned.
        if(!TextUtils.isEmpty(temp)) {
            try {
                url = URLEncoder.encode(temp, "UTF-8");
            } catch(Exception e) {
            }
            if(TextUtils.equals(temp, url)) {
                return temp;
            } else {
                temp = url != null ? url : "";
            }
        } else {
            temp = "";
        }
        return temp;
    }

}
