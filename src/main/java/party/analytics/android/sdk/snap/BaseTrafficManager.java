package party.analytics.android.sdk.snap;

/**
 * Desc : traffic data manager class
 */
abstract class BaseTrafficManager {
    /**
     * get the sum of upload bytes.
     */
    public abstract long getTxBytes();

    /**
     * get the sum of download bytes.
     */
    public abstract long getRxBytes();

    /**
     * get the sum of download bytes (rcv).
     */
    public abstract long getRxBytesManual();

    /**
     * get the tcp-rcv traffic data.
     */
    public abstract long getRcvTcp();

    /**
     * get the udp-rcv traffic data.
     */
    public abstract long getRcvUdp();

    /**
     * get the sum of upload bytes (snd).
     */
    public abstract long getTxBytesManual();

    /**
     * get the tcp-snd traffic data.
     */
    public abstract long getSndTcp();

    /**
     * get the udp-snd traffic data.
     */
    public abstract long getSndUdp();
}
