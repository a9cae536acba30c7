package party.analytics.android.sdk.data;

import android.net.Uri;

/**
 * DataUri 用来在跨进程传输数据
 * 该类是[静态]，单例使用
 */
class DataUri {
    /**
     * The first caller fixes the package name. Later getInstance calls return this instance
     * whatever package name they pass.
     */
    static DataUri ins;

    /**
     * 获取 DataUri 实例
     *
     * @param packageName 包名
     * @return DataUri 实例
     */
    public static DataUri getInstance(String packageName) {
        if (ins == null) {
            ins = new DataUri(packageName);
        }
        return ins;
    }

    // 下面是 跨进程传输数据，操作Uri、用来区分不同的操作请求
    private final Uri activityStartCountUri;
    private final Uri appStartTimeUri;
    private final Uri appEndDataUri;
    private final Uri sessionTimeUri;
    private final Uri subProcessFlushState;
    private final Uri userIdUri;
    private final Uri eventUri;
    private final Uri remoteConfigUri;
    private final Uri fcmTokenUri;

    /**
     * 构造方法
     *
     * @param packageName 包名
     */
    public DataUri(String packageName) {
        // The authority comes from the package name, so every URI below points at that package's
        // provider.
        String authority = DataContentProviderHelper.generateAuthority(packageName);

        if (!authority.endsWith("/")) {
            authority = authority + "/";
        }

        // The path segment after the authority is the table name that PersistentDataOperation
        // switches on after stripping the leading "/". Renaming a segment here needs the same name
        // in that switch.
        activityStartCountUri = Uri.parse("content://" + authority + "activity_start_count");
        appStartTimeUri = Uri.parse("content://" + authority + "app_start_time");
        appEndDataUri = Uri.parse("content://" + authority + "app_end_data");
        sessionTimeUri = Uri.parse("content://" + authority + "session_interval_time");
        subProcessFlushState = Uri.parse("content://" + authority + "sub_process_flush_data");
        // Events are handled by EventDataOperation and are not among PersistentDataOperation's
        // table names.
        eventUri = Uri.parse("content://" + authority + "events");
        userIdUri = Uri.parse("content://" + authority + "user_id");
        remoteConfigUri = Uri.parse("content://" + authority + "remote_config");
        fcmTokenUri = Uri.parse("content://" + authority + "token_fcm");
    }

    /*****************************************************************************
     *                                                            Getter Methods                                                        //
     *****************************************************************************/

    /**
     * Activity 启动数量 Uri 获取
     *
     * @return Activity 启动数量 Uri
     */
    public Uri getActivityStartCountUri() {
        return activityStartCountUri;
    }

    /**
     * app start time Uri 获取
     *
     * @return app start time Uri
     */
    public Uri getAppStartTimeUri() {
        return appStartTimeUri;
    }

    /**
     * app end data Uri 获取
     *
     * @return app end data Uri
     */
    public Uri getAppEndDataUri() {
        return appEndDataUri;
    }

    /**
     * session time Uri 获取
     *
     * @return session time Uri
     */
    public Uri getSessionTimeUri() {
        return sessionTimeUri;
    }

    /**
     * sub process flush data state Uri 获取
     *
     * @return sub process flush data state Uri
     */
    public Uri getSubProcessFlushState() {
        return subProcessFlushState;
    }

    /**
     * event 数据 Uri 获取
     *
     * @return event 数据 Uri
     */
    public Uri getEventUri() {
        return eventUri;
    }

    /**
     * 获取 用户 id Uri
     *
     * @return 用户 id Uri
     */
    public Uri getUserIdUri() {
        return userIdUri;
    }

    /**
     * 获取 远程配置信息 Uri
     *
     * @return 远程配置信息 Uri
     */
    public Uri getRemoteConfigUri() {
        return remoteConfigUri;
    }

    public Uri getFcmTokenUri() {
        return fcmTokenUri;
    }
}
