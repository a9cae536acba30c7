/*
 * Sets up the SDK's data API. The constructor initialises the environment, persistence, a
 * background task thread, the options, the message queue, remote config, the network listener and
 * the lifecycle callbacks, in an order where each step relies on the ones before it. The options
 * live in a static field shared by every instance. Any numeric option left at zero is filled from
 * the app's manifest meta-data or from a built-in default. Network registration runs as a task on
 * the TaskManager thread, not on the caller's thread. The constructor casts this to DataApi, so a
 * subclass must also be a DataApi.
 */
package party.analytics.android.sdk;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import party.analytics.android.sdk.autotrack.ActivityLifecycleAgent;
import party.analytics.android.sdk.autotrack.ActivityLifecycleListener;
import party.analytics.android.sdk.autotrack.ActivityPageLeaveListener;
import party.analytics.android.sdk.autotrack.FragmentPageLeaveListener;
import party.analytics.android.sdk.autotrack.FragmentViewScreenListener;
import party.analytics.android.sdk.autotrack.Helper;
import party.analytics.android.sdk.data.DataManager;
import party.analytics.android.sdk.data.persistent.PersistentFirstStartApp;
import party.analytics.android.sdk.data.persistent.PersistentLoader;
import party.analytics.android.sdk.http.HttpClientConfig;
import party.analytics.android.sdk.http.HttpClientEx;
import party.analytics.android.sdk.remote.BaseRemoteManager;
import party.analytics.android.sdk.remote.RemoteManager;
import party.analytics.android.sdk.snap.TrafficManager;
import party.analytics.android.sdk.util.AppUtil;
import party.analytics.android.sdk.util.NetworkUtils;
import party.analytics.android.sdk.util.YpdLog;

abstract class BaseApi implements IDataApi {
    /* 默认配置文件模式*/
    protected static final DebugMode debugMode = DebugMode.DEBUG_ONLY;

    /* 子类的Context */
    protected final Context mContext;
    /* 全局配置*/
    protected static DataApiOption mConfigOptions;
    /*判断SDK配置是否初始化*/
    protected boolean mConfigOptionInit;

    /*检测屏幕方向*/
    protected ScreenOrientationDetector mOrientationDetector;

    /**
     * Holds the user id loaded from DataManager at the end of the constructor. It is volatile so
     * that getUserId, called on other threads, sees the latest write.
     */
    protected volatile String mUserId = null;
    protected final Object mUserIdLocker = new Object();

    /* 消息处理类，把数据加入缓存，并触发发送逻辑 */
    protected final MessageManager mMessages;
    /* 首次启动 App 的持久化标记 */
    private final PersistentFirstStartApp mFirstStartApp;

    /**
     * 远程配置管理器
     */
    protected final BaseRemoteManager mRemoteManager;

    /*布局监听*/
    protected ActivityLifecycleListener mActivityLifecycleListener;

    /* 服务器地址 */
    protected String mServerUrl;
    /**
     * Set together with mServerUrl to the same serverUrl argument during init.
     */
    protected String mServerOriginalUrl;


    //主进程自动追踪
    protected boolean mAutoTrack;

    //主进程
    protected boolean isMainProcess;

    //异步发送数据子线程 Thread
    protected TaskManager mTrackTaskManager;
    /**
     * The constructor starts this runnable on the "YPD.TQueueThread" thread before any task is
     * queued through mTrackTaskManager.
     */
    protected TaskManager.RunnableThread mTrackTaskManagerThread;

    /**
     * 缓存所有在主进程里初始化的 API 对象
     */
    protected static final Map<Context, DataApi> S_INSTANCE_MAP = new HashMap<>();

    /**
     * Each mode pairs a real-time debug flag with a local-log flag. The default log switch in
     * initDataApiOptionConfig is on unless the mode is DEBUG_OFF.
     */
    enum DebugMode {
        /**
         * 关闭 debug 模式
         */
        DEBUG_OFF(false, false),

        /**
         * 打开 debug 模式，不写入本地日志
         */
        DEBUG_ONLY(true, false),

        /**
         * 关闭 debug 模式，写入本地日志
         */
        DEBUG_OFF_LOG(false, true),

        /**
         * 打开 debug 模式，并写入本地日志
         */
        DEBUG_AND_TRACK(true, true);

        private final boolean debugRealTime;
        private final boolean writeLocalLog;

        DebugMode(boolean debugRealTime, boolean writeLocalLog) {
            this.debugRealTime = debugRealTime;
            this.writeLocalLog = writeLocalLog;
        }

        //是否调试状态
        boolean isDebugRealTime() {
            return debugRealTime;
        }

        //是否写入本地日志文件
        boolean isDebugWriteLocalLog() {
            return writeLocalLog;
        }

    }

    /**
     * Leaves the context, first-start flag, message manager and remote manager null. In that case
     * trackEventInternal drops events and getContext returns null.
     */
    BaseApi() {
        mContext = null;
        mFirstStartApp = null;
        mMessages = null;
        mRemoteManager = null;
    }

    /**
     * 创建实例
     *
     * @param context        Context
     * @param dataApiOptions 配置文件
     */
    BaseApi(Context context, DataApiOption dataApiOptions) {
        mContext = context;
        String packageName = mContext.getPackageName();

        // Env and PersistentLoader must be initialised before the "first_start" value is loaded.
        Env.init(context);
        PersistentLoader.init(context);

        mFirstStartApp = (PersistentFirstStartApp) PersistentLoader.load("first_start");

        // Stores a clone of the caller's options in the static field. The defaults written during
        // init go to this stored object.
        mConfigOptions = dataApiOptions.clone();

        // The queue thread starts here, before registerNetworkListener adds its task.
        mTrackTaskManager = TaskManager.ins();
        mTrackTaskManagerThread = new TaskManager.RunnableThread();
        new Thread(mTrackTaskManagerThread, "YPD.TQueueThread").start();

        ExceptionHandler.init();
        // Must run before MessageManager is created and before the user id is read, because it
        // calls DataManager.init.
        initDataApiOptionConfig(dataApiOptions.serverUrl, packageName);
        mMessages = MessageManager.getInstance(context, (DataApi) this);
        mRemoteManager = new RemoteManager((DataApi) this);
        // Applies any cached remote config before the network and lifecycle listeners start.
        mRemoteManager.applyFromCache();
        registerNetworkListener();
        registerLifecycleCallbacks();

        // The HTTP client is configured only once per process. Security settings passed to a later
        // instance are ignored.
        if (!HttpClientEx.hasInit()) {
            HttpClientEx.init(new HttpClientConfig()
                    .withSecurityHostnameVerifier(dataApiOptions.getHostnameVerifier())
                    .withSecurityOfSSLSocketFactory(dataApiOptions.getSSLSocketFactory())
                    .withSecurityOfTrustManager(dataApiOptions.getX509TrustManager()));
        }

        mUserId = DataManager.ins().getUserId();

        Env.setExtensionTokenOfFcm(DataManager.ins().getFcmToken());
    }

    public DataApiOption getOption() {
        return mConfigOptions;
    }

    protected void applyConfigOptions() {
    }


    public void appBecomeActive() {

    }

    /**
     * Explicit option values win. A value of zero means unset, so the manifest meta-data is used,
     * then a default. For example, flushInterval 0 with no FlushInterval meta-data key becomes
     * 10000 ms.
     */
    private void initDataApiOptionConfig(String serverUrl, String packageName) {
        final Bundle configBundle = AppUtil.getAppInfoBundle(mContext);

        //没有对DataApiOption 初始化，使用sdk默认MetaData数据进行配置默认值。
        if (mConfigOptions == null) {
            // Records whether the caller supplied options (true) or defaults were built from
            // serverUrl (false).
            mConfigOptionInit = false;
            mConfigOptions = new DataApiOption.Builder(serverUrl).build();
        } else {
            mConfigOptionInit = true;
        }

        DataManager.init(mContext);

        //初始化日志开关
        if (mConfigOptions.invokeLog) {
            enableLog(mConfigOptions.logEnabled);
        } else {
            enableLog(configBundle.getBoolean("party.analytics.android.sdk.EnableLogging", debugMode != DebugMode.DEBUG_OFF));
        }

        mServerUrl = mServerOriginalUrl = serverUrl;

        //数据发送时间间隔 默认10秒
        if (mConfigOptions.flushInterval == 0) {
            mConfigOptions.setFlushInterval(configBundle.getInt("party.analytics.android.sdk.FlushInterval", 10000));
        }
        //发送条数
        if (mConfigOptions.flushBulkSize == 0) {
            mConfigOptions.setFlushBulkSize(configBundle.getInt("party.analytics.android.sdk.FlushBulkSize", 100));
        }

        //sql缓存 默认32M
        if (mConfigOptions.maxCacheSize == 0) {
            // 32 * 1024 * 1024 = 33,554,432 bytes. The long suffix keeps the product a long.
            mConfigOptions.setMaxCacheSize(32 * 1024 * 1024L);
        }

        //配置文件获取主进程
        {
            final String configProcessName = configBundle.getString("party.analytics.android.sdk.MainProcessName");
            // The MainProcessName meta-data value goes to AppUtil.isMainProcess. It may be null
            // when the key is absent.
            isMainProcess = AppUtil.isMainProcess(mContext, configProcessName);
        }

        //配置文件获取主进程自动追踪
        {
            mAutoTrack = configBundle.getBoolean("party.analytics.android.sdk.AutoTrack", false);
            // A non-zero autoTrackEventType turns auto tracking on even when the AutoTrack
            // meta-data is false.
            if (mConfigOptions.autoTrackEventType != 0) {
                enableAutoTrack(mConfigOptions.autoTrackEventType);
                mAutoTrack = true;
            }
        }

    }

    /**
     * *1.注册网络状态监听。
     * *2.主进程中若 SDK 配置开启了流量分析功能 {@link party.analytics.android.sdk.snap.TrafficManager} ,则开启 APP 流量分析功能。
     */
    final void registerNetworkListener() {
        // Runs on the task thread. Traffic analysis starts only in the main process and only when
        // hasTrafficEnable is set.
        mTrackTaskManager.addTask(() -> {
            NetworkUtils.registerNetworkListener(mContext);
            if (isMainProcess()) {
                if (mConfigOptions.hasTrafficEnable) {
                    TrafficManager.init(mContext);
                }
            }
        });
    }

    /**
     * 注销网络状态监听
     * hasTrafficEnable 选项对注销动作无效
     */
    final void unregisterNetworkListener() {
        mTrackTaskManager.addTask(() -> NetworkUtils.unregisterNetworkListener(mContext));
    }

    /**
     * 注册SDK 监听类
     * 比如：ActivityLifecycleCallbacks
     */
    private void registerLifecycleCallbacks() {
        // registerActivityLifecycleCallbacks requires API 14 or higher. The application context is
        // cast to Application to register on it.
        if (Build.VERSION.SDK_INT >= 14 && mContext != null) {
            final Application app = (Application) mContext.getApplicationContext();
            //Activity Lifecycle Callbacks
            final ActivityLifecycleAgent agent = ActivityLifecycleAgent.create();
            app.registerActivityLifecycleCallbacks(agent);
            app.registerActivityLifecycleCallbacks(AppStateManager.ins());
            // The lifecycle and page-leave listeners are added both to the agent and to
            // ExceptionHandler, so they are notified by both sources.
            mActivityLifecycleListener = new ActivityLifecycleListener((DataApi) this, mFirstStartApp);
            agent.addListener(mActivityLifecycleListener);
            ExceptionHandler.addListener(mActivityLifecycleListener);
            //Fragment ViewScreen Callback
            Helper.addListener(new FragmentViewScreenListener());
            ActivityPageLeaveListener activityPageLeaveListener = new ActivityPageLeaveListener();
            agent.addListener(activityPageLeaveListener);
            ExceptionHandler.addListener(activityPageLeaveListener);
            Helper.addListener(new FragmentPageLeaveListener());
        }
    }

    /**
     * Only unregisters the network listener; the lifecycle callbacks stay registered.
     */
    void disable() {
        unregisterNetworkListener();
    }

    @Override
    public String getUserId() {
        // On the task thread the id is read fresh from DataManager. On other threads the cached
        // mUserId is returned, or "" when it is null.
        return AppUtil.isTaskExecuteThread() ? DataManager.ins().getUserId() : (mUserId == null ? "" : mUserId);
    }

    @Override
    public String getAppKey() {
        // Returns "" when the options are null or the app key is empty.
        String key = "";
        final DataApiOption configOptions = mConfigOptions;
        if (configOptions != null) {
            final String appKey = configOptions.getAppKey();
            if (!TextUtils.isEmpty(appKey)) {
                key = appKey;
            }
        }
        return key;
    }

    public String getServerUrl() {
        return mServerUrl;
    }


    /**
     * @param type 事件触发行为
     */
    void enableAutoTrack(int type) {
        // Accepts only values 1 to 15 and ORs them into the existing type. For example, existing 1
        // with type 4 gives 5.
        if (type <= 0 || type > 15) return;
        try {
            mAutoTrack = true;
            //与原有属性合并
            mConfigOptions.setAutoTrackEventType(type | mConfigOptions.autoTrackEventType);
        } catch (Exception e) {
            YpdLog.e(e);
        }
    }

    public Context getContext() {
        return mContext;
    }

    protected boolean isMainProcess() {
        return isMainProcess;
    }

    /**
     * 内部track事件调用
     *
     * @param eventType  事件类型
     * @param properties 事件属性
     */
    protected final void trackEventInternal(SdkConstants.EventType eventType, JSONObject properties) {
        // mMessages is null only after the no-argument constructor, so events are dropped there.
        if (mMessages == null) {
            return;
        }
        mMessages.enqueueEventMessage(eventType, properties);
    }

    /**
     * 获取配置文件
     *
     * @return DataApiOption
     */
    public DataApiOption getConfigOptions() {
        return mConfigOptions;
    }

    /**
     * 获取远程配置管理器
     *
     * @return BaseRemoteManager RemoteManager
     */
    public BaseRemoteManager getRemoteManager() {
        return mRemoteManager;
    }
}
