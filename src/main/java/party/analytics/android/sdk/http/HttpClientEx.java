/*
 * Holds one process-wide HTTP client built from an HttpClientConfig and turns HttpRequest objects
 * into OkHttp calls. init builds the client once, get returns it or throws if no client exists,
 * and shutdown drops it and cancels its work. HttpClient merges the configured base headers with
 * each request's headers. It builds either a GET URL with query parameters or a POST with a JSON
 * body, then runs the call synchronously or enqueues it with the request's own callback. Requests
 * are always forced to the network, past the HTTP cache.
 */
package party.analytics.android.sdk.http;

import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.ConnectionPool;
import okhttp3.Dispatcher;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

import party.analytics.android.sdk.ThreadManager;
import party.analytics.android.sdk.util.YpdLog;

/**
 * Use Example:
 * 1. first init: HttpClientEx.init(HttpClientConfig cfg);
 * 2. http request: HttpClientEx.get().enqueue(request); or HttpClientEx.get().execute(request);
 */
public class HttpClientEx {
    /**
     * Null until init succeeds and again after shutdown; volatile so other threads see each
     * change.
     */
    private volatile static HttpClient httpClient = null;

    public synchronized static HttpClient get() {
        if (null == httpClient) {
            throw new IllegalStateException("The static method init(HttpClientConfig config) should be called before calling get()");
        }
        return httpClient;
    }

    /**
     * Does nothing while a client exists, so a second config is ignored until shutdown. A failure
     * while building is logged and leaves the field null, so get then throws.
     */
    public static void init(HttpClientConfig config) {
        if (null == httpClient) {
            try {
                if (null == httpClient) {
                    httpClient = HttpClient.generate(config);
                }
            } catch (Throwable e) {
                YpdLog.e(e);
            }
        }
    }

    public static boolean hasInit() {
        return null != httpClient;
    }

    public static void shutdown() {
        final HttpClient client = httpClient;
        if (null != client) {
            // Cleared before the client is shut down, so get throws from here on and a later init
            // can build a new client.
            httpClient = null;
            if (Looper.myLooper() == Looper.getMainLooper()) {
                ThreadManager.singlePool().execute(client::shutdown);//if called on UI thread, shutdown on a background thread
            } else {
                client.shutdown();
            }
        }
    }

    static class HttpClient {
        private final OkHttpClient mClient;
        private final String mBaseUrl;
        private final String[] mBaseHeaders;

        private HttpClient(HttpClientConfig config) {
            mBaseHeaders = generateStringArrayHeaders(config.baseHeaders);
            mClient = generateClient(config);
            mBaseUrl = config.baseUrl;
        }

        public static HttpClient generate(HttpClientConfig config) {
            return new HttpClient(config);
        }

        private String[] generateStringArrayHeaders(HashMap<String, String> pureHeaders) {
            final String[] baseHeaders;
            if (null != pureHeaders) {
                // Two slots per entry. Example: {"A":"1", "":"x"} gives a length-4 array
                // ["A","1",null,null], because the empty key is skipped and its slots stay null;
                // generateBaseHeaders later drops null pairs.
                baseHeaders = new String[pureHeaders.size() << 1];
                final Set<Map.Entry<String, String>> entrySet = pureHeaders.entrySet();
                int index = 0;
                for (final Map.Entry<String, String> entry : entrySet) {
                    final String key = entry.getKey();
                    if (TextUtils.isEmpty(key)) {
                        continue;
                    }
                    final String valueStr = entry.getValue();
                    baseHeaders[index] = key;
                    baseHeaders[index + 1] = valueStr;
                    index += 2;
                }
            } else {
                baseHeaders = null;
            }
            return baseHeaders;
        }

        private OkHttpClient generateClient(HttpClientConfig config) {
            final OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // Each client gets its own dispatcher, so shutdown's cancelAll reaches only this
            // client's calls.
            builder.dispatcher(new Dispatcher());   // Thread pool for Async Callback task Url Request
            builder.connectTimeout(config.connectTimeout, TimeUnit.MILLISECONDS);
            builder.readTimeout(config.readTimeout, TimeUnit.MILLISECONDS);
            builder.writeTimeout(config.writeTimeout, TimeUnit.MILLISECONDS);
            builder.followSslRedirects(true);
            builder.followRedirects(true);
            if (config.hostnameVerifier != null) {
                builder.hostnameVerifier(config.hostnameVerifier);
            }
            if (config.sslSocketFactory != null && config.trustManager != null) {
                builder.sslSocketFactory(config.sslSocketFactory, config.trustManager);
            }
            return builder.build();
        }

        public void enqueue(HttpRequest request) {
            final Call call = generateRequestCall(mClient, mBaseUrl, request);
            // Results go to the request's own callback rather than being returned.
            call.enqueue(request.getResponse());
        }

        public Response execute(HttpRequest request) throws IOException {
            final Call call = generateRequestCall(mClient, mBaseUrl, request);
            // Blocks the calling thread; the caller receives the open Response and is responsible
            // for closing it.
            return call.execute();
        }

        private Call generateRequestCall(OkHttpClient client, String baseUrl, HttpRequest request) {
            final Call call;
            // Base headers come first and request headers are appended with addAll, so a name
            // present in both is sent twice rather than replaced.
            final Headers headers = generateBaseHeaders().newBuilder().addAll(generateOkHttpHeaders(request.getHeaders())).build();
            // Method names are compared exactly, so anything other than "POST" or "GET", lowercase
            // included, yields a null call.
            if (TextUtils.equals(request.getMethod(), "POST")) {
                // POST parameters travel in the JSON body, so the URL is built without them.
                final String url = generateOkHttpUrl(request, baseUrl, false);
                final RequestBody body = generateJsonRequestBody(request);
                call = client.newCall(new Request.Builder()
                        .url(url)
                        .method("POST", body)
                        .headers(headers)
                        .tag(request)
                        .cacheControl(CacheControl.FORCE_NETWORK)
                        .build());
            } else if (TextUtils.equals(request.getMethod(), "GET")) {
                final String url = generateOkHttpUrl(request, baseUrl, true);
                call = client.newCall(new Request.Builder()
                        .url(url)
                        .headers(headers)
                        .tag(request)
                        .cacheControl(CacheControl.FORCE_NETWORK)
                        .build());
            } else {
                call = null;
            }
            return call;
        }

        private String generateOkHttpUrl(HttpRequest request, String baseUrl, boolean withParams) {
            final String host = request.getHost();
            final String api = request.getApi();
            // A host on the request replaces the base URL entirely.
            final StringBuilder url = new StringBuilder(!TextUtils.isEmpty(host) ? host : baseUrl);
            if (!TextUtils.isEmpty(api)) {
                url.append(api);
            }
            if (withParams) {
                boolean hasParams = false; //是否已添加问号
                boolean hasAND = false;
                final HashMap<String, String> paramsMap = request.getParamsMap();
                String params = request.getParams();
                if (params != null && !TextUtils.isEmpty(params)) {
                    if (params.startsWith("?")) {
                        params = params.substring(1);
                    }
                    if (params.endsWith("&")) {  //如果包含 AND "&" 符号先去掉
                        params = params.substring(0, params.length() - 1);
                    }
                    if (!TextUtils.isEmpty(params)) {
                        hasParams = true;
                        // hasAND means the next pair needs a leading &, which holds as soon as
                        // anything follows the ?.
                        hasAND = true;
                        url.append("?");
                        url.append(params);
                    }
                }
                if (null != paramsMap && paramsMap.size() > 0) {
                    final Set<Map.Entry<String, String>> entrySet = paramsMap.entrySet();
                    for (final Map.Entry<String, String> entry : entrySet) {
                        if (entry == null) {
                            continue;
                        }
                        final String key = entry.getKey();
                        if (TextUtils.isEmpty(key)) {
                            continue;
                        }
                        final String value = entry.getValue();
                        if (!hasParams) {
                            hasParams = true;
                            url.append("?");
                        }
                        if (hasAND) {
                            url.append("&");
                        }
                        url.append(key).append("=").append(value == null ? "" : Uri.encode(value.trim()));
                        if (!hasAND) {
                            hasAND = true;
                        }
                    }
                }
            }
            return url.toString();
        }

        private Headers generateOkHttpHeaders(HashMap<String, String> headers) {
            // A null map gives empty headers, so addAll in generateRequestCall always has a value.
            return null != headers ? Headers.of(headers) : new Headers.Builder().build();
        }

        private Headers generateBaseHeaders() {
            final Headers.Builder builder = new Headers.Builder();
            if (null != mBaseHeaders) {
                for (int i = 0; i + 1 < mBaseHeaders.length; i += 2) {
                    if (null != mBaseHeaders[i] && null != mBaseHeaders[i + 1]) {
                        builder.add(mBaseHeaders[i], mBaseHeaders[i + 1]);
                    }
                }
            }
            return builder.build();
        }

        private RequestBody generateJsonRequestBody(HttpRequest request) {
            final HashMap<String, String> params = request.getParamsMap();
            final byte[] jsonPayload;
            // A non-empty map takes precedence and is sent as a JSON object of string values, with
            // the params string ignored. Otherwise the params string is sent verbatim as the body,
            // unlike GET, which uses both.
            if (null != params && params.size() > 0) {
                JSONObject jsonObject = new JSONObject(params);
                jsonPayload = jsonObject.toString().getBytes();
            } else {
                jsonPayload = request.getParams().getBytes();
            }
            return RequestBody.create(jsonPayload, MediaType.parse("application/json"));
        }

        public void shutdown() {
            shutdown(mClient);
        }

        private void shutdown(OkHttpClient client) {
            // Cancels this client's queued and running calls; enqueued calls then reach their
            // callback's onFailure.
            Dispatcher dispatcher = client.dispatcher();
            if (dispatcher != null) {
                dispatcher.cancelAll();
            }
            ConnectionPool connectionPool = client.connectionPool();
            if (connectionPool != null) {
                // Closes idle pooled connections; connections still in use are left to their
                // calls.
                connectionPool.evictAll();
            }
            Cache cache = client.cache();
            // generateClient sets no cache, so client.cache() is null for clients built here;
            // close errors are ignored because the client is being discarded.
            if (null != cache) {
                try {
                    cache.close();
                } catch (Exception ignore) {
                }
            }
        }
    }
}
