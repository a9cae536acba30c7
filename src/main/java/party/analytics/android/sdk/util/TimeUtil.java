package party.analytics.android.sdk.util;

public final class TimeUtil {

    /**
     * Milliseconds from start to end, never negative.
     */
    public static long durationWithTimeMillis(long start, long end) {
        return Math.max(0L, end - start);
    }
}
