/*
 * Holds the package-private option fields that BaseApi reads and fills in. A numeric field left at
 * zero means unset and is replaced from manifest meta-data or a default.
 */
package party.analytics.android.sdk;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

abstract class BaseApiOption {

    /**
     * Milliseconds between flushes. When it is 0, BaseApi uses the FlushInterval meta-data, or
     * 10000 if that is absent.
     */
    int flushInterval;

    //批量发送的事件条数
    int flushBulkSize;

    //最大缓存大小
    long maxCacheSize;

    protected X509TrustManager mX509TrustManager;
    protected SSLSocketFactory mSSLSocketFactory;
    protected HostnameVerifier mHostnameVerifier;

    //服务器地址
    String serverUrl;

    //是否禁用SDK
    boolean isDisableSDK = false;

    //是否子进程请求上报
    boolean isSubProcessFlushData = false;

    //最小请求数据时间
    int mMinRequestInterval = 10;

    //最大请求数据时间
    int mMaxRequestInterval = 24 * 60;

    //是否禁用随机时间请求远程配置
    public boolean mDisableRandomTimeRequestRemoteConfig = false;

    //是否启用流量采集分析
    public boolean hasTrafficEnable = false;

    //全埋点类型
    int autoTrackEventType;

    //是否开启SDK日志
    boolean logEnabled = false;
}
