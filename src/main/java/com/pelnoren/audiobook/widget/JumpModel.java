/*
 * Holds one pending jump, a data string and a web-link flag, in static fields. setData stores it.
 * getWebIntentBuilder reads and clears both fields before building, so each jump is used once and
 * later calls return null until setData runs again.
 */
package com.pelnoren.audiobook.widget;

import android.content.Context;
import android.text.TextUtils;

public final class JumpModel {
    private static String data;
    private static boolean isFromWebLink;

    public static void clear() {
        data = null;
        isFromWebLink = false;
    }

    public static void setData(String data, boolean isFromWebLink) {
        JumpModel.data = data;
        JumpModel.isFromWebLink = isFromWebLink;
    }

    public static WebIntent.Builder getWebIntentBuilder(Context context) {
        String data = JumpModel.data;
        boolean isFromWebLink = JumpModel.isFromWebLink;
        clear();
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        return new WebIntent.Builder(context).setData(data).setFromWebLink(isFromWebLink);
    }
}
