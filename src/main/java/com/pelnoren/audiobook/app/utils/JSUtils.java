/*
 * Reports whether the app with package "com.tencent.mm" is installed: first from its version name,
 * then from the SDK API object if one is present.
 */
package com.pelnoren.audiobook.app.utils;

import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;

public class JSUtils {
    private static IWXAPI mIWXAPI;
    public static boolean isInstall(Context context) {
        boolean isInstall = false;
        if (context != null) {
            // A non-null version name for the package counts as installed, and the SDK check is
            // then skipped.
            if (SystemUtils.getAppVersionName(context, "com.tencent.mm") != null) {
                isInstall = true;
            }
            if (!isInstall) {
                isInstall = isWeChatInstalled();
            }
        }
        return isInstall;
    }

    /**
     * 检测是否安装微信
     *
     * @return
     */
    public static boolean isWeChatInstalled() {
        // 未创建微信接口实例时视为未安装
        if (mIWXAPI == null) {
            return false;
        }
        if (mIWXAPI.isWXAppInstalled()) {
            return true;
        }
        return false;
    }
}
