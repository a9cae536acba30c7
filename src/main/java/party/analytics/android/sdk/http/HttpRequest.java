/*
 * Wraps one HTTP call: Builder collects the host, api path, method (POST unless changed), a body
 * given either as a string or as a map, headers and two listeners, and build() copies them into
 * final fields. The request is then handed to HttpClientEx.get() in one of three ways: enqueue,
 * execute for a plain success flag, or executeSync, which parses the body into an HttpResult.
 * ResponseHandler, wrapped in an HttpAsyncResponse at construction, turns start, parse, failure
 * and finish signals into Message objects. Because it has no Handler, each message reaches
 * handleMessage at once on the sending thread, which then calls the listeners.
 */
package party.analytics.android.sdk.http;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import party.analytics.android.sdk.util.AppUtil;

public final class HttpRequest {
    private final String api;
    private final String params;
    private final HashMap<String, String> paramMap;
    private final HashMap<String, String> headers;

    /**
     * 常用Header是否隐藏
     */
    private final boolean hideCommonHeaders;

    private final String method;

    private final String host;


    /**
     * 请求结果 监听器
     */
    protected IHttpRequestSuccessListener httpRequestSuccessListener;
    protected IHttpRequestFailedListener httpRequestFailedListener;

    private final HttpAsyncResponse response;


    /**
     * The maps are taken by reference, not copied, so adding headers through the same Builder
     * after build() also changes this request's headers.
     */
    HttpRequest(final Builder builder) {
        this.api = builder.api;
        this.params = builder.params;
        this.paramMap = builder.paramMap;
        this.headers = builder.headers;
        this.host = builder.host;
        this.hideCommonHeaders = builder.hideCommonHeaders;
        this.method = builder.method;
        this.httpRequestFailedListener = builder.httpRequestFailedListener;
        this.httpRequestSuccessListener = builder.httpRequestSuccessListener;

        // The listeners are bound here, so listener setters called on the Builder after build() do
        // not reach this request.
        this.response = new HttpAsyncResponse(new ResponseHandler(null, httpRequestSuccessListener, httpRequestFailedListener));
    }


    public String getHost() {
        return host;
    }

    public String getApi() {
        return api;
    }

    /**
     * Returns an empty string rather than null when no string body was set, for example when only
     * a map body was given.
     */
    public String getParams() {
        return params == null ? "" : params;
    }

    public HashMap<String, String> getParamsMap() {
        return paramMap;
    }

    public HashMap<String, String> getHeaders() {
        return headers;
    }

    /**
     * True when at least one of host and api is set; only a request with both null is rejected.
     */
    public boolean assertAvailable() {
        return (host != null || api != null);
    }

    public boolean hideCommonHeaders() {
        return hideCommonHeaders;
    }

    public String getMethod() {
        return method;
    }


    public HttpAsyncResponse getResponse() {
        return response;
    }

    public void enqueue() {
        HttpClientEx.get().enqueue(this);
    }

    /**
     * Returns true only for a 2xx OkHttp response. Any exception, including one thrown by the
     * client, gives false, and the finally block closes the response on both paths.
     */
    public boolean execute() {
        Response response = null;
        try {
            response = HttpClientEx.get().execute(this);
            return response.isSuccessful();
        } catch (final Exception e) {
            return false;
        } finally {
            AppUtil.closeSafely(response);
        }
    }

    /**
     * Returns null in each case where no parsed result exists: a non-2xx status, a null body, a
     * body that is not a JSON object, or any other Throwable, which is caught and dropped. The
     * body is closed right after it is read, and the response is closed before returning.
     */
    public HttpResult executeSync() {
        Response response = null;
        HttpResult result = null;
        try {
            response = HttpClientEx.get().execute(this);
            if (response.isSuccessful()) {
                ResponseBody body = response.body();
                if (body != null) {
                    result = ResponseHandler.processData(body.bytes(), response.code());
                    AppUtil.closeSafely(body);
                }
            }
        } catch (final Throwable e) {

        }

        AppUtil.closeSafely(response);
        return result;
    }

    public interface IHttpRequestSuccessListener {
        void onResponseSuccess(JSONObject response);
    }

    public interface IHttpRequestFailedListener {
        void onError(int responseCode, String errorMsg);
    }

    /**
     * String constants for the two supported verbs; Def is kept only in source, so it is a
     * compile-time marker with no runtime effect.
     */
    public @interface Method {
        String GET = "GET";
        String POST = "POST";

        @Retention(RetentionPolicy.SOURCE)
        @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER})
        @interface Def {
        }
    }


    /**
     * Bridges transport callbacks to the listeners. Each send method builds a Message whose obj is
     * either null (start, finish) or a three-element Object[] that handleMessage unpacks by
     * position.
     */
    static class ResponseHandler implements ResponseHandlerInterface {
        protected static final int MESSAGE_SUCCESS = 0;
        protected static final int MESSAGE_FAILURE = 1;
        protected static final int MESSAGE_START = 2;
        protected static final int MESSAGE_FINISH = 3;

        private final Handler handler;
        private final IHttpRequestSuccessListener successListener;
        private final IHttpRequestFailedListener failedListener;
        /**
         * Matches the size of the Object[] payloads built in sendParserMessage and
         * sendFailureMessage.
         */
        private final int paramValidLength = 3;

        public ResponseHandler(final Looper looper, IHttpRequestSuccessListener successListener,
                               IHttpRequestFailedListener failedListener) {
            super();

            final Looper looperUse = (looper == null) ? Looper.myLooper() : looper;
            // No handler: messages are handled on the calling thread
            handler = null;
            this.successListener = successListener;
            this.failedListener = failedListener;

        }

        /**
         * Decodes the bytes with the platform default charset and requires a JSON object. Anything
         * else throws, which sendParserMessage turns into a failure message.
         */
        static HttpResult processData(byte[] responseBody, int statusCode) throws Throwable {
            return processData(new JSONObject(new String(responseBody, Charset.defaultCharset())));
        }

        /**
         * Reads the four fields with opt* getters, so missing keys become 0, "", 0 and null
         * instead of throwing. For example, {"errno":0} gives errNo 0, errMsg "", serTime 0 and
         * data null.
         */
        static HttpResult processData(JSONObject resultJO) {
            HttpResult httpResult = new HttpResult();
            httpResult.setErrNo(resultJO.optInt("errno"));
            httpResult.setErrMsg(resultJO.optString("error"));
            httpResult.setSerTime(resultJO.optLong("serverTime"));
            httpResult.setData(resultJO.optJSONObject("data"));
            return httpResult;
        }


        /**
         * Only the data object reaches the listener, and it may be null when the server sent no
         * "data" key. The status code, errno and content length are not passed on.
         */
        protected void onSuccess(final int statusCode, HttpResult httpResult, long contentLength) {
            if (successListener != null) {
                successListener.onResponseSuccess(httpResult.getData());
            }
        }


        /**
         * A timeout is reported with the fixed text "SocketTimeoutException". Any other error is
         * reported as "error:" followed by its message, for example "error:timeout" becomes
         * "error:error:timeout" only if the message itself already began that way.
         */
        protected void onFailure(final int statusCode, byte[] responseData, final Throwable error) {
            if (failedListener != null) {
                if (error instanceof SocketTimeoutException) {
                    failedListener.onError(statusCode, "SocketTimeoutException");
                } else {
                    failedListener.onError(statusCode, "error:" + error.getMessage());
                }
            }
        }

        @Override
        public void sendStartMessage() {
            sendMessage(obtainMessage(MESSAGE_START, null));
        }


        /**
         * Parses first and packs the status, result and body length. For example, status 200 with
         * a 120-byte body gives {200, result, 120L}; a null body gives length 0.
         */
        @Override
        public void sendParserMessage(final int statusCode, final byte[] responseBody) {
            try {
                sendMessage(obtainMessage(MESSAGE_SUCCESS, new Object[]{statusCode,
                        processData(responseBody, statusCode),
                        responseBody == null ? 0L : responseBody.length}));
            } catch (Throwable e) {
                // On a parse failure the real HTTP status is replaced by 0 in the failure
                // callback.
                sendFailureMessage(0, responseBody, e);
            }
        }

        @Override
        public void sendFailureMessage(final int statusCode, final byte[] responseBody, final Throwable error) {
            sendMessage(obtainMessage(MESSAGE_FAILURE, new Object[]{statusCode,
                    responseBody, error}));
        }

        @Override
        public void sendFinishMessage() {
            sendMessage(obtainMessage(MESSAGE_FINISH, null));
        }

        /**
         * With a Handler, the message is posted unless the current thread is interrupted, in which
         * case it is dropped. Without one, it is dispatched synchronously.
         */
        protected void sendMessage(final Message msg) {
            if (handler != null) {
                if (!Thread.currentThread().isInterrupted()) {
                    handler.sendMessage(msg);
                }
            } else {
                handleMessage(msg);
            }
        }


        /**
         * Message.obtain reuses a pooled Message. With a null handler its target stays null, which
         * is why sendMessage never calls sendToTarget on it.
         */
        protected Message obtainMessage(final int responseMessage, final Object response) {
            return Message.obtain(handler, responseMessage, response);
        }

        /**
         * Success payloads must have exactly three elements, while failure payloads need at least
         * three. Any other what code is ignored.
         */
        protected void handleMessage(final Message msg) {
            final Object[] response;
            switch (msg.what) {
                case MESSAGE_SUCCESS:
                    response = (Object[]) msg.obj;
                    if ((response != null) && (response.length == paramValidLength)) {
                        onSuccess((Integer) response[0], (HttpResult) response[1],
                                (Long) response[2]);
                    }
                    break;
                case MESSAGE_FAILURE:
                    response = (Object[]) msg.obj;
                    if ((response != null) && (response.length >= paramValidLength)) {
                        onFailure((Integer) response[0], (byte[]) response[1],
                                (Throwable) response[2]);
                    }
                    break;
                case MESSAGE_START:
                    onStart();
                    break;
                case MESSAGE_FINISH:
                    onFinish();
                    break;
            }
        }

        /**
         * Empty hook for the start signal; subclasses can override it.
         */
        public void onStart() {
        }

        /**
         * Empty hook for the finish signal; subclasses can override it.
         */
        public void onFinish() {
        }

    }

    /**
     * 请求参数
     */
    public static class Builder {
        /**
         * Requests default to POST unless setMethod is called.
         */
        private String method = Method.POST;

        String params;
        HashMap<String, String> paramMap;
        HashMap<String, String> headers;
        boolean hideCommonHeaders;
        String host;
        String api;

        protected IHttpRequestSuccessListener httpRequestSuccessListener;
        protected IHttpRequestFailedListener httpRequestFailedListener;

        /**
         * Clears only params, headers, host, api and hideCommonHeaders. paramMap, method and the
         * listeners keep their values.
         */
        void reset() {
            params = null;
            headers = null;
            host = null;
            api = null;
            hideCommonHeaders = false;
        }


        public Builder api(String api) {
            this.api = api;
            return getBuilder();
        }

        public Builder host(String host) {
            this.host = host;
            return getBuilder();
        }

        public Builder hideCommonHeaders(boolean value) {
            this.hideCommonHeaders = value;
            return getBuilder();
        }

        /**
         * A pair with a null name or value is skipped. A repeated name overwrites the earlier
         * value, since headers is a HashMap.
         */
        public Builder addHeader(String header, String value) {
            if (header != null && value != null && checkHeadersMap()) {
                headers.put(header, value);
            }
            return getBuilder();
        }

        public Builder addHeaders(Map<String, String> hs) {
            if (hs != null && checkHeadersMap()) {
                headers.putAll(hs);
            }
            return getBuilder();
        }

        /**
         * A null argument leaves any earlier string body in place instead of clearing it.
         */
        public Builder setParams(JSONObject jsonObject) {
            if (jsonObject != null) {
                this.params = jsonObject.toString();
            }
            return getBuilder();
        }

        public Builder setParams(String params) {
            if (params != null) {
                this.params = params;
            }
            return getBuilder();
        }

        /**
         * A null or empty map is ignored. A non-empty map is stored by reference, so later changes
         * to it by the caller show up in the request.
         */
        public Builder setParams(HashMap<String, String> params) {
            if (params != null && params.size() > 0) {
                this.paramMap = params;
            }
            return getBuilder();
        }

        public Builder setMethod(String method) {
            this.method = method;
            return getBuilder();
        }

        public Builder setHttpRequestSuccessListener(IHttpRequestSuccessListener httpRequestSuccessListener) {
            this.httpRequestSuccessListener = httpRequestSuccessListener;
            return getBuilder();
        }

        public Builder setHttpRequestFailedListener(IHttpRequestFailedListener httpRequestFailedListener) {
            this.httpRequestFailedListener = httpRequestFailedListener;
            return getBuilder();
        }

        public HttpRequest build() {
            return new HttpRequest(this);
        }

        /**
         * Creates the header map on first use, with an initial capacity of 20, under a lock on the
         * Builder. The result is always true once the map exists.
         */
        private boolean checkHeadersMap() {
            if (headers == null) {
                synchronized (this) {
                    if (headers == null) {
                        headers = new HashMap<>(20);
                    }
                }
            }

            return headers != null;
        }

        /**
         * Every setter returns through this method, so a subclass can override it to keep chained
         * calls typed as itself.
         */
        protected Builder getBuilder() {
            return this;
        }
    }


}
