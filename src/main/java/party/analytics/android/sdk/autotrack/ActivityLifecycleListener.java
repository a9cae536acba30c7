/*
 * Turns activity lifecycle callbacks into session events: appStart when the first activity starts
 * after the session has timed out, a screen-view event on each resume, and appEnd once no activity
 * has been started for the session interval. Start and stop callbacks only stamp timestamps into a
 * Message; all counting and event logic runs on a dedicated HandlerThread whose callback
 * dispatches on msg.what. The started-activity count is persisted through DataManager, and while
 * activities are started a repeating timer keeps rewriting a pending appEnd snapshot there; the
 * next session start reads that snapshot back to decide whether the previous session timed out
 * and, if so, to emit its appEnd. The same handler also runs periodic double-click-checker cleanup
 * and token checks while mStartTimerCount is positive.
 */
package party.analytics.android.sdk.autotrack;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import party.analytics.android.sdk.DataApi;
import party.analytics.android.sdk.DoubleClickChecker;
import party.analytics.android.sdk.ExceptionHandler;
import party.analytics.android.sdk.TaskManager;
import party.analytics.android.sdk.annotation.AutoTrackActivity;
import party.analytics.android.sdk.compatible.FM;
import party.analytics.android.sdk.data.DataManager;
import party.analytics.android.sdk.data.persistent.PersistentFirstStartApp;
import party.analytics.android.sdk.remote.BaseRemoteManager;
import party.analytics.android.sdk.util.AutoUtil;
import party.analytics.android.sdk.util.TimeUtil;
import party.analytics.android.sdk.util.YpdLog;

public final class ActivityLifecycleListener implements ActivityLifecycleAgent.IActivityLifecycle,
        ExceptionHandler.IExceptionListener {

    static final String TAG = "YPD.ActivityLifecycle";
    private final String TIME = "time";
    private final String ELAPSE_TIME = "elapse_time";
    /**
     * Handler message codes; each one selects a handler method in handlerCallback.
     */
    private final int MESSAGE_CODE_START = 100;
    private final int MESSAGE_CODE_STOP = 150;
    private final int MESSAGE_CODE_APP_END = 200;
    private final int MESSAGE_CODE_PRE_BUILD_APP_END_TIMER = 300;
    private final int MESSAGE_CODE_CLEAN_DOUBLE_CLICK_CHECKER_TIMER = -100;
    private final int MESSAGE_CODE_EXT_TOKEN_CHECKER_TIMER = -200;
    private final DataApi dataApi;
    private final DataManager dataManager;
    private final Handler.Callback handlerCallback;
    private final Handler handler;
    private final PersistentFirstStartApp firstStartApp;
    /**
     * Holds Integer hash codes of activities counted as started, not Activity references.
     */
    private final Set<Integer> hashSet = new HashSet<>();
    private final ExtTokenChecker mExtTokenChecker;
    /**
     * Started-activity count, reloaded from and written back to DataManager on the handler thread.
     */
    private int mStartActivityCount = 0;
    /**
     * Start messages handled minus stop messages handled, floored at 0; while positive, the
     * periodic timers keep rescheduling themselves.
     */
    private int mStartTimerCount = 0;
    /**
     * elapsedRealtime of the session start, 0 when unknown or after the last activity stops; the
     * appEnd duration is measured from it.
     */
    private long mStartTime;
    /**
     * Serves as the snapshot timer period and as an offset: snapshots are stamped time + 2000 ms,
     * and the timeout check subtracts 2000 ms back.
     */
    private final int TIME_INTERVAL = 2 * 1000;
    private final int TIME_INTERVAL_CLEAN_DOUBLE_CLICK_CHECKER = 10 * 60 * 1000;
    private final int TIME_INTERVAL_EXT_TOKEN_CHECKER = 5 * 60 * 1000;
    private final String APP_END_DATA = "APP_END_DATA";
    private final String APP_RESET_STATE = "APP_RESET_STATE";
    /**
     * elapsedRealtime of the last handled appEnd message; while nonzero, further appEnd messages
     * are dropped until a new session's start resets it to 0.
     */
    private long messageReceiveTime = 0;
    /**
     * Reported in appStart; false only until the first session start has been tracked or the first
     * reset has run.
     */
    private boolean resumeFromBackground = false;

    public ActivityLifecycleListener(DataApi dataApi, PersistentFirstStartApp firstStartApp) {
        this.dataApi = dataApi;
        this.dataManager = DataManager.ins();
        this.firstStartApp = firstStartApp;
        this.mExtTokenChecker = new ExtTokenChecker(dataApi);
        // Runs on the HandlerThread created below and returns true for every message, so the
        // Handler's own handleMessage is never used.
        this.handlerCallback = msg -> {
            if (msg.what == MESSAGE_CODE_START) {
                onHandleActivityLifecycleStartedMessage(msg);
            } else if (msg.what == MESSAGE_CODE_STOP) {
                onHandleActivityLifecycleStoppedMessage(msg);
            } else if (msg.what == MESSAGE_CODE_PRE_BUILD_APP_END_TIMER) {
                onHandleActivityLifecycleTimerMessage(msg);
            } else if (msg.what == MESSAGE_CODE_APP_END) {
                onHandleActivityLifecycleAppEndMessage(msg);
            } else if (msg.what == MESSAGE_CODE_CLEAN_DOUBLE_CLICK_CHECKER_TIMER) {
                onHandleDoubleClickCheckerClean();
            } else if (msg.what == MESSAGE_CODE_EXT_TOKEN_CHECKER_TIMER) {
                onHandleExtTokenCheckerMessage();
            }
            return true;
        };
        // The thread is started before getLooper is called, since getLooper waits for the thread's
        // looper to exist.
        final HandlerThread thread = new HandlerThread("YPD.ActThread");
        thread.start();
        handler = new Handler(thread.getLooper(), handlerCallback);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The hasActivity guard keeps a repeated start of the same activity from being counted
        // twice.
        if (!hasActivity(activity)) {
            if (mStartActivityCount == 0) {
                // The first start also carries the screen info with the timestamps, and it is
                // sent to the handler like every other start.
                sendActivityHandleMessage(MESSAGE_CODE_START, buildFirstScreenJson(activity));
            } else {
                sendActivityHandleMessage(MESSAGE_CODE_START, null);
            }
            // Recorded after the message is sent, pairing this start with exactly one later stop
            // message.
            addActivity(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {

        // Screen-view tracking is skipped when auto-tracking is off, when APP_VIEW_SCREEN events
        // are ignored, or when the activity class is annotated with ignoreView set to true.
        if (!this.dataApi.isAutoTrackEnabled()) {
            return;
        }
        if (this.dataApi.isAutoTrackEventTypeIgnored(DataApi.AutoTrackEvent.APP_VIEW_SCREEN)) {
            return;
        }

        if (activity.getClass().isAnnotationPresent(AutoTrackActivity.class)) {
            final AutoTrackActivity atc = activity.getClass().getAnnotation(AutoTrackActivity.class);
            if (atc != null && atc.ignoreView()) {
                return;
            }
        }

        // The context is captured here on the callback thread; the screen name, title and event
        // are built later inside a TaskManager task.
        final Map<String, Object> context = AutoUtil.findContextBySync(activity);
        TaskManager.ins().addTask(() -> {
            final Pair<String, String> screenInfo = AutoUtil.getScreenNameAndTitle(activity);
            final JsonBuilder builder = new JsonBuilder();
            final JSONObject eventProperties = builder.withActivity(activity)
                    .withContext(context)
                    .build(screenInfo.first, screenInfo.second);
            if (eventProperties != null) {
                this.dataApi.trackAutoEvent(eventProperties);
            }
        });

    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Only activities recorded in onActivityStarted produce a stop message, so stop messages
        // never outnumber start messages.
        if (hasActivity(activity)) {
            sendActivityHandleMessage(MESSAGE_CODE_STOP, null);
            removeActivity(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    /**
     * Null activities are ignored here and in removeActivity, and hasActivity returns false for
     * null.
     */
    void addActivity(Activity activity) {
        if (activity != null) {
            hashSet.add(activity.hashCode());
        }
    }

    boolean hasActivity(Activity activity) {
        if (activity != null) {
            return hashSet.contains(activity.hashCode());
        }
        return false;
    }

    void removeActivity(Activity activity) {
        if (activity != null) {
            hashSet.remove(activity.hashCode());
        }
    }

    private Message sendActivityHandleMessage(JSONObject firstScreenInfo) {
        final Message message = this.handler.obtainMessage();
        final Bundle data = new Bundle();
        data.putLong(TIME, System.currentTimeMillis());
        data.putLong(ELAPSE_TIME, SystemClock.elapsedRealtime());
        message.setData(data);
        message.obj = firstScreenInfo;
        return message;
    }

    /**
     * The wall-clock and elapsed times are taken at callback time, so the handler thread works
     * with the moment of the callback rather than the moment it dequeues the message.
     */
    private void sendActivityHandleMessage(int what, JSONObject firstScreenInfo) {
        final Message message = this.handler.obtainMessage();
        final Bundle data = new Bundle();
        data.putLong(TIME, System.currentTimeMillis());
        data.putLong(ELAPSE_TIME, SystemClock.elapsedRealtime());
        message.what = what;
        message.setData(data);
        message.obj = firstScreenInfo;
        this.handler.sendMessage(message);
    }

    /**
     * Puts the pair's first value under title and second under screen; returns null for a null
     * activity or if building throws, and the start handler then uses an empty JSONObject instead.
     */
    JSONObject buildFirstScreenJson(Activity activity) {
        JSONObject firstScreenJson = null;
        if (activity != null) {
            try {
                final JSONObject properties = new JSONObject();
                final Pair<String, String> screenInfo = AutoUtil.getScreenNameAndTitle(activity);
                properties.put("title", screenInfo.first);
                properties.put("screen", screenInfo.second);
                firstScreenJson = properties;
            } catch (Exception e) {
                YpdLog.e(e);
            }
        }
        return firstScreenJson;
    }

    /**
     * Increments the persisted count; when it reaches 1, a new session begins only if
     * getSessionTimeOutInfo reports a timeout, otherwise the earlier session continues. Example:
     * stored appEnd time 100000 ms, session interval 30000 ms, now 200000 ms gives abs(200000 -
     * (100000 - 2000)) = 102000 > 30000, so the stored appEnd is tracked first and then appStart.
     */
    private void onHandleActivityLifecycleStartedMessage(Message message) {
        mStartActivityCount = this.dataManager.getActivityCount();
        this.dataManager.updateActivityCount(++mStartActivityCount);
        if (mStartActivityCount == 1) {
            try {
                // A delayed appEnd scheduled by the last stop is cancelled because an activity has
                // started again.
                this.handler.removeMessages(MESSAGE_CODE_APP_END);
                final Pair<Boolean, String> sessionTimeOutInfo = getSessionTimeOutInfo();
                //重新生成初始化的时候
                if (sessionTimeOutInfo.first) {
                    if (!TextUtils.isEmpty(sessionTimeOutInfo.second)) { //cache 不为空，有追加的数据
                        // Passed with reset false and handled before messageReceiveTime is cleared
                        // below, so it is dropped if an appEnd was already handled for that
                        // session.
                        onHandleActivityLifecycleAppEndMessage(obtainAppEndMessage(false, sessionTimeOutInfo.second));
                    }
                    // Clearing it re-arms appEnd handling for the new session.
                    this.messageReceiveTime = 0;
                    onFirstCheck();
                    final Bundle data = message.getData();
                    final JSONObject appBeginProperties = message.obj instanceof JSONObject ? ((JSONObject) message.obj) : new JSONObject();

                    // The persisted flag is committed false on first use, so firstStart is added
                    // only once.
                    if (this.firstStartApp.get()) {
                        this.firstStartApp.commit(false);
                        try {
                            appBeginProperties.put("firstStart", true);
                        } catch (Exception e) {
                        }
                    }

                    appBeginProperties.put("resumeFromBackground", this.resumeFromBackground);
                    // The session start is the callback's elapsedRealtime, not the time this
                    // message is handled.
                    updateStartTime(data.getLong(ELAPSE_TIME));

                    if (this.dataApi.isAutoTrackEnabled()) {
                        if (!this.dataApi.isAutoTrackEventTypeIgnored(DataApi.AutoTrackEvent.APP_START)) {
                            final JsonBuilder builder = new JsonBuilder();
                            final JSONObject eventProperties = builder.withTimeMillis(data.getLong(TIME))
                                    .build("appStart", appBeginProperties);
                            if (eventProperties != null) {
                                this.dataApi.trackAutoEvent(eventProperties);
                            }
                        }
                    }
                    this.resumeFromBackground = true;
                }
            } catch (Exception e) {
                // If any step of the session start throws, the start time falls back to now.
                updateStartTime(SystemClock.elapsedRealtime());
            }
        }

        // Only the transition from 0 starts the timers: snapshot immediately, double-click cleanup
        // after 10 minutes, token check immediately; removeMessages runs first so no second chain
        // of the same timer is left queued.
        if ((mStartTimerCount++) == 0) {
            handler.sendEmptyMessage(MESSAGE_CODE_PRE_BUILD_APP_END_TIMER);
            handler.removeMessages(MESSAGE_CODE_CLEAN_DOUBLE_CLICK_CHECKER_TIMER);
            handler.sendEmptyMessageDelayed(MESSAGE_CODE_CLEAN_DOUBLE_CLICK_CHECKER_TIMER,
                    TIME_INTERVAL_CLEAN_DOUBLE_CLICK_CHECKER);

            handler.removeMessages(MESSAGE_CODE_EXT_TOKEN_CHECKER_TIMER);
            handler.sendEmptyMessage(MESSAGE_CODE_EXT_TOKEN_CHECKER_TIMER);
        }
    }

    /**
     * Runs on every new session: the cached remote config and orientation tracking are restored
     * only when resuming from background, while a config pull runs every time a remote manager
     * exists.
     */
    private void onFirstCheck() {
        try {
            this.dataApi.appBecomeActive();
            final BaseRemoteManager remoteManager = this.dataApi.getRemoteManager();
            if (this.resumeFromBackground) {
                if (remoteManager != null) {
                    remoteManager.applyFromCache();
                }
                this.dataApi.resumeTrackScreenOrientation();
            }
            if (remoteManager != null) {
                // The pull is posted onto the handler thread unless it is already running there.
                if (Looper.myLooper() != this.handler.getLooper()) {
                    this.handler.post(remoteManager::pullConfigFromServer);
                } else {
                    remoteManager.pullConfigFromServer();
                }
            }
        } catch (Exception e) {
            YpdLog.e(e);
        }
    }

    /**
     * A null appEndData means the payload is read from DataManager now, when the message is built,
     * not when it is later handled.
     */
    private Message obtainAppEndMessage(boolean reset, String appEndData) {
        final Message msg = Message.obtain(this.handler);
        msg.what = MESSAGE_CODE_APP_END;
        final Bundle data = new Bundle();
        if (appEndData != null) {
            data.putString(APP_END_DATA, appEndData);
        } else {
            data.putString(APP_END_DATA, this.dataManager.getAppEndData());
        }
        data.putBoolean(APP_RESET_STATE, reset);
        msg.setData(data);
        return msg;
    }

    private void updateStartTime(long time) {
        // Non-positive times, such as a missing appStartTime read as 0, fall back to the current
        // elapsedRealtime; a failed write is retried once and a second failure is ignored.
        this.mStartTime = time <= 0 ? SystemClock.elapsedRealtime() : time;
        try {
            this.dataManager.updateAppStartTime(this.mStartTime);
        } catch (Exception e) {
            try {
                this.dataManager.updateAppStartTime(this.mStartTime);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Reports whether the gap between now and the stored appEnd time minus TIME_INTERVAL exceeds
     * the session interval, plus the stored JSON when it has an event object. With nothing stored,
     * endTimeMillis stays 0, so the gap is the whole current time in milliseconds.
     */
    private Pair<Boolean, String> getSessionTimeOutInfo() {
        // The current time is never taken as earlier than this fixed floor.
        final long currentTimeMillis = Math.max(System.currentTimeMillis(), 1636600271000L);
        long endTimeMillis = 0;
        String lastEventData = null;
        try {
            final String json = this.dataManager.getAppEndData();
            if (!TextUtils.isEmpty(json)) {
                final JSONObject eventJsonObject = new JSONObject(json).optJSONObject("event");
                if (eventJsonObject != null) {
                    lastEventData = json;
                    endTimeMillis = eventJsonObject.optLong("time") - TIME_INTERVAL;
                    // When no session start is known yet, it is restored from the snapshot's
                    // appStartTime.
                    if (this.mStartTime == 0) {
                        updateStartTime(eventJsonObject.optLong("appStartTime"));
                    }
                }
            }
        } catch (Exception e) {
            YpdLog.e(e);
        }
        final boolean timeOut = Math.abs(currentTimeMillis - endTimeMillis) > this.dataApi.getSessionIntervalTime();
        return new Pair<>(timeOut, lastEventData);
    }

    /**
     * Decrements the timer count and the persisted count, each floored at 0; when no activity is
     * left, a final snapshot is written and appEnd is scheduled after the session interval, and
     * any start in between cancels it.
     */
    private void onHandleActivityLifecycleStoppedMessage(Message message) {
        if (message == null) {
            return;
        }
        // At zero only the snapshot timer is cancelled here; the other timers stop by no longer
        // rescheduling.
        if ((--mStartTimerCount) <= 0) {
            this.handler.removeMessages(MESSAGE_CODE_PRE_BUILD_APP_END_TIMER);
            mStartTimerCount = 0;
            mStartTime = 0;
        }

        final int startActivityCount = this.dataManager.getActivityCount();
        final int temp = startActivityCount > 0 ? (startActivityCount - 1) : 0;
        mStartActivityCount = temp;
        this.dataManager.updateActivityCount(temp);

        if (mStartActivityCount <= 0) {

            final Bundle data = message.getData();
            generateAppEndData(data.getLong(TIME), data.getLong(ELAPSE_TIME));
            this.handler.sendMessageDelayed(obtainAppEndMessage(true, null), this.dataApi.getSessionIntervalTime());
            if (mStartTimerCount <= 0 && mStartTime != 0) {
                mStartTime = 0;
            }
        }
    }

    /**
     * Rewrites the appEnd snapshot every TIME_INTERVAL while any start is outstanding.
     */
    private void onHandleActivityLifecycleTimerMessage(Message message) {
        generateAppEndData(System.currentTimeMillis(), SystemClock.elapsedRealtime());
        if (mStartTimerCount > 0) {
            handler.sendEmptyMessageDelayed(MESSAGE_CODE_PRE_BUILD_APP_END_TIMER, TIME_INTERVAL);
        }
    }

    /**
     * Builds the pending appEnd payload stamped TIME_INTERVAL ahead, with the session start and a
     * duration from mStartTime to elapsedRealtime; the duration is null when no start time is
     * known. Nothing is written until dataApi reports a successful app start, and failures are
     * ignored.
     */
    private void generateAppEndData(long currentTime, long elapsedRealtime) {

        if (!this.dataApi.isAppStartSuccess()) {
            return;
        }
        try {
            if (this.mStartTime == 0) {
                this.mStartTime = this.dataManager.getAppStartTime();
            }
            final Long duration = this.mStartTime != 0 ? TimeUtil.durationWithTimeMillis(mStartTime, elapsedRealtime) : null;
            final JSONObject endJson = new JsonBuilder().withTimeMillis(currentTime + TIME_INTERVAL)
                    .build(this.mStartTime, duration);
            if (endJson != null) {
                this.dataManager.updateAppEndData(endJson);
            }
        } catch (Exception ignore) {
        }
    }

    private void onHandleActivityLifecycleAppEndMessage(Message message) {
        if (message == null) {
            return;
        }

        long currentRunningTime = SystemClock.elapsedRealtime();
        // Once an app-end message sets this, later ones are only logged and dropped until a new
        // session starts.
        if (this.messageReceiveTime != 0) {
            YpdLog.i(TAG, "AppEnd 事件重复触发");
            return;
        }
        this.messageReceiveTime = currentRunningTime;

        final Bundle data = message.getData();
        final String appEndData = data.getString(APP_END_DATA);
        final boolean resetState = data.getBoolean(APP_RESET_STATE);
        // On the stop path state is always reset, but the event is tracked only if no activity has
        // started since the stop.
        if (resetState) {
            resetState();
            if (this.dataManager.getActivityCount() <= 0) {
                trackAppEnd(appEndData);
            }
        } else {
            trackAppEnd(appEndData);
        }
    }

    /**
     * appStartTime is stripped from the event before tracking; the stored payload is cleared even
     * when tracking is off or APP_END is ignored, and a flush follows only a tracked event.
     */
    private void trackAppEnd(String appEndData) {
        if (!TextUtils.isEmpty(appEndData)) {
            try {
                final JSONObject endDataJson = new JSONObject(appEndData);
                final JSONObject endEventJson = endDataJson.optJSONObject("event");
                if (endEventJson != null) {
                    endEventJson.remove("appStartTime");
                }
                boolean needFlush = false;
                if (this.dataApi.isAutoTrackEnabled()) {
                    if (!this.dataApi.isAutoTrackEventTypeIgnored(DataApi.AutoTrackEvent.APP_END)) {
                        needFlush = true;
                        this.dataApi.trackAutoEvent(endDataJson);
                    }
                }
                this.dataManager.restAppEndData();
                if (needFlush) {
                    this.dataApi.flush();
                }
            } catch (Exception e) {
                YpdLog.e(e);
            }
        }
    }

    /**
     * Stops orientation tracking and resets the remote config pull timer, and marks later
     * appStarts as resumeFromBackground; any failure is swallowed.
     */
    private void resetState() {
        try {
            this.dataApi.stopTrackScreenOrientation();
            final BaseRemoteManager remoteManager = this.dataApi.getRemoteManager();
            if (remoteManager != null) {
                remoteManager.resetPullConfigTimer();
            }
            this.resumeFromBackground = true;
        } catch (Exception ignore) {
        }
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    /**
     * Cleanup runs as a TaskManager task, and the timer reschedules every 10 minutes while
     * mStartTimerCount is positive.
     */
    private void onHandleDoubleClickCheckerClean() {
        TaskManager.ins().addTask(DoubleClickChecker::clean);
        if (mStartTimerCount > 0) {
            handler.sendEmptyMessageDelayed(MESSAGE_CODE_CLEAN_DOUBLE_CLICK_CHECKER_TIMER,
                    TIME_INTERVAL_CLEAN_DOUBLE_CLICK_CHECKER);
        }
    }

    /**
     * Reschedules itself every 5 minutes while mStartTimerCount is positive.
     */
    private void onHandleExtTokenCheckerMessage() {
        if (mExtTokenChecker != null) {
            mExtTokenChecker.checker();
        }
        if (mStartTimerCount > 0) {
            handler.sendEmptyMessageDelayed(MESSAGE_CODE_EXT_TOKEN_CHECKER_TIMER,
                    TIME_INTERVAL_EXT_TOKEN_CHECKER);
        }
    }

    /**
     * Registers itself as the listener of its own FM instance in the constructor; checker calls
     * tryFindToken, and each value passed to onResult is forwarded to setExtensionTokenOfFCM.
     */
    final static class ExtTokenChecker implements FM.IListener {

        final FM mTF = new FM();
        private final DataApi mDataApi;

        ExtTokenChecker(DataApi dataApi) {
            mTF.setListener(this);
            mDataApi = dataApi;
        }

        final void checker() {
            mTF.tryFindToken();
        }

        @Override
        public void onResult(String fcmToken) {
            this.mDataApi.setExtensionTokenOfFCM(fcmToken);
        }
    }
}
