/*
 * Answers questions about the app's state on the device: whether it is in the foreground or
 * running, whether notifications are allowed, and which version a package has; it can also open
 * the notification settings screen. The notification check branches on SDK level. On Android O and
 * later it asks the notification service through reflection, and before that it queries
 * AppOpsManager through reflection using the two name constants. Process and task lookups go
 * through ActivityManager, and null or failing lookups are mapped to fixed answers instead of
 * errors.
 */
package com.pelnoren.audiobook.app.utils;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class SystemUtils {

    /**
     * Names of the AppOpsManager method and field that isEnabledV19 reads by reflection.
     */
    private static final String CHECK_OP_NO_THROW = "checkOpNoThrow";
    private static final String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";

    public static boolean isAppBroughtToBackground(Context context) {
        // A missing Context or ActivityManager reports false, meaning the app is treated as not in
        // the background.
        if (context == null) {
            return false;
        }
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return false;
        }
        boolean isAppOnBackground = true;
        // Above KITKAT_WATCH the running process list is scanned, and the app counts as in the
        // foreground when any process with IMPORTANCE_FOREGROUND lists this package.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
            if (!CollectionUtils.isEmpty(appProcesses)) {
                String packageName = context.getPackageName();
                for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                    if (appProcess != null && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        String[] pkgList = appProcess.pkgList;
                        if (pkgList != null) {
                            for (String pkg : pkgList) {
                                if (TextUtils.equals(packageName, pkg)) {
                                    isAppOnBackground = false;
                                    // This break leaves only the package loop; the check below
                                    // then stops the process loop as well.
                                    break;
                                }
                            }
                        }
                    }
                    if (!isAppOnBackground) {
                        break;
                    }
                }
            }
        } else {
            List<ActivityManager.RunningTaskInfo> taskInfos = null;
            // On older versions only the top task is read. A SecurityException leaves the list
            // null, so the app is reported as in the background.
            try {
                taskInfos = activityManager.getRunningTasks(1);
            } catch (SecurityException ignored) {
            }
            if (!CollectionUtils.isEmpty(taskInfos)) {
                ActivityManager.RunningTaskInfo topActivity = taskInfos.get(0);
                // The app counts as in the foreground when the top activity of the first task
                // belongs to this package.
                if (topActivity != null && TextUtils.equals(topActivity.topActivity.getPackageName(), context.getPackageName())) {
                    isAppOnBackground = false;
                }
            }
        }
        return isAppOnBackground;
    }

    /**
     * 应用程序是否运行
     *
     * @param context
     * @return
     */
    public static boolean isAppRunning(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        // Looks at up to 100 tasks and matches a fixed package name against each task's top or
        // base activity.
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(100);
        if (!CollectionUtils.isEmpty(list)) {
            for (ActivityManager.RunningTaskInfo info : list) {
                if (info != null) {
                    if (TextUtils.equals("com.lincoln.noveller", info.topActivity.getPackageName()) || TextUtils.equals("com.lincoln.noveller", info.baseActivity.getPackageName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 通知栏权限
     *
     * @param context
     * @return {true:用户打开通知权限}
     */
    public static boolean isNotificationEnabled(Context context) {
        boolean enabled;
        // Android O (API 26) and later use the notification service check; older versions use the
        // app-ops check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            enabled = isEnableV26(context);
        } else {
            enabled = isEnabledV19(context);
        }
        return enabled;
    }

    /**
     * 大于等于26的Android版本
     *
     * @param context
     * @return
     */
    private static boolean isEnableV26(Context context) {
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;
        boolean isOpened = false;
        try {
            NotificationManager noMan = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Gets the service object behind NotificationManager and asks it whether this package
            // and uid may post notifications.
            Method serviceMethod = noMan.getClass().getDeclaredMethod("getService");
            serviceMethod.setAccessible(true);
            Object iNotificationManager = serviceMethod.invoke(noMan);
            Method method = iNotificationManager.getClass().getDeclaredMethod("areNotificationsEnabledForPackage", String.class, Integer.TYPE);
            method.setAccessible(true);
            Object value = method.invoke(iNotificationManager, pkg, uid);
            isOpened = (boolean) value;
        } catch (Exception e) {
            isOpened = true;
        }
        return isOpened;
    }

    /**
     * 小于26的android版本
     *
     * @param context
     * @return
     */
    private static boolean isEnabledV19(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;
        Class appOpsClass = null;
        try {
            appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod(CHECK_OP_NO_THROW, Integer.TYPE,
                    Integer.TYPE, String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField(OP_POST_NOTIFICATION);
            // The field is static, so the argument to getInt is ignored; the value read is the op
            // code passed to checkOpNoThrow.
            int value = opPostNotificationValue.getInt(Integer.class);
            // Only MODE_ALLOWED counts as enabled. Other modes return false, and any reflection
            // failure is printed and also returns false.
            return ((int) checkOpNoThrowMethod.invoke(appOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 跳转到通知管理页面
     */
    public static void startToNotificationSetting(Context mContext) {
        Intent intent = new Intent();
        // From Android O the app details screen is opened with a package URI, and the NEW_TASK
        // flag lets a non-Activity Context start it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", mContext.getPackageName(), null);
            intent.setData(uri);
        } else {
            // Before O the notification settings action is sent with the package name and uid as
            // extras.
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra("app_package", mContext.getPackageName());
            intent.putExtra("app_uid", mContext.getApplicationInfo().uid);
        }
        mContext.startActivity(intent);
    }

    /**
     * 获取app版本名
     *
     * @param context
     * @param packageName
     * @return
     */
    public static String getAppVersionName(Context context, String packageName) {
        if (context == null) {
            return null;
        }
        // Returns null for a missing Context, an empty package name, or a package that is not
        // installed, since NameNotFoundException is swallowed.
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        PackageManager pm = context.getPackageManager();
        PackageInfo pi;
        String versionName = null;
        try {
            pi = pm.getPackageInfo(packageName, 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionName;
    }
}
