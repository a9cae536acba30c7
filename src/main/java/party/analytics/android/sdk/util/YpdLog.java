/*
 * Every method checks isOn before calling android.util.Log. e() uses the fixed "YPD" tag; d and i
 * take the caller's tag. Messages go through String.valueOf, so a null prints as "null".
 */
package party.analytics.android.sdk.util;

import android.util.Log;

/**
 * SDK logger. Silent until setEnableLog(true), and for good once the SDK is disabled.
 */
public final class YpdLog {

    private static final String TAG = "YPD";
    private static volatile boolean sEnableLog = false;
    private static volatile boolean sDisabled = false;

    public static void setEnableLog(boolean enableLog) {
        sEnableLog = enableLog;
    }

    public static void disableSDK() {
        // Nothing resets sDisabled, so a later setEnableLog(true) has no effect.
        sDisabled = true;
    }

    private static boolean isOn() {
        return sEnableLog && !sDisabled;
    }

    public static void e(Throwable t) {
        // A null Throwable is ignored. One with no message logs "null" as its text.
        if (isOn() && t != null) {
            Log.e(TAG, String.valueOf(t.getMessage()), t);
        }
    }

    public static void d(String tag, String msg) {
        if (isOn()) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg, Throwable t) {
        if (isOn()) {
            Log.d(tag, String.valueOf(msg), t);
        }
    }

    public static void i(String tag, String msg) {
        if (isOn()) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg, Throwable t) {
        if (isOn()) {
            Log.i(tag, String.valueOf(msg), t);
        }
    }
}
