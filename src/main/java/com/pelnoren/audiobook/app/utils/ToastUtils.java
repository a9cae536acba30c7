/*
 * Shows a short or long toast for a string resource id or for text. Every path ends in
 * showText(String, int), which skips empty text and a missing application context.
 */
package com.pelnoren.audiobook.app.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelnoren.audiobook.app.base.BaseApplication;

/**
 * Shows a toast with the application context, from any thread.
 */
public class ToastUtils {

    /**
     * The handler is bound to the main looper when the class loads, so any thread can post to it.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void showText(int resId) {
        Context context = BaseApplication.getContext();
        if (context == null) {
            return;
        }
        // getString throws Resources.NotFoundException for an unknown id.
        showText(context.getString(resId));
    }

    public static void showText(String text) {
        showText(text, 0);
    }

    /**
     * @param type 0 short, anything else long
     */
    public static void showText(String text, int type) {
        Context context = BaseApplication.getContext();
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        int duration = type == 0 ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG;
        // Off the main thread the toast is posted, so this returns before it appears.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, text, duration).show();
        } else {
            MAIN.post(() -> Toast.makeText(context, text, duration).show());
        }
    }
}
