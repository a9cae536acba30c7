package party.analytics.android.sdk;

import java.util.Map;

/**
 * Implemented by a page whose auto-tracked events carry extra properties (the event "context").
 */
public interface ITrackSyncProperties {
    Map<String, Object> getTrackProperties();
}
