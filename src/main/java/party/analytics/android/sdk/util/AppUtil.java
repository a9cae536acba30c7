/*
 * Static helpers the SDK calls on its own: they read manifest meta-data, decide whether this is
 * the main process, spot the SDK task thread, and handle files (.nomedia marker, same-file test,
 * recursive delete, quiet close). No state is shared between them. Failures are logged through
 * YpdLog and turned into a fallback value such as an empty Bundle, null or false, so callers never
 * see an exception from these methods.
 */
package party.analytics.android.sdk.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;

import java.io.Closeable;
import java.io.File;
import java.util.List;

import party.analytics.android.sdk.SdkConstants;

public final class AppUtil {

    /**
     * The manifest &lt;meta-data&gt; of the application; an empty bundle when there is none.
     */
    public static Bundle getAppInfoBundle(Context context) {
        // If the package lookup throws, the error is logged and the code falls through to the
        // empty Bundle, so callers can read keys without a null check.
        try {
            final ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                return info.metaData;
            }
        } catch (Exception e) {
            YpdLog.e(e);
        }
        return new Bundle();
    }

    /**
     * True when this process is the main one: the given name, or else the application's process
     * name. A process whose name can't be found counts as the main one.
     */
    public static boolean isMainProcess(Context context, String mainProcessName) {
        if (TextUtils.isEmpty(mainProcessName)) {
            // An empty name falls back to the process name declared for the application in the
            // manifest.
            mainProcessName = context.getApplicationInfo().processName;
        }
        final String current = getCurrentProcessName(context);
        // An unknown name on either side gives true. Example: current "com.app:push" against main
        // "com.app" gives false, while a current name of null gives true.
        return TextUtils.isEmpty(current) || TextUtils.isEmpty(mainProcessName)
                || TextUtils.equals(current, mainProcessName);
    }

    private static String getCurrentProcessName(Context context) {
        // From API 28 the static Application.getProcessName() answers directly. Older versions
        // scan the running processes for this pid.
        if (Build.VERSION.SDK_INT >= 28) {
            return Application.getProcessName();
        }
        try {
            final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            final List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
            if (processes != null) {
                final int pid = Process.myPid();
                for (ActivityManager.RunningAppProcessInfo process : processes) {
                    if (process.pid == pid) {
                        return process.processName;
                    }
                }
            }
        } catch (Exception e) {
            YpdLog.e(e);
        }
        // Returns null when this pid is not listed or the lookup failed; isMainProcess then counts
        // the process as the main one.
        return null;
    }

    /**
     * True on the SDK's task queue thread (TaskManager).
     */
    public static boolean isTaskExecuteThread() {
        return SdkConstants.ThreadName.THREAD_TASK_QUEUE.equals(Thread.currentThread().getName());
    }

    public static void createNoMedia(File dir) {
        try {
            final File noMedia = new File(dir, ".nomedia");
            if (!noMedia.exists()) {
                // The result of createNewFile is ignored. The exists check only avoids touching a
                // marker that is already there.
                noMedia.createNewFile();
            }
        } catch (Exception e) {
            YpdLog.e(e);
        }
    }

    public static boolean isSameFile(File a, File b) {
        if (a == null || b == null) {
            // Both null gives true; exactly one null gives false.
            return a == b;
        }
        try {
            return a.getCanonicalPath().equals(b.getCanonicalPath());
        } catch (Exception e) {
            // getCanonicalPath can throw IOException. Absolute paths are then compared, and these
            // do not resolve symlinks or "..", so two names for one file can compare unequal.
            return a.getAbsolutePath().equals(b.getAbsolutePath());
        }
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static boolean delete(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        // listFiles returns null for a plain file, so only folders recurse. Children go first
        // because File.delete fails on a folder that is not empty; a failed child makes the final
        // delete fail too.
        final File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    public static void closeSafely(Closeable closeable) {
        if (closeable != null) {
            try {
                // Exceptions from close are dropped without logging.
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Linux uid of the app, or -1 without a context.
     */
    public static int getCurrentUId(Context context) {
        if (context == null) {
            return -1;
        }
        return context.getApplicationInfo().uid;
    }
}
