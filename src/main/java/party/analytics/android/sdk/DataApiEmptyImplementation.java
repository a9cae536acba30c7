/*
 * Gives callers a DataApi whose overrides all do nothing or return fixed values, and init and
 * sharedInstance return it instead of null. It is built through DataApi's no-argument constructor,
 * so it has no Context or options, and methods it does not override keep DataApi's logic. Auto
 * tracking reports as off and every event type as ignored, so callers skip building auto events.
 */
package party.analytics.android.sdk;

import java.util.List;

import org.json.JSONObject;

class DataApiEmptyImplementation extends DataApi {

    @Override
    public void login(String loginId) {

    }

    @Override
    public void login(String loginId, JSONObject loginEventProperties) {

    }

    @Override
    public void flush() {
    }

    @Override
    public void enableAutoTrack(List<AutoTrackEvent> eventTypeList) {

    }

    @Override
    void enableAutoTrack(int eventType) {

    }

    @Override
    public void disableAutoTrack(List<AutoTrackEvent> eventTypeList) {

    }

    @Override
    public void disableAutoTrack(AutoTrackEvent autoTrackEvent) {

    }

    @Override
    public boolean isAutoTrackEnabled() {
        return false;
    }

    @Override
    public boolean isAutoTrackEventTypeIgnored(AutoTrackEvent eventType) {
        // Returning true makes every auto event type count as filtered out.
        return true;
    }

    @Override
    public boolean isAutoTrackEventTypeIgnored(int eventType) {
        return true;
    }

    @Override
    public void setExtensionTokenOfFCM(String token) {

    }

    @Override
    public void trackAutoEvent(JSONObject eventJson) {
    }

    @Override
    public void enableLog(boolean enableLog) {
    }

    @Override
    public void enableTrackScreenOrientation(boolean enable) {
    }

    @Override
    public void resumeTrackScreenOrientation() {

    }

    @Override
    public void stopTrackScreenOrientation() {

    }

    @Override
    public String getScreenOrientation() {
        return "";
    }

    @Override
    public int getFlushInterval() {
        return 15000;
    }

    @Override
    public long getMaxCacheSize() {
        return 32 * 1024 * 1024L;
    }

    @Override
    public void appBecomeActive() {

    }

    @Override
    public String getVersion() {
        return "";
    }

    @Override
    public String getAppKey() {
        return "";
    }

    @Override
    protected void applyConfigOptions() {
    }

    @Override
    public String getUserId() {
        return "-100x";
    }

    @Override
    public boolean isAppStartSuccess() {
        // Returns true, unlike the real instance, whose flag starts false.
        return true;
    }

    @Override
    public boolean isNetworkRequestEnable() {
        return false;
    }

    @Override
    public void enableNetworkRequest(boolean isRequest) {
    }

    @Override
    public int getSessionIntervalTime() {
        // Equals DataApi's default session interval of 30000 ms.
        return 30000;
    }

    @Override
    public void setSessionIntervalTime(int sessionIntervalTime) {
    }

    @Override
    public void logout() {

    }

    @Override
    public String getServerUrl() {
        return "";
    }
}
