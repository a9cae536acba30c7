/*
 * Wraps an HttpRequestTask so that callers get typed, main-thread results through one
 * OwnRequestCallback. OwnRequestBuilder collects the request settings and the callback. Its
 * buildOwn or buildWithSerTimeOwn creates an OwnRequest, which registers itself as the task's
 * start, failure and success listener. A successful JSON response goes to a background Task, where
 * the callback parses it and the result is checked for null or failed IEntity validation. The
 * outcome is then posted to the main looper, and every posted success or failure is followed by
 * onRequestEnd.
 */
package com.pelnoren.audiobook.app.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.pelnoren.audiobook.app.http.request.HttpRequestBuilder;
import com.pelnoren.audiobook.app.http.request.HttpRequestTask;
import com.pelnoren.audiobook.app.task.ITaskHandler;
import com.pelnoren.audiobook.app.task.Task;
import com.pelnoren.audiobook.app.utils.LogUtil;
import com.pelnoren.audiobook.model.IEntity;
import com.pelnoren.http.httpenum.HttpCacheEnum;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpNetEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.util.HashMap;

import org.json.JSONObject;

public class OwnRequest implements HttpRequestBuilder.IHttpRequestFailedListener,
        HttpRequestBuilder.IHttpRequestSuccessListener, HttpRequestBuilder.IHttpRequestSuccessWithSerTimeListener,
        HttpRequestBuilder.IHttpRequestStartListener {

    /**
     * Bound to the main looper, so every result and failure callback posted through it runs on the
     * UI thread, whatever thread parsing or the network layer used.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final String mInterfaceName;
    private final HttpRequestTask mRequest;
    private final OwnRequestCallback mCallback;
    private final DataParseITaskHandler mDataParseTask;

    /**
     * parseTime decides which success listener is registered, and so which onResponseSuccess
     * overload the task will call: the one-argument form or the one that also carries a server
     * time.
     */
    private OwnRequest(OwnRequestBuilder builder, boolean parseTime) {
        if (parseTime) {
            mRequest = builder.httpRequestFailedListener(this).httpRequestSuccessWithSerTimeListener(this).httpRequestStartListener(this).build();
        } else {
            mRequest = builder.httpRequestFailedListener(this).httpRequestSuccessListener(this).httpRequestStartListener(this).build();
        }
        mInterfaceName = builder.getApi();
        mCallback = builder.callback;
        mDataParseTask = new DataParseITaskHandler();
    }

    /**
     * With a null callback the request is silently never executed, so no start, success or failure
     * callback fires.
     */
    public void enqueue() {
        if (mCallback == null) {
            return;
        }
        mRequest.execute();
    }

    /**
     * Runs the parse step for a Task. It expects data in the order built by the onResponseSuccess
     * methods: interface name, JSON object, and optionally the server time as a boxed long.
     */
    private class DataParseITaskHandler implements ITaskHandler {

        @Override
        public void handler(Task iTask, int actionId, Object[] data) {
            String interfaceName = (String) data[0];
            JSONObject jsonObject = (JSONObject) data[1];
            // A third element exists only when the request came from buildWithSerTimeOwn.
            if (data.length > 2) {
                long serTime = (long) data[2];
                parseDataAndCallback(interfaceName, jsonObject, serTime);
            } else {
                parseDataAndCallback(interfaceName, jsonObject);
            }
        }

        private void parseDataAndCallback(final String interfaceName, final JSONObject jsonObject) {
            // Passes 0 as the server time; the check in the success runnable treats any value of 0
            // or below as absent and calls the one-argument onRequestSuccess.
            parseDataAndCallback(interfaceName, jsonObject, 0);
        }

        private void parseDataAndCallback(final String interfaceName, final JSONObject jsonObject,
                                          final long serverTimeMillis) {
            try {
                // onParseData runs here, on the Task's thread rather than the main thread, and
                // must not touch UI.
                final Object response = mCallback.onParseData(jsonObject);
                // A null parse result is reported as RESPONSE_NO_DATA (101), not as success.
                if (response == null) {
                    LogUtil.d("网络请求返回数据解析错误：" +
                            "---" + "请求接口：" + interfaceName + "----" + "错误原因：" + "onParseData返回了Null");
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mCallback.onRequestFailed(HttpError.RESPONSE_NO_DATA, "");
                            mCallback.onRequestEnd();
                        }
                    });
                    return;
                } else {
                    // Only results implementing IEntity get this extra self-check; failing it
                    // yields HTTP_REQUEST_PARAM_ERROR (2).
                    if (response instanceof IEntity) {
                        if (((IEntity) response).assertSelfNonNull() == false) {
                            LogUtil.d("网络请求返回数据解析错误：" +
                                    "---" + "请求接口：" + interfaceName + "----" + "错误原因：" + "Info类checkNull不通过");
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mCallback.onRequestFailed(HttpError.HTTP_REQUEST_PARAM_ERROR, "");
                                    mCallback.onRequestEnd();
                                }
                            });
                            return;
                        }
                    }

                }
                // The response is captured as final so the runnable can deliver it later on the
                // main thread. A server time of, say, 1500 takes the two-argument path, while 0
                // takes the one-argument path.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (serverTimeMillis > 0) {
                            mCallback.onRequestSuccess(response, serverTimeMillis);
                        } else {
                            mCallback.onRequestSuccess(response);
                        }
                        mCallback.onRequestEnd();
                    }
                });
            } catch (ClassCastException e) {
                // A ClassCastException thrown during parsing or checking is reported as
                // HTTP_REQUEST_PARAM_ERROR (2).
                LogUtil.d("网络请求返回数据解析错误：" +
                        "---" + "请求接口：" + interfaceName + "----" + "错误原因：" + "callback未实现父类的泛型声明");
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mCallback.onRequestFailed(HttpError.HTTP_REQUEST_PARAM_ERROR, "");
                        mCallback.onRequestEnd();
                    }
                });
            } catch (Exception e) {
                // Any other exception from parsing maps to RESPONSE_UNKNOWN_ERROR (-100).
                // Exceptions thrown later inside the posted runnables are not caught here, because
                // those runnables run afterwards on the main thread.
                LogUtil.d("网络请求返回数据解析错误：" +
                        "---" + "请求接口：" + interfaceName + "----" + "错误原因：" + "未知");
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mCallback.onRequestFailed(HttpError.RESPONSE_UNKNOWN_ERROR, "");
                        mCallback.onRequestEnd();
                    }
                });
            }
        }
    }

    /**
     * Failures from the network layer skip parsing and are posted straight to the main thread,
     * with the same failed-then-end order as parse failures.
     */
    @Override
    public void onError(final int errno, final String errMsg) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) {
                    mCallback.onRequestFailed(errno, errMsg);
                    mCallback.onRequestEnd();
                }
            }
        });
    }

    @Override
    public void onResponseSuccess(JSONObject jsonObject) {
        // Packs the interface name and JSON into a Task with actionId -1, posted to the
        // background; DataParseITaskHandler.handler receives them in that order.
        new Task(-1, mDataParseTask, mInterfaceName, jsonObject).postToBackground();
    }

    @Override
    public void onResponseSuccess(JSONObject jsonObject, long l) {
        // Same as the one-argument form, with the server time l appended as a third data element.
        new Task(-1, mDataParseTask, mInterfaceName, jsonObject, l).postToBackground();
    }

    @Override
    public void onRequestStart() {
        if (mCallback != null) {
            mCallback.onRequestStart();
        }
    }

    /**
     * Subclass of HttpRequestBuilder that also keeps the OwnRequestCallback. Most of its setters
     * override the parent ones only to return OwnRequestBuilder, so chained calls can still reach
     * buildOwn.
     */
    public static class OwnRequestBuilder extends HttpRequestBuilder {
        private OwnRequestCallback callback;

        public OwnRequestBuilder(Context context, OwnRequestCallback callback) {
            super(context);
            this.callback = callback;
        }

        /**
         * Builds a request whose success path carries no server time.
         */
        public final OwnRequest buildOwn() {
            return new OwnRequest(this, false);
        }

        /**
         * Builds a request that registers the server-time success listener, so the callback's
         * two-argument onRequestSuccess receives a positive server time.
         */
        public final OwnRequest buildWithSerTimeOwn() {
            return new OwnRequest(this, true);
        }

        @Override
        @Deprecated
        public HttpRequestTask build() {
            return super.build();
        }

        /**
         * Returns the interface name set on the parent builder; OwnRequest uses it only in
         * parse-error log lines.
         */
        public final String getApi() {
            return this.interfaceName;
        }

        public OwnRequestBuilder host(String host) {
            super.host(host);
            return this;
        }

        public OwnRequestBuilder interfaceName(String interfaceName) {
            super.interfaceName(interfaceName);
            return this;
        }

        public OwnRequestBuilder httpMethodEnum(HttpMethodEnum httpMethodEnum) {
            super.httpMethodEnum(httpMethodEnum);
            return this;
        }

        protected OwnRequestBuilder isOffline(boolean isOffline) {
            super.isOffline(isOffline);
            return this;
        }

        public OwnRequestBuilder isPullToRefresh(boolean isPullToRefresh) {
            super.isPullToRefresh(isPullToRefresh);
            return this;
        }

        public OwnRequestBuilder requestCounts(boolean isRetry) {
            super.requestCounts(isRetry);
            return this;
        }

        public OwnRequestBuilder param(String paramKey, String paramContent) {
            super.param(paramKey, paramContent);
            return this;
        }

        public OwnRequestBuilder param(HashMap<String, String> param) {
            super.param(param);
            return this;
        }

        public OwnRequestBuilder filterErrorCode(int... aFilterError) {
            super.filterErrorCode(aFilterError);
            return this;
        }

        public OwnRequestBuilder authorizeToken(IAuthorizeToken authorizeTokenListener) {
            super.authorizeToken(authorizeTokenListener);
            return this;
        }

        /**
         * Returns HttpRequestBuilder rather than OwnRequestBuilder, so a chain continuing after
         * this call loses the subclass methods.
         */
        public HttpRequestBuilder httpRequestSuccessListener(IHttpRequestSuccessListener httpRequestSuccessListener) {
            super.httpRequestSuccessListener(httpRequestSuccessListener);
            return this;
        }

        @Override
        public HttpRequestBuilder httpRequestSuccessWithSerTimeListener(
                IHttpRequestSuccessWithSerTimeListener httpRequestSuccessWithSerTimeListener) {
            // Assigns the parent's field directly instead of calling super, and returns the parent
            // type like the method above.
            this.httpRequestSuccessWithSerListener = httpRequestSuccessWithSerTimeListener;
            return this;
        }

        public OwnRequestBuilder httpFinishListener(IHttpFinishListener httpFinishListener) {
            super.httpFinishListener(httpFinishListener);
            return this;
        }

        public OwnRequestBuilder httpCancelListener(IHttpCancelListener httpCancelListener) {
            super.httpCancelListener(httpCancelListener);
            return this;
        }

        public OwnRequestBuilder localCache(HttpCacheEnum httpCacheEnum) {
            super.localCache(httpCacheEnum);
            return this;
        }

        public OwnRequestBuilder httpRequestLoadingEnum(HttpRequestLoadingEnum httpRequestLoadingEnum) {
            super.httpRequestLoadingEnum(httpRequestLoadingEnum);
            return this;
        }

        public OwnRequestBuilder isShowToast(boolean isShowToast) {
            // Delegates to the parent's two-argument isShowToast with 0 as the second value.
            isShowToast(isShowToast, 0);
            return this;
        }

        public OwnRequestBuilder isShowNoNetWorkDialog(boolean isShow) {
            super.isShowNoNetWorkDialog(isShow);
            return this;
        }

        public OwnRequestBuilder setToken(String token) {
            super.setToken(token);
            return this;
        }

        public OwnRequestBuilder setIgnoreBlockingQueue(boolean ignoreBlockingQueue) {
            super.setIgnoreBlockingQueue(ignoreBlockingQueue);
            return this;
        }

        @Override
        protected OwnRequestBuilder httpNetEnum(HttpNetEnum httpNetEnum) {
            super.httpNetEnum(httpNetEnum);
            return this;
        }

        @Override
        protected OwnRequestBuilder isShowToastByPull(boolean isShowToastByPull) {
            super.isShowToastByPull(isShowToastByPull);
            return this;
        }

        @Override
        protected OwnRequestBuilder retryCounts(int count) {
            super.retryCounts(count);
            return this;
        }
    }

    /**
     * Typed result handler for one request. onRequestStart comes first, then onParseData on a
     * background thread. After that comes onRequestSuccess or onRequestFailed, each followed by
     * onRequestEnd on the main thread. T is the type returned by onParseData and handed to
     * onRequestSuccess.
     */
    public static abstract class OwnRequestCallback<T> {

        protected abstract T onParseData(JSONObject jsonObject);

        protected abstract void onRequestSuccess(T response);

        /**
         * The default does nothing. With buildWithSerTimeOwn and a positive server time only this
         * overload is called, so callers of that builder must override it to see the result.
         */
        protected void onRequestSuccess(T response, long l) {
        }

        protected abstract void onRequestFailed(int errno, String errMsg);

        protected void onRequestEnd() {
        }

        protected void onRequestStart() {
        }
    }

    /**
     * Minimal callback: a null JSON object produces null and therefore a RESPONSE_NO_DATA failure.
     * Any other JSON yields a placeholder Object, whose success is ignored.
     */
    public static class SimulateCallback extends OwnRequestCallback<Object> {
        @Override
        protected Object onParseData(JSONObject jsonObject) {
            if (jsonObject == null) {
                return null;
            }
            return new Object();
        }

        @Override
        protected void onRequestSuccess(Object response) {
        }

        @Override
        protected void onRequestFailed(int errno, String errMsg) {
        }
    }
}
