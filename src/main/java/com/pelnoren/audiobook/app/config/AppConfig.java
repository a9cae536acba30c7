/*
 * Holds static app settings: fixed build values such as the version name, an init step that fills
 * in the channel, the version code and the init state, and helpers that classify the channel.
 * Until init runs, the values it sets read as their defaults: an empty channel, version code 0 and
 * InitType.None.
 */
package com.pelnoren.audiobook.app.config;

import android.text.TextUtils;

import com.pelnoren.audiobook.app.utils.Base64Utils;

public class AppConfig {
    private static final String appPackageName = "com.lincoln.noveller";
    private static String appChannel = "";
    private static int appVersionCode;
    private static String mImageBaseUrl;
    private static String mDownloadBaseUrl;
    //----------------------------------------property----------------------------------------

    /** The server that the API, chapter texts and the dictionary come from: the system property "audiobook.host" (e.g. http://127.0.0.1:PORT), else the literal given. */
    public static String host(String literal) { return System.getProperty("audiobook.host", literal); }

    public static boolean isDev() {
        return false;
    }

    public static boolean isOnline() {
        TextUtils.equals("release", "release");
        // Returns false in every case.
        return false;
    }

    private static InitType mInitType = InitType.None;

    public static InitType getInitType() {
        return mInitType;
    }

    /**
     * Compares the field with the same literal it holds, so this returns true.
     */
    public static boolean isEnglishVersion() {
        return TextUtils.equals("com.lincoln.noveller", appPackageName);
    }

    public static String SECRET_KEY() {
        return "YOUR_SECRET_KEY";
    }


    public static void init() {

        mInitType = InitType.Normal;
        appChannel = "google.novellers";
        appVersionCode = 8;
    }

    public static String appVersionName() {
        return "2.5.8";
    }

    public static String appVersionNameShow() {
        // Both literals are equal, so this always returns appVersionName().
        return TextUtils.equals("release", "release") ? appVersionName() : "2.5.8.1";
    }

    public static int appVersionCode() {
        return appVersionCode;
    }

    public static String appChannel() {
        // Guards against null, which the field never holds in the shown code.
        return appChannel == null ? "" : appChannel;
    }

    /**
     * Returns the 32 characters at indexes 32 to 63 of the decoded constant, or null when decoding
     * yields null or fewer than 64 characters.
     */
    public static String Sign() {
        String s = Base64Utils.decode("NzhlNDkxYjg4ZDRlNDlhZmIzZmUyZjhhNzQxODM5ZWQ5OWRmYzE0ODIwOWRjODU4Nzg4OTMyN2I2NzBiMDIwMGU1YmViNTAxNDNiYjQyYzJiMmI0NTdlNGVhZjdkNTcy");
        if (s == null || s.length() < 64)
            return null;
        return s.substring(32, 64);
    }

    public static void updateImageUrl(String imageUrl) {
        AppConfig.mImageBaseUrl = imageUrl;
    }

    public static void updateDownloadUrl(String downloadUrl) {
        mDownloadBaseUrl = downloadUrl;
    }

    /**
     * 判断是否支持google支付
     *
     * @return
     */
    public static boolean isAbroadChannel() {
        // After init the channel is google.novellers, which passes the startsWith test; before
        // init it is empty and the result is false.
        if ("play.google.com".equals(appChannel) || (appChannel != null && appChannel.startsWith("google."))) {
            return true;
        }
        return false;
    }
}
