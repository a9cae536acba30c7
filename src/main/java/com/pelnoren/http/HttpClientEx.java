/*
 * Keeps one process-wide OkHttp-based client, built from an HttpClientConfig and handed out
 * through get(). init() must run before get() returns anything, and shutdownHttpClient() clears
 * the field and tears the client down. generateRequest turns each HttpRequest into an OkHttp
 * Request: it joins host and api, merges base headers with the request's own, and puts params in
 * the query for GET or uses the body otherwise. execute() runs that request synchronously and
 * buffers the body. enqueue() tags the call, which is how cancelRequest() finds it in the
 * dispatcher.
 */
package com.pelnoren.http;

import android.os.Looper;
import android.text.TextUtils;

import com.pelnoren.http.client.HttpClientConfig;
import com.pelnoren.http.client.handler.AsyncHttpResponseHandler;
import com.pelnoren.http.client.interfaces.HttpClient;
import com.pelnoren.http.client.interfaces.HttpResponse;
import com.pelnoren.http.httpenum.HttpCacheEnum;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.request.HttpRequest;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Dispatcher;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Use Example:
 * 1. first init: HttpClientEx.init(HttpClientConfig cfg);
 * 2. http request: HttpClientEx.get().enqueue(tag, request, handler); or HttpClientEx.get().execute(request);
 */
public class HttpClientEx {
    /**
     * Null until init(), and again after shutdownHttpClient().
     */
    private volatile static OkHttpClientEx httpClient = null;

    /**
     * Reads the volatile field without locking, so it returns null before init() or after a
     * shutdown.
     */
    public static HttpClient get() {
        return httpClient;
    }

    /**
     * Builds the client once; a second init is ignored until shutdownHttpClient().
     */
    public synchronized static void init(HttpClientConfig config) {
        if (null == httpClient) {
            httpClient = new OkHttpClientEx(config);
        }
    }

    /**
     * The field is cleared first, so get() returns null afterwards and a later init() builds a
     * new client.
     */
    public synchronized static void shutdownHttpClient() {
        // Copied to a local so the client can still be shut down after the field is cleared.
        final OkHttpClientEx client = httpClient;
        if (null != client) {
            httpClient = null;
            if (Looper.myLooper() == Looper.getMainLooper()) {
                new Thread(client::shutdown).start();//if called on UI thread, shutdown on a background thread
            } else {
                client.shutdown();
            }
        }
    }

    private static final class OkHttpClientEx implements HttpClient {
        private final OkHttpClient mClient;
        private final String mBaseUrl;
        private final HashMap<String, String> mBaseHeaders;
        private final String mUserAgent;

        private OkHttpClientEx(HttpClientConfig config) {
            mBaseUrl = config.getHost();
            // The config's headers are copied, so later changes to that map do not reach requests;
            // a missing map becomes empty.
            mBaseHeaders = config.getBaseHeaders() == null ? new HashMap<>() : new HashMap<>(config.getBaseHeaders());
            mUserAgent = config.getUserAgent();
            mClient = generateClient(config);
        }

        private OkHttpClient generateClient(HttpClientConfig config) {
            final OkHttpClient.Builder builder = new OkHttpClient.Builder();
            final Dispatcher dispatcher = new Dispatcher();
            // Caps how many enqueued calls run at once, and further calls wait in the dispatcher's
            // queue; synchronous execute() calls are not counted. OkHttp rejects a value below 1
            // with IllegalArgumentException.
            dispatcher.setMaxRequests(config.getPoolSize());
            builder.dispatcher(dispatcher);
            builder.connectTimeout(config.getConnectTimeout(), TimeUnit.MILLISECONDS);
            builder.readTimeout(config.getReadTimeout(), TimeUnit.MILLISECONDS);
            builder.writeTimeout(config.getWriteTimeout(), TimeUnit.MILLISECONDS);
            builder.followSslRedirects(true);
            builder.followRedirects(true);
            if (config.getDns() != null) {
                builder.dns(config.getDns());
            }
            if (config.getHostnameVerifier() != null) {
                builder.hostnameVerifier(config.getHostnameVerifier());
            }
            // OkHttp needs the factory and the trust manager together.
            if (config.getSslSocketFactory() != null && config.getTrustManager() != null) {
                builder.sslSocketFactory(config.getSslSocketFactory(), config.getTrustManager());
            }
            if (config.getProxy() != null) {
                builder.proxy(config.getProxy());
            }
            if (config.getInterceptor() != null) {
                // Added as an application interceptor, so it sees each call once and does not see
                // the redirect hops that OkHttp follows itself.
                builder.addInterceptor(config.getInterceptor());
            }
            return builder.build();
        }

        @Override
        public HttpResponse execute(HttpRequest request) throws IOException {
            // The response closes when the block ends, so the body is read fully into a byte array
            // first, and the returned HttpResponse holds only the status code and those bytes.
            // Network failures surface as IOException, while HTTP error statuses return normally.
            try (Response response = mClient.newCall(generateRequest(request, null)).execute()) {
                final int statusCode = response.code();
                final ResponseBody body = response.body();
                final byte[] bytes = body == null ? new byte[0] : body.bytes();
                return new HttpResponse() {
                    @Override
                    public int getStatusCode() {
                        return statusCode;
                    }

                    @Override
                    public byte[] getResponseBody() {
                        return bytes;
                    }
                };
            }
        }

        @Override
        public <T> void enqueue(String tag, HttpRequest request, AsyncHttpResponseHandler<T> handler) {
            // The call carries the tag so cancelRequest(tag) can match it. The handler serves as
            // the OkHttp callback, and its start message is sent before enqueueing so it comes
            // before any result.
            final Call call = mClient.newCall(generateRequest(request, tag));
            handler.sendStartMessage();
            call.enqueue(handler);
        }

        @Override
        public void cancelRequest(String tag) {
            if (TextUtils.isEmpty(tag)) {
                return;
            }
            final Dispatcher dispatcher = mClient.dispatcher();
            // Both queued and running calls are scanned. Calls made through execute() carry no tag
            // and are never matched.
            for (Call call : dispatcher.queuedCalls()) {
                if (tag.equals(call.request().tag())) {
                    call.cancel();
                }
            }
            for (Call call : dispatcher.runningCalls()) {
                if (tag.equals(call.request().tag())) {
                    call.cancel();
                }
            }
        }

        @Override
        public Map<String, String> commonHeaders() {
            // Returns a copy, so callers can edit it without changing the headers added to
            // requests.
            return new HashMap<>(mBaseHeaders);
        }

        @Override
        public String baseUrl() {
            return mBaseUrl;
        }

        /**
         * URL = host (the base url when the request has none) + api. GET params go into the query
         * string, the others into the request's body. Base headers and User-Agent come first
         * unless hidden, so a request header of the same name wins.
         */
        private Request generateRequest(HttpRequest request, String tag) {
            final String host = TextUtils.isEmpty(request.getHost()) ? mBaseUrl : request.getHost();
            // A null host or api counts as empty, and no separator is inserted. Example: host "a"
            // and api "/b" give "a/b", so the slash must come from one of the parts.
            final String url = (host == null ? "" : host) + (request.getApi() == null ? "" : request.getApi());
            final Request.Builder builder = new Request.Builder();
            if (!request.hideCommonHeaders()) {
                for (Map.Entry<String, String> entry : mBaseHeaders.entrySet()) {
                    setHeader(builder, entry.getKey(), entry.getValue());
                }
                setHeader(builder, "User-Agent", mUserAgent);
            }
            for (Map.Entry<String, String> entry : request.getHeaders().entrySet()) {
                setHeader(builder, entry.getKey(), entry.getValue());
            }
            if (request.getMethod() == HttpMethodEnum.GET) {
                // HttpUrl.get throws IllegalArgumentException if url is not a well-formed http or
                // https URL. The params are appended after any query the api already holds.
                final HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
                for (Map.Entry<String, String> entry : request.getParams().entrySet()) {
                    urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
                }
                builder.url(urlBuilder.build()).get();
            } else {
                // The method name comes from the enum, and the request's body is passed as given.
                builder.url(url).method(request.getMethod().getName(), request.getBody());
            }
            if (request.getCacheMode() == HttpCacheEnum.DISABLE) {
                // FORCE_NETWORK makes this request skip any cached response.
                builder.cacheControl(CacheControl.FORCE_NETWORK);
            }
            if (tag != null) {
                builder.tag(tag);
            }
            return builder.build();
        }

        /**
         * An empty name, a null value or a value OkHttp refuses (e.g. non-ASCII) is skipped.
         */
        private static void setHeader(Request.Builder builder, String name, String value) {
            if (TextUtils.isEmpty(name) || value == null) {
                return;
            }
            try {
                // header() replaces an earlier value of the same name, which is how later calls
                // override base headers and User-Agent.
                builder.header(name, value);
            } catch (IllegalArgumentException ignore) {
            }
        }

        /**
         * Cancels queued and running calls, then closes pooled connections and the cache.
         */
        private void shutdown() {
            // Enqueued calls that are cancelled here report failure to their handlers.
            mClient.dispatcher().cancelAll();
            mClient.connectionPool().evictAll();
            final Cache cache = mClient.cache();
            if (null != cache) {
                try {
                    cache.close();
                } catch (Exception ignore) {
                }
            }
        }
    }
}
