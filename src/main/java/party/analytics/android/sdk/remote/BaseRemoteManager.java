package party.analytics.android.sdk.remote;

/**
 * Remote configuration of the SDK: pulled from the server, kept in the SDK store, applied from
 * there. A null answer means the remote configuration has no say.
 */
public abstract class BaseRemoteManager {

    /**
     * Applies the configuration stored by the last pull.
     */
    public abstract void applyFromCache();

    /**
     * Requests the configuration, unless the last request is more recent than the pull interval.
     */
    public abstract void pullConfigFromServer();

    /**
     * Lets the next pullConfigFromServer() request at once.
     */
    public abstract void resetPullConfigTimer();

    public abstract Boolean isAutoTrackEnabled();

    public abstract Boolean isAutoTrackEventTypeIgnored(int eventType);
}
