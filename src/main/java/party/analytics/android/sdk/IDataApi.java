/*
 * Declares the calls the SDK exposes: user login state, logging, screen-orientation tracking,
 * session and flush timing, auto-track filters, the FCM token and the network switch. No behaviour
 * is defined here.
 */
package party.analytics.android.sdk;

import java.util.List;

import org.json.JSONObject;

/**
 * Public API of the SDK; DataApi implements it.
 */
public interface IDataApi {
    String getUserId();

    String getAppKey();

    void login(String userId);

    /**
     * Same as login(String), with extra properties for the login event.
     */
    void login(String userId, JSONObject loginEventProperties);

    void logout();

    void enableLog(boolean enable);

    void enableTrackScreenOrientation(boolean enable);

    void resumeTrackScreenOrientation();

    void stopTrackScreenOrientation();

    String getScreenOrientation();

    int getSessionIntervalTime();

    void setSessionIntervalTime(int sessionIntervalTime);

    int getFlushInterval();

    void enableAutoTrack(List<DataApi.AutoTrackEvent> events);

    void disableAutoTrack(List<DataApi.AutoTrackEvent> events);

    void disableAutoTrack(DataApi.AutoTrackEvent event);

    boolean isAutoTrackEnabled();

    /**
     * This question can be asked either by enum constant or, in the overload below, by an integer
     * value.
     */
    boolean isAutoTrackEventTypeIgnored(DataApi.AutoTrackEvent eventType);

    boolean isAutoTrackEventTypeIgnored(int eventTypeValue);

    void setExtensionTokenOfFCM(String token);

    boolean isNetworkRequestEnable();

    void enableNetworkRequest(boolean isRequest);

    String getVersion();
}
