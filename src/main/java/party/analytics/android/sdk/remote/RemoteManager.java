package party.analytics.android.sdk.remote;

import android.os.SystemClock;
import android.text.TextUtils;

import java.util.Random;

import org.json.JSONObject;

import party.analytics.android.sdk.DataApi;
import party.analytics.android.sdk.DataApiOption;
import party.analytics.android.sdk.SdkConstants;
import party.analytics.android.sdk.autotrack.ConfigBuilder;
import party.analytics.android.sdk.data.DataManager;
import party.analytics.android.sdk.http.HttpRequest;
import party.analytics.android.sdk.util.YpdLog;

/**
 * Pulls the remote configuration with GET {serverUrl}/config?userId=&appId=&service=&os=&osVersion=&sdkVersion=
 * (ConfigBuilder). The answer is {"errno":0,"error":"","serverTime":..,"data":{...}} where data is
 * <pre>
 * disableSDK    boolean  true switches the SDK off
 * autoTrackMode int      -1 (or missing): no remote say; 0: auto track off; else the mask of the
 *                        auto-track events that stay on (DataApi.AutoTrackEvent values)
 * effectMode    int      SdkConstants.RemoteConfigEffectMode: 10 applies it at once (default),
 *                        11 only stores it for the next start
 * </pre>
 * The data object is stored (DataManager remote config) and applied from there.
 */
public final class RemoteManager extends BaseRemoteManager {

    private static final String TAG = "YPD.RemoteManager";
    private static final String API_CONFIG = "/config";

    private static volatile boolean sDisabledByRemote = false;

    private final DataApi mDataApi;
    private volatile int mAutoTrackMode = -1;
    private volatile long mNextPullTime = 0;

    public RemoteManager(DataApi dataApi) {
        mDataApi = dataApi;
    }

    public static boolean isSDKDisabledByRemote() {
        return sDisabledByRemote;
    }

    @Override
    public void applyFromCache() {
        try {
            final String config = DataManager.ins().getRemoteConfig();
            apply(TextUtils.isEmpty(config) ? new JSONObject() : new JSONObject(config));
        } catch (Exception e) {
            YpdLog.e(e);
        }
    }

    private void apply(JSONObject config) {
        sDisabledByRemote = config.optBoolean("disableSDK", false);
        mAutoTrackMode = config.optInt("autoTrackMode", -1);
    }

    @Override
    public void pullConfigFromServer() {
        final long now = SystemClock.elapsedRealtime();
        if (mNextPullTime != 0 && now < mNextPullTime) {
            return;
        }
        mNextPullTime = now + getPullIntervalMillis();
        try {
            new HttpRequest.Builder()
                    .host(mDataApi.getServerUrl())
                    .api(API_CONFIG)
                    .setMethod(HttpRequest.Method.GET)
                    .setParams(new ConfigBuilder()
                            .setUserId(mDataApi.getUserId())
                            .setAppKey(mDataApi.getAppKey())
                            .setSdkVersion(mDataApi.getVersion())
                            .buildMap())
                    .setHttpRequestSuccessListener(this::onConfig)
                    .setHttpRequestFailedListener((code, msg) -> {
                        // try again on the next start
                        mNextPullTime = 0;
                        YpdLog.i(TAG, "remote config failed: " + code + " " + msg);
                    })
                    .build()
                    .enqueue();
        } catch (Exception e) {
            mNextPullTime = 0;
            YpdLog.e(e);
        }
    }

    private void onConfig(JSONObject data) {
        if (data == null) {
            return;
        }
        DataManager.ins().setRemoteConfig(data.toString());
        if (data.optInt("effectMode", SdkConstants.RemoteConfigEffectMode.IMMEDIATELY)
                != SdkConstants.RemoteConfigEffectMode.NextTime) {
            apply(data);
        }
    }

    /**
     * Random time between the option's min and max request interval (minutes), or the min when
     * the random time is turned off.
     */
    private long getPullIntervalMillis() {
        final DataApiOption option = mDataApi.getConfigOptions();
        final int min = option.getMinRequestInterval();
        final int max = option.getMaxRequestInterval();
        int minutes = min;
        if (!option.hasDisableRandomTimeRequestRemoteConfig() && max > min) {
            minutes = min + new Random().nextInt(max - min + 1);
        }
        return minutes * 60 * 1000L;
    }

    @Override
    public void resetPullConfigTimer() {
        mNextPullTime = 0;
    }

    @Override
    public Boolean isAutoTrackEnabled() {
        final int mode = mAutoTrackMode;
        return mode == -1 ? null : mode != 0;
    }

    @Override
    public Boolean isAutoTrackEventTypeIgnored(int eventType) {
        final int mode = mAutoTrackMode;
        return mode == -1 ? null : (mode & eventType) != eventType;
    }
}
