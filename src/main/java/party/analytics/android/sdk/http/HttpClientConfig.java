/*
 * Collects the settings HttpClientEx uses to build its single OkHttp client. Each setter has a
 * with form that returns this, for chaining. HttpClientEx reads the protected fields directly,
 * once, when init builds the client, so changes made afterward do not reach that client.
 */
package party.analytics.android.sdk.http;

import java.util.HashMap;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

public class HttpClientConfig {

    /**
     * Prefix for every request that has no host of its own; the request's api path is appended
     * directly, with no separator added.
     */
    protected String baseUrl;
    /**
     * Milliseconds, since HttpClientEx passes all three timeouts with TimeUnit.MILLISECONDS, so
     * 3000 means three seconds.
     */
    protected long connectTimeout = 3000L;
    protected long readTimeout = 3000L;
    protected long writeTimeout = 3000L;
    /**
     * Copied into a name/value array when the client is built, dropping entries with empty names;
     * these headers are placed before each request's own.
     */
    protected HashMap<String, String> baseHeaders;
    protected boolean autoExtHeaderOfSendTime = true;

    /**
     * Applied only together with sslSocketFactory; if either one is null, neither is set and
     * OkHttp's defaults stay in force.
     */
    protected X509TrustManager trustManager;
    protected SSLSocketFactory sslSocketFactory;
    /**
     * Applied on its own whenever it is non-null.
     */
    protected HostnameVerifier hostnameVerifier;

    public void setSecurityOfTrustManager(X509TrustManager trustManager) {
        this.trustManager = trustManager;
    }

    public HttpClientConfig withSecurityOfTrustManager(X509TrustManager trustManager) {
        setSecurityOfTrustManager(trustManager);
        return this;
    }

    public void setHost(String host) {
        this.baseUrl = host;
    }

    public HttpClientConfig withHost(String host) {
        setHost(host);
        return this;
    }


    public void setConnectTimeout(long connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public HttpClientConfig withConnectTimeout(long connectTimeout) {
        setConnectTimeout(connectTimeout);
        return this;
    }

    public void setReadTimeout(long readTimeout) {
        this.readTimeout = readTimeout;
    }

    public HttpClientConfig withReadTimeout(long readTimeout) {
        setReadTimeout(readTimeout);
        return this;
    }

    public void setWriteTimeout(long writeTimeout) {
        this.writeTimeout = writeTimeout;
    }

    public HttpClientConfig withWriteTimeout(long writeTimeout) {
        setWriteTimeout(writeTimeout);
        return this;
    }

    public void setBaseHeaders(HashMap<String, String> headers) {
        this.baseHeaders = headers;
    }

    public HttpClientConfig withBaseHeaders(HashMap<String, String> headers) {
        setBaseHeaders(headers);
        return this;
    }

    public HashMap<String, String> getBaseHeaders() {
        return baseHeaders;
    }

    public void setAutoExtHeaderOfSendTime(boolean auto) {
        this.autoExtHeaderOfSendTime = auto;
    }

    public HttpClientConfig withAutoExtHeaderOfSendTime(boolean auto) {
        setAutoExtHeaderOfSendTime(auto);
        return this;
    }

    public void setSecurityOfSSLSocketFactory(SSLSocketFactory sslSocketFactory) {
        this.sslSocketFactory = sslSocketFactory;
    }

    public HttpClientConfig withSecurityOfSSLSocketFactory(SSLSocketFactory sslSocketFactory) {
        setSecurityOfSSLSocketFactory(sslSocketFactory);
        return this;
    }

    public void setSecurityOfHostnameVerifier(HostnameVerifier hostnameVerifier) {
        this.hostnameVerifier = hostnameVerifier;
    }

    public HttpClientConfig withSecurityHostnameVerifier(HostnameVerifier hostnameVerifier) {
        setSecurityOfHostnameVerifier(hostnameVerifier);
        return this;
    }
}
