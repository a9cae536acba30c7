// Stand-in for an outside library: a maker class shipped in Lottie's package (com.airbnb.lottie.model),
// written from its caller (model/UserData, sent as "isVirtual").
package com.airbnb.lottie.model;

import android.content.Context;
import android.os.Build;

/**
 * Emulator check from the build properties.
 */
public class Anti {

    /**
     * @return true when the device looks like an emulator (or a Robolectric test)
     */
    public boolean hasMechanic(Context context) {
        String fingerprint = lower(Build.FINGERPRINT);
        String model = lower(Build.MODEL);
        String hardware = lower(Build.HARDWARE);
        String product = lower(Build.PRODUCT);
        return fingerprint.startsWith("generic")
                || fingerprint.contains("sdk_gphone")
                || fingerprint.contains("robolectric")
                || model.contains("sdk_gphone")
                || model.contains("emulator")
                || model.contains("android sdk built for")
                || hardware.contains("goldfish")
                || hardware.contains("ranchu")
                || hardware.contains("robolectric")
                || product.contains("sdk_gphone")
                || product.startsWith("sdk_google")
                || product.contains("emulator")
                || product.contains("simulator");
    }

    private static String lower(String s) {
        return s == null ? "" : s.toLowerCase(java.util.Locale.ROOT);
    }
}
