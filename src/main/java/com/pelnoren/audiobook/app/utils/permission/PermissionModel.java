/*
 * Collects the Android permission names the app refers to: single names, plus arrays of them that
 * can be checked or requested together.
 */
package com.pelnoren.audiobook.app.utils.permission;

import android.Manifest;

/**
 * Permission names used by the app, single and grouped.
 */
public class PermissionModel {

    public static class PermissionsModel {
        public static final String READ_EXTERNAL_STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;
        public static final String WRITE_EXTERNAL_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    }

    public static class PermissionGroupModel {
        /**
         * Both storage names in one array, so it can be passed whole as the varargs of
         * PermissionsDispatcher.hasSelfPermissions.
         */
        public static final String[] STORAGE = {
                PermissionsModel.READ_EXTERNAL_STORAGE,
                PermissionsModel.WRITE_EXTERNAL_STORAGE
        };
    }
}
