/*
 * Turns ConnectivityManager's active network info into a type name, with mobileType mapping
 * cellular subtypes to a generation. A result is cached in sNetworkType only while a
 * NetworkCallback is registered. Its onAvailable and onLost calls go through clearCache, which
 * drops the cache and bumps sGeneration. getNetworkType compares the generation from before and
 * after its lookup, so an answer computed across a network change is returned but not cached.
 * Without a registered listener every call looks the type up again.
 */
package party.analytics.android.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.telephony.TelephonyManager;

import party.analytics.android.sdk.SdkConstants;

/**
 * Network type of the device ("NONE", "WIFI", "2G" … "5G"). While the listener is registered the
 * type is cached and worked out again after each network change.
 */
public final class NetworkUtils {

    /**
     * Holds the application context, not the caller's, so a static field never keeps an Activity
     * alive. It is the fallback for getNetworkType and unregisterNetworkListener.
     */
    private static Context sContext;
    private static ConnectivityManager.NetworkCallback sCallback;
    private static volatile String sNetworkType;
    /**
     * Bumped on every cache clear so getNetworkType can tell whether a change happened during its
     * lookup.
     */
    private static volatile int sGeneration;

    public static synchronized void registerNetworkListener(Context context) {
        // A second registration is ignored while a callback is held.
        if (context == null || sCallback != null) {
            return;
        }
        sContext = context.getApplicationContext();
        final ConnectivityManager cm = (ConnectivityManager) sContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return;
        }
        final ConnectivityManager.NetworkCallback callback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                clearCache();
            }

            @Override
            public void onLost(Network network) {
                clearCache();
            }
        };
        try {
            cm.registerNetworkCallback(new NetworkRequest.Builder().build(), callback);
            // sCallback is set only after registration succeeds, so a failed attempt leaves the
            // way open to retry.
            sCallback = callback;
        } catch (Exception e) {
            YpdLog.e(e);
        }
    }

    public static synchronized void unregisterNetworkListener(Context context) {
        if (sCallback == null) {
            return;
        }
        // If both contexts are null, the NullPointerException is caught and logged, and the
        // callback is still dropped below.
        final Context c = context != null ? context : sContext;
        try {
            final ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                cm.unregisterNetworkCallback(sCallback);
            }
        } catch (Exception e) {
            YpdLog.e(e);
        }
        // Cleared even when unregistering failed. With sCallback null, getNetworkType stops
        // caching.
        sCallback = null;
        clearCache();
    }

    private static synchronized void clearCache() {
        sGeneration++;
        sNetworkType = null;
    }

    /**
     * @param context may be null; the context given to registerNetworkListener is used then
     */
    public static String getNetworkType(Context context) {
        // Lock-free fast path on the volatile field. Writes go through the class lock.
        final String cached = sNetworkType;
        if (cached != null) {
            return cached;
        }
        // Read before the lookup. Example: the generation reads 3, onLost bumps it to 4
        // mid-lookup, and "WIFI" is returned but not stored because 3 != 4.
        final int generation = sGeneration;
        final Context c = context != null ? context : sContext;
        if (c == null) {
            // With no context given and no registration done, the answer is null rather than the
            // NONE name.
            return null;
        }
        int type = SdkConstants.Network.TYPE_NONE;
        try {
            final ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            // No active or connected network, and types other than Wi-Fi or mobile, stay
            // TYPE_NONE.
            if (info != null && info.isConnected()) {
                if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    type = SdkConstants.Network.TYPE_WIFI;
                } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                    type = mobileType(info.getSubtype());
                }
            }
        } catch (Exception e) {
            YpdLog.e(e);
        }
        final String name = SdkConstants.Network.getName(type);
        synchronized (NetworkUtils.class) {
            // Stores only while a listener exists, since nothing else would ever clear the value.
            if (sCallback != null && generation == sGeneration) {
                sNetworkType = name;
            }
        }
        return name;
    }

    private static int mobileType(int subtype) {
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return SdkConstants.Network.TYPE_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return SdkConstants.Network.TYPE_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return SdkConstants.Network.TYPE_4G;
            case TelephonyManager.NETWORK_TYPE_NR:
                return SdkConstants.Network.TYPE_5G;
            // Subtypes not listed here, including unknown ones, map to TYPE_NONE rather than a
            // generation.
            default:
                return SdkConstants.Network.TYPE_NONE;
        }
    }
}
