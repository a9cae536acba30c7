package okhttp3.internal;

import android.os.Build;

import okhttp3.OkHttp;

/**
 * The app-wide User-Agent: set once by the application, read by the player's data sources.
 */
public final class Version {
    private static volatile String userAgent = "okhttp/" + OkHttp.VERSION;

    private Version() {
    }

    public static String userAgent() {
        return userAgent;
    }

    /**
     * An empty value keeps the current one.
     */
    public static void userAgent(String value) {
        if (value != null && !value.isEmpty()) {
            userAgent = value;
        }
    }

    /**
     * Builds "App/1.0 (Linux; Android 13; Pixel 7) okhttp/4.12.0".
     */
    public static final class UserAgent {
        private final String appName;
        private final String appVersion;

        public UserAgent(String appName, String appVersion) {
            this.appName = appName;
            this.appVersion = appVersion;
        }

        public String generator() {
            return appName + "/" + appVersion
                    + " (Linux; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")"
                    + " okhttp/" + OkHttp.VERSION;
        }
    }
}
