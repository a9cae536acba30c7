/*
 * Tells whether the app holds a set of runtime permissions by asking ContextCompat about each one
 * in turn.
 */
package com.pelnoren.audiobook.app.utils.permission;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * Runtime permission checks.
 */
public class PermissionsDispatcher {

    /**
     * True when every given permission is granted.
     */
    public static boolean hasSelfPermissions(Context context, String... permissions) {
        // A null context or array counts as not granted.
        if (context == null || permissions == null) {
            return false;
        }
        // Stops at the first denied name; an empty array skips the loop and returns true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
