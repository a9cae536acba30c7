package com.pelnoren.audiobook.app.utils.notch;

import android.app.Activity;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * Screen helpers.
 */
public class ScreenUtils {

    /**
     * 0 when the navigation bar is shown (or unknown), 1 when it is hidden.
     */
    public static int isNavBarHide(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return 0;
        }
        WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(activity.getWindow().getDecorView());
        if (insets == null) {
            return 0;
        }
        return insets.isVisible(WindowInsetsCompat.Type.navigationBars()) ? 0 : 1;
    }
}
