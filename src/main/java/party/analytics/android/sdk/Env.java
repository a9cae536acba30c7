/*
 * Gathers device and app facts. The package, ANDROID_ID, anonymous id and screen size are read
 * once by init into static fields, and their getters return null or 0 until then. The Build
 * values, network addresses and time-zone offset are read fresh on each call.
 */
package party.analytics.android.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import party.analytics.android.sdk.util.YpdLog;

/**
 * Device and app facts sent with every event. init() reads them once.
 */
public final class Env {

    private static final String KEY_ANONYMOUS_ID = "anonymous_id";

    /**
     * This is the only field written outside init. It is volatile so that a token set on one
     * thread is seen by readers on another.
     */
    private static volatile String sExtensionTokenOfFcm;
    private static String sPackageName;
    private static String sPackageVersion;
    private static int sPackageVersionCode;
    private static String sDeviceId;
    private static String sAnonymousId;
    private static int sScreenWidth;
    private static int sScreenHeight;

    @SuppressLint("HardwareIds")
    public static synchronized void init(Context context) {
        // The application context is preferred, so the static state never holds an activity.
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        sPackageName = appContext.getPackageName();
        // If this lookup fails, the error is logged and the version name and code keep their
        // earlier values (null and 0 on the first run).
        try {
            final PackageInfo info = appContext.getPackageManager().getPackageInfo(sPackageName, 0);
            sPackageVersion = info.versionName;
            sPackageVersionCode = info.versionCode;
        } catch (Exception e) {
            YpdLog.e(e);
        }
        try {
            // If this fails, sDeviceId stays null or keeps its earlier value.
            sDeviceId = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            YpdLog.e(e);
        }
        // A random id kept for the life of the installation.
        final SharedPreferences sp = appContext.getSharedPreferences("party.analytics.android.sdk.DataApi", Context.MODE_PRIVATE);
        // The id is created only when none is stored. apply() writes it in the background, and
        // later init calls read the stored value back.
        sAnonymousId = sp.getString(KEY_ANONYMOUS_ID, null);
        if (sAnonymousId == null) {
            sAnonymousId = UUID.randomUUID().toString();
            sp.edit().putString(KEY_ANONYMOUS_ID, sAnonymousId).apply();
        }
        final DisplayMetrics metrics = new DisplayMetrics();
        final WindowManager wm = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            // getRealMetrics gives the full display size. The resource metrics are used only when
            // there is no window service.
            wm.getDefaultDisplay().getRealMetrics(metrics);
        } else {
            metrics.setTo(appContext.getResources().getDisplayMetrics());
        }
        // The width and height follow the orientation at the moment init runs and are not
        // refreshed afterwards.
        sScreenWidth = metrics.widthPixels;
        sScreenHeight = metrics.heightPixels;
    }

    public static void setExtensionTokenOfFcm(String token) {
        sExtensionTokenOfFcm = token;
    }

    public static String getExtensionTokenOfFcm() {
        return sExtensionTokenOfFcm;
    }

    public static int getDeviceScreenHeight() {
        return sScreenHeight;
    }

    public static int getDeviceScreenWidth() {
        return sScreenWidth;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getFingerprint() {
        return Build.FINGERPRINT;
    }

    public static JSONArray getSupportedAbis() {
        // A new array is built on each call, in the order of Build.SUPPORTED_ABIS.
        final JSONArray abis = new JSONArray();
        for (String abi : Build.SUPPORTED_ABIS) {
            abis.put(abi);
        }
        return abis;
    }

    /**
     * First non-loopback IPv4 and IPv6 address of the device, or null when there is none.
     */
    public static JSONObject getNetAddressJsonObject() {
        try {
            String ipv4 = null;
            String ipv6 = null;
            // If getNetworkInterfaces returns null, Collections.list throws, and the catch below
            // turns that into a null result.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (ipv4 == null && address instanceof Inet4Address) {
                        ipv4 = address.getHostAddress();
                    } else if (ipv6 == null && address instanceof Inet6Address && !address.isLinkLocalAddress()) {
                        ipv6 = address.getHostAddress();
                    }
                }
            }
            if (ipv4 == null && ipv6 == null) {
                return null;
            }
            final JSONObject net = new JSONObject();
            // JSONObject.put with a null value removes the key, so a missing address family leaves
            // its key out rather than storing null.
            net.put("ipv4", ipv4);
            net.put("ipv6", ipv6);
            return net;
        } catch (Exception e) {
            YpdLog.e(e);
        }
        return null;
    }

    public static String getDeviceId() {
        return sDeviceId;
    }

    public static String getAnonymousId() {
        return sAnonymousId;
    }

    public static int getOperatingSystemVersionCode() {
        return Build.VERSION.SDK_INT;
    }

    public static String getPackageName() {
        return sPackageName;
    }

    public static String getPackageVersion() {
        return sPackageVersion;
    }

    public static int getPackageVersionCode() {
        return sPackageVersionCode;
    }

    /**
     * Offset of the device time zone from UTC, in minutes.
     */
    public static int getTimeZoneOffset() {
        // getOffset includes daylight saving at the current instant. The millisecond offset is
        // divided by TIME_ZONE_INTERVAL and cast to int.
        return (int) (TimeZone.getDefault().getOffset(System.currentTimeMillis()) / SdkConstants.TIME_ZONE_INTERVAL);
    }
}
