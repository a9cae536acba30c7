/*
 * Holds the SDK version string as a single public constant.
 */
package party.analytics.android.sdk;

public final class SdkConfig {
    public static final String VERSION = "0.1.12";
}
