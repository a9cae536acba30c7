package party.analytics.android.sdk.autotrack.utls;

import android.util.Pair;

/**
 * Remembers the last page (title, screen name); it is the referrer of the next page.
 */
public final class AutoTrackUtils {

    private static volatile Pair<String, String> sLastScreenPair;

    public static Pair<String, String> getLastScreenPair() {
        return sLastScreenPair;
    }

    public static void setLastScreenPair(Pair<String, String> lastScreenPair) {
        sLastScreenPair = lastScreenPair;
    }
}
