/*
 * Null-object variant that ins returns before init. Every getter returns UNSUPPORTED without
 * touching TrafficStats or any file, so callers need no null check. It is built through
 * TrafficManager's protected constructor.
 */
package party.analytics.android.sdk.snap;

/**
 * Desc : traffic data manager empty implement.
 */
final class TrafficManagerEmptyImpl extends TrafficManager {

    @Override
    public long getTxBytes() {
        return UNSUPPORTED;
    }

    @Override
    public long getRxBytes() {
        return UNSUPPORTED;
    }

    @Override
    public long getRxBytesManual() {
        return UNSUPPORTED;
    }

    @Override
    public long getRcvTcp() {
        return UNSUPPORTED;
    }

    @Override
    public long getRcvUdp() {
        return UNSUPPORTED;
    }

    @Override
    public long getTxBytesManual() {
        return UNSUPPORTED;
    }

    @Override
    public long getSndTcp() {
        return UNSUPPORTED;
    }

    @Override
    public long getSndUdp() {
        return UNSUPPORTED;
    }

}
