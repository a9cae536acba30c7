/*
 * Holds SDK configuration, and because both constructors are private it is created through
 * DataApiOption.Builder. The builder collects the server URL, app key, auto-track mask,
 * remote-config request intervals, traffic flag and optional TLS objects. build() then checks the
 * URL and copies these values onto a new option. Setters clamp values to floors or ceilings, and
 * clone() returns a shallow copy made by Object.clone.
 */
package party.analytics.android.sdk;

import android.webkit.URLUtil;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import party.analytics.android.sdk.util.YpdLog;

public final class DataApiOption extends BaseApiOption implements Cloneable {

    public boolean invokeLog = false;
    private String appKey;

    private DataApiOption() {

    }

    /**
     * Both intervals go through the clamping setters, so non-positive values are skipped and large
     * ones are capped.
     */
    private DataApiOption(int minRequestInterval, int maxRequestInterval) {
        this();
        setMinRequestInterval(minRequestInterval);
        setMaxRequestInterval(maxRequestInterval);
    }

    public DataApiOption setAutoTrackEventType(int autoTrackEventType) {
        this.autoTrackEventType = autoTrackEventType;
        return this;
    }

    public String getAppKey() {
        return appKey;
    }

    public int getFlushBulkSize() {
        return flushBulkSize;
    }

    final void setFlushInterval(int flushInterval) {
        // Floor of 5000: 2000 becomes 5000, and 8000 stays as it is.
        this.flushInterval = Math.max(5000, flushInterval);
    }

    final void setFlushBulkSize(int flushBulkSize) {
        // Floor of 50: 20 becomes 50.
        this.flushBulkSize = Math.max(50, flushBulkSize);
    }

    /**
     * For example, an 8 MB request (8388608) is raised to 16777216 bytes.
     */
    final void setMaxCacheSize(long maxCacheSize) {
        //最小不能低于 16MB
        this.maxCacheSize = Math.max(16 * 1024 * 1024, maxCacheSize);
    }

    public void disableSDK(boolean disable) {
        isDisableSDK = disable;
    }

    public boolean isMultiProcessFlush() {
        return isSubProcessFlushData;
    }

    final X509TrustManager getX509TrustManager() {
        return mX509TrustManager;
    }

    final SSLSocketFactory getSSLSocketFactory() {
        return mSSLSocketFactory;
    }

    final HostnameVerifier getHostnameVerifier() {
        return mHostnameVerifier;
    }

    public DataApiOption setMinRequestInterval(int minRequestInterval) {
        // Non-positive values are ignored and keep the previous value; larger ones are capped at
        // 10080, so 20000 becomes 10080.
        if (minRequestInterval > 0) {
            mMinRequestInterval = Math.min(minRequestInterval, 10080);
        }
        return this;
    }

    public int getMinRequestInterval() {
        return mMinRequestInterval;
    }

    public DataApiOption setMaxRequestInterval(int maxRequestInterval) {
        if (maxRequestInterval > 0) {
            mMaxRequestInterval = Math.min(maxRequestInterval, 10080);
        }
        return this;
    }

    public int getMaxRequestInterval() {
        return mMaxRequestInterval;
    }

    /**
     * A one-way switch, since nothing here sets it back to false.
     */
    public DataApiOption disableRandomTimeRequestRemoteConfig() {
        mDisableRandomTimeRequestRemoteConfig = true;
        return this;
    }

    public boolean hasDisableRandomTimeRequestRemoteConfig() {
        return mDisableRandomTimeRequestRemoteConfig;
    }

    @Override
    protected DataApiOption clone() {
        DataApiOption clone;

        try {
            clone = (DataApiOption) super.clone();
        } catch (CloneNotSupportedException e) {
            YpdLog.e(e);
            // If cloning fails, the same instance is returned, so the caller shares state with the
            // original.
            clone = this;
        }

        return clone;
    }

    /**
     * DataApiOption.Builder
     */
    public static class Builder {

        private X509TrustManager mX509TrustManager;
        private SSLSocketFactory mSSLSocketFactory;
        private HostnameVerifier mHostnameVerifier;

        private final String serverUrl;
        private String appKey;
        private int remoteRequestMinInterval;
        private int remoteRequestMaxInterval;
        private int autoTrackEventType;
        private boolean mTrafficEnable = false;

        /**
         * Default builder: preset server URL, remote intervals of 30 and 60, and mask 127, which
         * sets all seven DataApiOptionAutoTrackType bits (1 through 64).
         */
        public Builder() {
            serverUrl = getDefaultUrl();
            remoteRequestMinInterval = getRemoteRequestMinInterval();
            remoteRequestMaxInterval = getRemoteRequestMaxInterval();
            setAutoTrackEventType(127);
        }

        /**
         * Leaves both intervals and the mask at 0; build() then skips the zero intervals, keeping
         * the option's existing interval values, and sets the mask to 0, so no auto events are
         * tracked.
         */
        protected Builder(String serverUrl) {
            this.serverUrl = serverUrl;
        }

        public Builder withAutoTrackEventType(int autoTrackEventType) {
            setAutoTrackEventType(autoTrackEventType);
            return this;
        }
        private void setAutoTrackEventType(int autoTrackEventType) {
            this.autoTrackEventType = autoTrackEventType;
        }

        public Builder withHttpConfig(X509TrustManager x509TrustManager) {
            mX509TrustManager = x509TrustManager;
            return this;
        }

        public Builder withHttpConfig(SSLSocketFactory socketFactory) {
            mSSLSocketFactory = socketFactory;
            return this;
        }

        public Builder withHttpConfig(HostnameVerifier hostnameVerifier) {
            mHostnameVerifier = hostnameVerifier;
            return this;
        }

        public Builder withAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder withTraffic(boolean setTraffic) {
            mTrafficEnable = setTraffic;
            return this;
        }

        /**
         * build DataApiOption
         *
         * @return build DataApiOption
         */
        public DataApiOption build() {
            // Throws RuntimeException for any value, null included, that URLUtil.isNetworkUrl does
            // not accept as an http or https URL.
            if (!URLUtil.isNetworkUrl(serverUrl)) {
                throw new RuntimeException("error,mail to dev@example.com");
            }
            // The intervals pass through the clamping setters; everything else is copied as given,
            // and the TLS objects stay null unless a withHttpConfig call set them.
            DataApiOption builder = new DataApiOption(remoteRequestMinInterval, remoteRequestMaxInterval);
            builder.appKey = appKey;
            builder.serverUrl = serverUrl;
            builder.setAutoTrackEventType(autoTrackEventType);
            builder.mX509TrustManager = mX509TrustManager;
            builder.mSSLSocketFactory = mSSLSocketFactory;
            builder.mHostnameVerifier = mHostnameVerifier;
            builder.hasTrafficEnable = mTrafficEnable;
            return builder;
        }

        private String getDefaultUrl() {
            // The default URL comes from an app-level config lookup that is given a fixed https
            // host.
            return com.pelnoren.audiobook.app.config.AppConfig.host("https://analytics.example");
        }

        private int getRemoteRequestMaxInterval() {
            return 60;
        }

        private int getRemoteRequestMinInterval() {
            return 30;
        }
    }
}
