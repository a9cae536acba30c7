/*
 * Keeps SDK state in a single shared instance that reads and writes it through content URIs from
 * DataUri. Single-value settings go through PersistentDataOperation: the activity start count, app
 * start time, app end data, sub-process flush flag, session interval, user id, FCM token and
 * remote config. Each setter wraps its value in a JSON object under the key "value", and each
 * getter takes element 0 of a one-item query result, falling back to 0, "" or true when nothing is
 * stored. Tracked events go through EventDataOperation: addEvent stores one, generateDataString
 * pulls a batch, and cleanupEvents deletes up to a row id. init(Context) must run before ins().
 */
package party.analytics.android.sdk.data;

import android.content.Context;

import org.json.JSONObject;

import party.analytics.android.sdk.util.YpdLog;

/**
 * 数据管理类
 * 该类是[静态]，单例使用，用来管理[用户唯一ID]、[远程配置信息]、和[上报的事件信息]
 */
public final class DataManager {
    /**
     * Set once by init and never replaced afterwards; ins() throws while it is still null.
     */
    static DataManager ins;
    // uri 处理
    private final DataUri mDataUri;
    // Event 事件操作
    private final DataOperation mTrackEventOperation;
    // 配置信息操作
    private final DataOperation mPersistentOperation;
    // 上下文
    Context context;

    /**
     * 构造方法，不能被外部调用
     */
    private DataManager(Context appContext) {
        // Holding the application context keeps a short-lived context passed by the caller, such
        // as an Activity, from being tied to this long-lived instance.
        context = appContext.getApplicationContext();
        /*
        DataUri       mDataUri            跨进程传输数据，操作Uri、用来区分不同的操作请求
        DataOperation mTrackEventOperation 事件数据持久化操作类
        DataOperation mPersistentOperation 配置数据持久化操作类
         */
        mDataUri = DataUri.getInstance(context.getPackageName());
        // Settings and events use separate operation objects, and the one a method calls decides
        // how its URI is handled: a single-row setting or the time-ordered event table.
        mPersistentOperation = new PersistentDataOperation(appContext.getApplicationContext());
        mTrackEventOperation = new EventDataOperation(appContext.getApplicationContext());
    }

    /*****************************************************************          Activity 启动数量          ********************************************/
    /**
     * 获取 Activity 启动数量
     *
     * @return Activity 启动数量，初始值为 0
     */
    public int getActivityCount() {
        // With limit 1, PersistentDataOperation returns the first row's first column as a
        // one-element array, or null when no row exists, which leaves the default 0.
        String[] result = mPersistentOperation.query(mDataUri.getActivityStartCountUri(), 1);
        int activityCount = 0;
        if (result != null && result.length > 0) {
            activityCount = Integer.parseInt(result[0]);
        }
        return activityCount;
    }

    /**
     * 更新 Activity 启动数量
     *
     * @param count Activity 启动数量
     */
    public void updateActivityCount(int count) {
        // put declares JSONException, which is swallowed here; jsonObject would then stay null and
        // nothing is written, so callers get no signal either way.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject().put("value", count);
        } catch (Exception e) {
            // ignored
        }
        if (jsonObject != null) {
            mPersistentOperation.insert(mDataUri.getActivityStartCountUri(), jsonObject);
        }
    }

    /*****************************************************************          app start time          ********************************************/

    /**
     * 获取 app start time
     *
     * @return app start time 初始值是 0
     */
    public long getAppStartTime() {
        // Returns 0L when no start time has been stored, so 0 reads as "never set".
        String[] result = mPersistentOperation.query(mDataUri.getAppStartTimeUri(), 1);
        long appStartTime = 0L;
        if (result != null && result.length > 0) {
            appStartTime = Long.parseLong(result[0]);
        }
        return appStartTime;
    }

    /**
     * 更新 app start time
     *
     * @param time app start time
     */
    public void updateAppStartTime(long time) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject().put("value", time);
        } catch (Exception e) {
            // ignored
        }
        if (jsonObject != null) {
            mPersistentOperation.insert(mDataUri.getAppStartTimeUri(), jsonObject);
        }
    }

    /**
     * 重置 app end data
     */
    public void restAppEndData() {
        // Stores the text "{}", so a later getAppEndData returns "{}" rather than "".
        updateAppEndData(new JSONObject());
    }

    /*****************************************************************          app end data          ********************************************/

    /**
     * 获取 app end data
     *
     * @return app end data
     */
    public String getAppEndData() {
        String[] result = mPersistentOperation.query(mDataUri.getAppEndDataUri(), 1);
        String appEndData = null;
        if (result != null && result.length > 0) {
            appEndData = result[0];
        }
        // Returns "" when no data is stored and trims stored text; after restAppEndData this is
        // "{}".
        return appEndData == null ? "" : appEndData.trim();
    }

    /**
     * 更新 app end data
     *
     * @param appEndData app end data
     */
    public void updateAppEndData(JSONObject appEndData) {
        // A null argument leaves the stored data unchanged; use restAppEndData to clear it.
        if (appEndData == null) {
            return;
        }
        JSONObject jsonObject = null;
        try {
            // The object is stored as its JSON text, which PersistentDataOperation saves through
            // optString as a plain string column.
            jsonObject = new JSONObject().put("value", appEndData.toString());
        } catch (Exception e) {
            // ignored
        }
        if (jsonObject != null) {
            mPersistentOperation.insert(mDataUri.getAppEndDataUri(), jsonObject);
        }
    }

    /*****************************************************************          子进程 标示          ********************************************/
    /**
     * 子进程数据 标示更新
     *
     * @param doFlush true
     */
    public void updateSubProcessFlushState(boolean doFlush) {
        JSONObject jsonObject = null;
        try {
            // The flag is sent as the int 1 or 0; PersistentDataOperation stores it as the text
            // "1" or "0", which isSubProcessFlushState parses back.
            jsonObject = new JSONObject().put("value", doFlush ? 1 : 0);
        } catch (Exception e) {
            //ignored
        }
        if (jsonObject != null) {
            mPersistentOperation.insert(mDataUri.getSubProcessFlushState(), jsonObject);
        }
    }

    /**
     * 获取子进程 数据 标示
     *
     * @return 没有记录时为 true
     */
    public boolean isSubProcessFlushState() {
        String[] result = mPersistentOperation.query(mDataUri.getSubProcessFlushState(), 1);
        // Defaults to 1, so with no stored record the result is true; only a stored 1 maps to
        // true, and "0" or any other integer gives false.
        int doFlush = 1;
        if (result != null && result.length > 0) {
            doFlush = Integer.parseInt(result[0]);
        }
        return doFlush == 1;
    }

    /*****************************************************************          session          ********************************************/

    /**
     * 更新会话间隔时间
     *
     * @param time 会话间隔时间
     */
    public void updateSessionIntervalTime(int time) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject().put("value", time);
        } catch (Exception e) {
            // ignored
        }
        if (jsonObject != null) {
            mPersistentOperation.insert(mDataUri.getSessionTimeUri(), jsonObject);
        }
    }

    /**
     * 获取会话间隔时间
     *
     * @return 会话间隔时间
     */
    public int getSessionIntervalTime() {
        String[] result = mPersistentOperation.query(mDataUri.getSessionTimeUri(), 1);
        // 0 when no interval has been saved.
        int sessionIntervalTime = 0;
        if (result != null && result.length > 0) {
            sessionIntervalTime = Integer.parseInt(result[0]);
        }
        return sessionIntervalTime;
    }

    /*****************************************************************          生成key的附属          ********************************************/

    /**
     * 获取[用户ID] 该字符串用来和其他信息一起生成唯一性 key
     *
     * @return 用户登陆成功后唯一标识
     */
    public String getUserId() {
        String[] result = mPersistentOperation.query(mDataUri.getUserIdUri(), 1);
        String userId = null;
        if (result != null && result.length > 0) {
            userId = result[0];
        }
        // Null becomes "" and the stored value is trimmed again on the way out, matching
        // updateUserId.
        return userId == null ? "" : userId.trim();
    }

    /**
     * 更新[用户ID] 该字符串用来和其他信息一起生成唯一性 key
     *
     * @param userId 用户登陆成功后唯一标识
     */
    public void updateUserId(String userId) {
        JSONObject jsonObject = null;
        try {
            // Null is stored as "" and whitespace is trimmed, so " u1 " and "u1" are saved as the
            // same id.
            jsonObject = new JSONObject().put("value", userId == null ? "" : userId.trim());
        } catch (Exception e) {
            // ignored
        }
        if (jsonObject != null) {
            mPersistentOperation.insert(mDataUri.getUserIdUri(), jsonObject);
        }
    }

    /*****************************************************************          Fcm Token         ********************************************/

    /**
     * 获取 Fcm token
     *
     * @return Fcm token
     */
    public String getFcmToken() {
        String[] result = mPersistentOperation.query(mDataUri.getFcmTokenUri(), 1);
        String userId = null;
        if (result != null && result.length > 0) {
            userId = result[0];
        }
        // Same fallback as getUserId: "" when no token is stored, otherwise the trimmed token.
        return userId == null ? "" : userId.trim();
    }

    /**
     * 更新 FCM token
     *
     * @param token FCM token
     * @return 是否成功
     */
    public boolean updateFcmToken(String token) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject().put("value", token == null ? "" : token.trim());
        } catch (Exception e) {
            // ignored
        }
        // PersistentDataOperation.insert returns 0 once the row is handed to the resolver, and -1
        // for an unknown path or a caught exception. True therefore means the write was issued.
        return jsonObject != null && mPersistentOperation.insert(mDataUri.getFcmTokenUri(), jsonObject) >= 0;
    }

    /*****************************************************************          初始化实例          ********************************************/

    /**
     * 获取实例
     */
    public static DataManager ins() {
        if (ins == null) {
            // Throws instead of creating an instance lazily, because construction needs a Context
            // that only init receives.
            throw new IllegalStateException("The static method init(Context context) should be called before calling ins()");
        }
        return ins;
    }

    /**
     * 初始化操作
     *
     * @param context 上下文参数
     */
    public static void init(Context context) {
        // Only the first call creates the instance; later calls, and the Context they pass, are
        // ignored.
        if (ins == null) {
            ins = new DataManager(context);
        }
    }

    /*****************************************************************          Event          ********************************************/

    /**
     * 添加 event 数据到数据库
     *
     * @param eventJson 上报事件数据
     * @return 入库成功时返回当前表中数据总行数，否则返回入库的错误码
     */
    public int addEvent(JSONObject eventJson) {
        // EventDataOperation.insert returns -2 when deleteDataLowMemory reports nonzero and 0 on
        // its normal path; only 0 is replaced by the event table's count, so -2 passes through to
        // the caller unchanged.
        int code = mTrackEventOperation.insert(mDataUri.getEventUri(), eventJson);
        if (code == 0) {//入库成功，返回当前数据库表中数据总行数
            code = mTrackEventOperation.queryCount(mDataUri.getEventUri());
        }
        return code;
    }

    /**
     * 获取指定长度的 event 数据组装后的字符串
     *
     * @param dataLimit 控制数据长度
     * @return 指定长度的 event 数据组装后的字符串
     */
    public String[] generateDataString(int dataLimit) {
        String[] eventsDataArray = null;
        try {
            // The result is null when no event rows exist or an exception is caught. Otherwise it
            // holds three strings for up to dataLimit of the oldest rows: the last row's _id, the
            // batched JSON payload, and the row count.
            eventsDataArray = mTrackEventOperation.query(mDataUri.getEventUri(), dataLimit);
        } catch (Exception e) {
            YpdLog.e(e);
        }
        return eventsDataArray;
    }

    /**
     * Cleanup all Events up to and including the specified last record
     *
     * @param lastId last record
     * @return the number of rows in the table
     */
    public int cleanupEvents(String lastId) {
        // lastId has the form of element 0 of generateDataString's result, the _id of the newest
        // row in that batch; the count returned afterwards tells how many events remain.
        mTrackEventOperation.delete(mDataUri.getEventUri(), lastId);
        return mTrackEventOperation.queryCount(mDataUri.getEventUri());
    }

    /**
     * 获取远程配置信息 json
     */
    public String getRemoteConfig() {
        String[] result = mPersistentOperation.query(mDataUri.getRemoteConfigUri(), 1);
        String remoteConfig = null;
        if (result != null && result.length > 0) {
            remoteConfig = result[0];
        }
        // Returns "" when no remote config is stored, otherwise the trimmed JSON text.
        return remoteConfig == null ? "" : remoteConfig.trim();
    }

    /**
     * 设置远程配置信息 json
     *
     * @param remoteConfig json数据
     */
    public void setRemoteConfig(String remoteConfig) {
        JSONObject jsonObject = null;
        try {
            // Null is stored as "" and surrounding whitespace is trimmed before saving.
            jsonObject = new JSONObject().put("value", remoteConfig == null ? "" : remoteConfig.trim());
        } catch (Exception e) {
            // ignored
        }
        if (jsonObject != null) {
            mPersistentOperation.insert(mDataUri.getRemoteConfigUri(), jsonObject);
        }
    }
}
