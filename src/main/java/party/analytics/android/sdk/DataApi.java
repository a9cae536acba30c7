/*
 * Acts as the analytics SDK's public entry point: it keeps one instance per application Context
 * and returns a do-nothing DataApiEmptyImplementation when the Context, the options or the SDK
 * state rule tracking out. Login, logout and auto-tracked events all end in trackEventInternal.
 * Auto-track settings are a bit mask in the static mConfigOptions, and a non-null answer from
 * remote config overrides the local mask and flag. Login and logout change the in-memory user id
 * at once but do storage and event work on queued tasks. sharedInstance() returns the empty
 * implementation while mConfigOptions is null.
 */
package party.analytics.android.sdk;

import android.content.Context;
import android.text.TextUtils;

import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

import party.analytics.android.sdk.autotrack.LoginEventHelper;
import party.analytics.android.sdk.data.DataManager;
import party.analytics.android.sdk.remote.RemoteManager;
import party.analytics.android.sdk.util.YpdLog;

public class DataApi extends BaseApi {
  /**
   * 自动追踪类型，用于开启或关闭部份自动追踪功能
   */
  public enum AutoTrackEvent {
    /**
     * Each constant is a single bit, so several can be OR-ed into
     * mConfigOptions.autoTrackEventType; the values equal the first five
     * DataApiOptionAutoTrackType constants.
     */
    APP_START(1),
    APP_END(1 << 1),
    APP_CLICK(1 << 2),
    APP_VIEW_SCREEN(1 << 3),
    APP_VIEW_LEAVE(1 << 4);

    private final int eventValue;

    AutoTrackEvent(int eventValue) {
      this.eventValue = eventValue;
    }

    /**
     * Accepts exactly the five names that autoTrackEventName returns; null or empty returns false
     * before the switch, which would throw on a null string.
     */
    static boolean isAutoTrackType(String type) {
      if (TextUtils.isEmpty(type)) {
        return false;
      }

      switch (type) {
        case "appStart":
        case "click":
        case "view":
        case "appEnd":
        case "leave":
          return true;
      }
      return false;
    }

    int getEventValue() {
      return eventValue;
    }

    /**
     * Maps a single bit back to its name; a combined value such as 3 (appStart plus appEnd), or
     * any unknown value, falls through to an empty string.
     */
    static String autoTrackEventName(final int eventValue) {
      switch (eventValue) {
        case 1: return "appStart";
        case 1 << 1: return "appEnd";
        case 1 << 2: return "click";
        case 1 << 3: return "view";
        case 1 << 4: return "leave";
      }
      return "";
    }
  }

  static final String TAG = "YPD.DataApi";
  static final String VERSION = "0.1.12";

  protected boolean mEnableNetworkRequest = true;
  private boolean isAppStartSuccess = false;
  /**
   * Session gap in milliseconds; setSessionIntervalTime only accepts values inside the two bounds
   * below.
   */
  private int sessionIntervalTime = 30000;

  private final int sessionIntervalTimeMin = 10 * 1000; // 10s
  private final int sessionIntervalTimeMax = 300 * 1000; // 300s

  /**
   * SDK 初始化
   *
   * @param context 当前应用的 Context
   * @return SDK 实例
   */
  public static DataApi init(Context context, DataApiOption option) {
    // Missing arguments yield a fresh empty implementation that is not stored, so a later init
    // with valid arguments still creates the real instance.
    if (context == null || option == null) {
      return new DataApiEmptyImplementation();
    }

    // Keying on the application Context lets calls from different activities of one app share a
    // single instance.
    Context appContext = context.getApplicationContext();

    DataApi ins = S_INSTANCE_MAP.get(appContext);
    if (ins == null) {
      ins = new DataApi(appContext, option);
      S_INSTANCE_MAP.put(appContext, ins);
      // applyConfigOptions runs only on first creation, and only while mConfigOptionInit is still
      // false.
      if (!ins.mConfigOptionInit) {
        ins.applyConfigOptions();
      }
    }

    return ins;
  }

  /**
   * 获取 SDK 实例
   *
   * @param context  当前应用的 Context
   * @return SDK 实例
   */
  public static DataApi sharedInstance(Context context) {
    if (context == null) {
      return new DataApiEmptyImplementation();
    }

    synchronized (S_INSTANCE_MAP) {
      Context appContext = context.getApplicationContext();
      DataApi ins = S_INSTANCE_MAP.get(appContext);
      if (ins == null) {
        return new DataApiEmptyImplementation();
      }

      return ins;
    }
  }

  /**
   * Picks the first instance in the map's iteration order; with no registered instance it builds
   * an unregistered DataApi through the no-argument constructor.
   */
  private static DataApi getIns() {
    DataApi ins = null;
    synchronized (S_INSTANCE_MAP) {
      if (S_INSTANCE_MAP.size() > 0) {
        Iterator<DataApi> iterator = S_INSTANCE_MAP.values().iterator();
        if (iterator.hasNext()) {
          ins = iterator.next();
        }
      }
    }

    if (ins == null) {
      ins = new DataApi();
    }
    return ins;
  }

  /**
   * 可以在其他地方直接调用，前提是必须初始化
   *
   * @return DataApi
   */
  public static DataApi sharedInstance() {
    // A null mConfigOptions also counts as disabled, so calling this before init yields the empty
    // implementation.
    return isSDKDisabled() ? new DataApiEmptyImplementation() : getIns();
  }

  DataApi() {
  }

  private DataApi(Context context, DataApiOption option) {
    super(context.getApplicationContext(), option);
  }

  /**
   * 登录，设置当前用戶的 userId
   *
   * @param userId 当前用戶的 ID
   */
  @Override
  public void login(final String userId) {
    login(userId, null);
  }

  @Override
  public void login(final String userId, JSONObject loginEventProperties) {
    // A null id is ignored; an id equal to mUserId returns early under the lock, so a repeated
    // login sends no second event.
    if (userId == null) {
      return;
    }

    try {
      synchronized (mUserIdLocker) {
        if (TextUtils.equals(userId, mUserId)) {
          return;
        }
        mUserId = userId;
        // Time is read on the calling thread, so the login event carries the call time rather than
        // the time the queued task runs.
        final long timeNow = System.currentTimeMillis();
        mTrackTaskManager.addTask(() -> {
          // Second check against the stored id: if storage already holds this id, nothing is
          // updated and no login event is tracked.
          final String oldUserId = DataManager.ins().getUserId();
          if (TextUtils.equals(userId, oldUserId)) {
            return;
          }
          DataManager.ins().updateUserId(userId);
          final JSONObject loginProperties = new LoginEventHelper(mContext).
            withTimeMillis(timeNow).
            withContext(loginEventProperties).
            buildLoginData(oldUserId);
          // buildLoginData may return null; the new id is then still stored but no event is
          // tracked.
          if (loginProperties != null) {
            trackEventInternal(SdkConstants.EventType.TRACK_LOGIN, loginProperties);
          }
        });
      }
    } catch (Exception ex) {
      YpdLog.e(ex);
    }
  }

  /**
   * 注销接口，清空当前用戶的 userId
   */
  @Override
  public void logout() {
    try {
      // The in-memory id clears at once; clearing the stored id and tracking the logout event
      // happen later on the track task queue.
      mUserId = null;
      final long timeNow = System.currentTimeMillis();
      mTrackTaskManager.addTask(() -> {
        try {
          synchronized (mUserIdLocker) {
            YpdLog.i(TAG, "logout is called");
            final String userId = DataManager.ins().getUserId();
            // With no stored id there is nothing to log out from, so no event is tracked.
            if (TextUtils.isEmpty(userId)) {
              return;
            }
            DataManager.ins().updateUserId(null);
            final JSONObject loginProperties = new LoginEventHelper(mContext).
              withTimeMillis(timeNow).
              buildLogoutData(userId);
            if (loginProperties != null) {
              trackEventInternal(SdkConstants.EventType.TRACK_LOGIN, loginProperties);
            }
            YpdLog.i(TAG, "Clean UserId");
          }
        } catch (Exception ex) {
          YpdLog.e(ex);
        }
      });
    } catch (Exception ex) {
      YpdLog.e(ex);
    }
  }

  /**
   * 打开日志
   *
   * @param enabledLog 是否打开 Log
   */
  @Override
  public void enableLog(boolean enabledLog) {
    YpdLog.setEnableLog(enabledLog);
  }

  /**
   * 自动采集屏幕发生旋转的方向
   *
   * @param enableTrackScreenOrientation 是否开启
   */
  @Override
  public void enableTrackScreenOrientation(final boolean enableTrackScreenOrientation
  ) {
    try {
      // Enabling creates the detector lazily and reuses it; disabling also drops it, so resume
      // does nothing until orientation tracking is enabled again, while stopTrackScreenOrientation
      // keeps it for a later resume.
      if (enableTrackScreenOrientation) {
        if (mOrientationDetector == null) {
          mOrientationDetector = new ScreenOrientationDetector(mContext);
        }
        mOrientationDetector.enable();
      } else {
        if (mOrientationDetector != null) {
          mOrientationDetector.disable();
          mOrientationDetector = null;
        }
      }
    } catch (Exception ex) {
      YpdLog.e(ex);
    }
  }

  @Override
  public void resumeTrackScreenOrientation() {
    try {
      if (mOrientationDetector != null) {
        mOrientationDetector.enable();
      }
    } catch (Exception ex) {
      YpdLog.e(ex);
    }
  }

  @Override
  public void stopTrackScreenOrientation() {
    try {
      if (mOrientationDetector != null) {
        mOrientationDetector.disable();
      }
    } catch (Exception ex) {
      YpdLog.e(ex);
    }
  }

  @Override
  public String getScreenOrientation() {
    // Stays null when orientation tracking was never enabled or was switched off.
    String screenOrientation = null;
    try {
      if (mOrientationDetector != null) {
        screenOrientation = mOrientationDetector.getOrientation();
      }
    } catch (Exception ex) {
      YpdLog.e(ex);
    }
    return screenOrientation;
  }

  public boolean isAppStartSuccess() {
    return isAppStartSuccess;
  }

  @Override
  public int getSessionIntervalTime() {
    return sessionIntervalTime;
  }

  @Override
  public void setSessionIntervalTime(int sessionIntervalTime) {
    if (DataManager.ins() == null) {
      YpdLog.i(TAG, "The static method sharedInstance(context, serverURL, debugMode) should be called before calling sharedInstance()");
      return;
    }
    // Bounds are inclusive: 10000 and 300000 pass, while 5000 is logged and dropped, leaving the
    // current value.
    if (sessionIntervalTime < sessionIntervalTimeMin || sessionIntervalTime > sessionIntervalTimeMax) {
      YpdLog.i(TAG, "SessionIntervalTime:" + sessionIntervalTime + " is invalid, " +
        "session interval time is between " + sessionIntervalTimeMin / 1000 + "s and " + sessionIntervalTimeMax / 1000 + "s.");
      return;
    }
    // DataManager is written only when the value actually changes.
    if (sessionIntervalTime != this.sessionIntervalTime) {
      this.sessionIntervalTime = sessionIntervalTime;
      DataManager.ins().updateSessionIntervalTime(sessionIntervalTime);
    }
  }

  @Override
  public int getFlushInterval() {
    return mConfigOptions.flushInterval;
  }

  @Override
  public void enableAutoTrack(final List<AutoTrackEvent> events) {
    if (events == null || events.size() == 0) {
      return;
    }

    try {
      // Each event's bit is OR-ed in, so mask 1 plus APP_CLICK (4) gives 5; bits already set stay
      // set.
      mAutoTrack = true;
      for (AutoTrackEvent event : events) {
        mConfigOptions.setAutoTrackEventType(mConfigOptions.autoTrackEventType | event.getEventValue());
      }
    } catch (Exception e) {
      YpdLog.e(e);
    }
  }

  @Override
  public void disableAutoTrack(final List<AutoTrackEvent> events) {
    if (events == null || events.size() == 0) {
      return;
    }

    try {
      // An empty mask leaves nothing to clear, and mAutoTrack is left as it is.
      if (mConfigOptions.autoTrackEventType == 0) {
        return;
      }

      for (AutoTrackEvent event : events) {
        // XOR clears the bit only because this check first confirms it is set; on an unset bit XOR
        // would switch it on.
        if ((mConfigOptions.autoTrackEventType | event.getEventValue()) == mConfigOptions.autoTrackEventType) {
          mConfigOptions.setAutoTrackEventType(mConfigOptions.autoTrackEventType ^ event.getEventValue());
        }
      }
      // Clearing the last bit also turns the overall auto-track flag off.
      if (mConfigOptions.autoTrackEventType == 0) {
        mAutoTrack = false;
      }
    } catch (Exception e) {
      YpdLog.e(e);
    }
  }

  @Override
  public void disableAutoTrack(final AutoTrackEvent event) {
    if (event == null) {
      return;
    }

    try {
      if (mConfigOptions.autoTrackEventType == 0) {
        return;
      }

      // Clears the event's bit whether or not it was set: with mask 7 and APP_CLICK (4), 7|4=7 and
      // 4^7=3; with mask 1, 1|4=5 and 4^5=1, unchanged.
      final int eventType = mConfigOptions.autoTrackEventType | event.getEventValue();
      if (eventType == event.getEventValue()) {
        mConfigOptions.setAutoTrackEventType(0);
      } else {
        mConfigOptions.setAutoTrackEventType(event.getEventValue() ^ eventType);
      }

      if (mConfigOptions.autoTrackEventType == 0) {
        mAutoTrack = false;
      }
    } catch (Exception e) {
      YpdLog.e(e);
    }
  }

  @Override
  public boolean isAutoTrackEnabled() {
    if (isSDKDisabled()) {
      return false;
    }

    // A non-null remote answer overrides the local flag; null falls back to mAutoTrack.
    if (mRemoteManager != null) {
      Boolean enabled = mRemoteManager.isAutoTrackEnabled();
      if (enabled != null) {
        return enabled;
      }
    }
    return mAutoTrack;
  }

  @Override
  public boolean isAutoTrackEventTypeIgnored(AutoTrackEvent eventType) {
    if (eventType == null) {
      return false;
    }
    return isAutoTrackEventTypeIgnored(eventType.getEventValue());
  }

  @Override
  public boolean isAutoTrackEventTypeIgnored(int eventTypeValue) {
    // Remote config is asked first, and a non-null answer wins over the local mask.
    if (mRemoteManager != null) {
      Boolean ignored = mRemoteManager.isAutoTrackEventTypeIgnored(eventTypeValue);
      if (ignored != null) {
        if (ignored) {
          YpdLog.i(TAG, "remote config: " + AutoTrackEvent.autoTrackEventName(eventTypeValue) + " is ignored by remote config");
        }
        return ignored;
      }
    }

    // A type is ignored when its bit is missing from the mask: with mask 11 (binary 1011),
    // APP_CLICK 4 gives 15, not 11, so it is ignored; APP_END 2 gives 11, so it is tracked.
    return (eventTypeValue | mConfigOptions.autoTrackEventType) != mConfigOptions.autoTrackEventType;
  }

  @Override
  public void setExtensionTokenOfFCM(final String token) {
    if (TextUtils.isEmpty(token)) {
      return;
    }

    // Runs on the TaskManager queue; Env gets the token only when it differs from the stored one
    // and updateFcmToken reports success, and any exception is swallowed.
    TaskManager.ins().addTask(() -> {
      try {
        DataManager dataManager = DataManager.ins();
        if (dataManager == null) {
          return;
        }

        if (TextUtils.equals(dataManager.getFcmToken(), token)) {
          return;
        }

        if (dataManager.updateFcmToken(token)) {
          Env.setExtensionTokenOfFcm(token);
        }
      } catch (Exception e) {
        // ignored
      }
    });
  }

  public void trackAutoEvent(final JSONObject eventJson) {
    if (eventJson == null || eventJson.length() == 0) {
      return;
    }

    // The event is handed on first; the appStart flag is set only afterwards, when event.name is
    // appStart, so isAppStartSuccess stays false until such an event passes through here.
    trackEventInternal(SdkConstants.EventType.TRACK, eventJson);

    // 记录 appStart 事件已上报
    JSONObject subData = eventJson.optJSONObject("event");
    if (subData != null) {
      String name = subData.optString("name");
      if ("appStart".equals(name)) {
        isAppStartSuccess = true;
      }
    }
  }

  public void flush() {
    // With no mMessages, flushing does nothing.
    if (null != mMessages) {
      mMessages.flush();
    }
  }

  public long getMaxCacheSize() {
    return mConfigOptions.maxCacheSize;
  }

  final boolean isDebugMode() {
    return debugMode.isDebugRealTime();
  }

  final boolean isWriteLocalLog() {
    return debugMode.isDebugWriteLocalLog();
  }

  @Override
  public boolean isNetworkRequestEnable() {
    return mEnableNetworkRequest;
  }

  @Override
  public void enableNetworkRequest(boolean isRequest) {
    mEnableNetworkRequest = isRequest;
  }

  @Override
  public String getVersion() {
    return VERSION;
  }

  /**
   * mConfigOptions is read from static code, so every instance shares it. Returns quietly when
   * only the empty implementation is available, when there is no config or when the SDK is already
   * disabled; otherwise it disables the instance, then logging, then the option flag.
   */
  public static void disableSDK() {
    DataApi api = sharedInstance();
    if (api instanceof DataApiEmptyImplementation) {
      return;
    }
    if (mConfigOptions == null) {
      return;
    }
    if (mConfigOptions.isDisableSDK) {
      return;
    }
    api.disable();
    YpdLog.disableSDK();
    mConfigOptions.disableSDK(true);
  }

  /**
   * A missing config counts as disabled, which is why sharedInstance() returns the empty
   * implementation before init.
   */
  private static boolean isSDKDisableByLocal() {
    if (mConfigOptions == null) {
      YpdLog.i(TAG, "SAConfigOptions is null");
      return true;
    }

    return mConfigOptions.isDisableSDK;
  }

  private static boolean isSDKDisabledByRemote() {
    boolean isDisabled = RemoteManager.isSDKDisabledByRemote();
    if (isDisabled) {
      YpdLog.i(TAG, "remote config: SDK is disabled");
    }
    return isDisabled;
  }

  /**
   * The local flag is checked first; the remote check and its log line run only when the local
   * config allows the SDK.
   */
  public static boolean isSDKDisabled() {
    return isSDKDisableByLocal() || isSDKDisabledByRemote();
  }
}
