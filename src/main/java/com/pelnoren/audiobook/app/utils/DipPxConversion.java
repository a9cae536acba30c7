/*
 * Converts dp to px and px to sp through a context's display metrics, or the system's when no
 * context is set. Each result is rounded to the nearest integer by adding 0.5 before the int cast.
 */
package com.pelnoren.audiobook.app.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.pelnoren.audiobook.app.base.BaseApplication;

/**
 * dp / px / sp conversions.
 */
public class DipPxConversion {

    public static int dip2px(float dp) {
        // Example: 10 dp at density 2.75 gives 27.5 + 0.5 = 28.0, so 28 px.
        return (int) (dp * metrics(BaseApplication.getContext()).density + 0.5f);
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * metrics(context).density + 0.5f);
    }

    public static int px2sp(Context context, float px) {
        // Example: 42 px at scaledDensity 3.0 gives 14 + 0.5, which truncates to 14 sp.
        return (int) (px / metrics(context).scaledDensity + 0.5f);
    }

    private static DisplayMetrics metrics(Context context) {
        // Before the application is set up the system metrics are used.
        return context != null ? context.getResources().getDisplayMetrics() : Resources.getSystem().getDisplayMetrics();
    }
}
