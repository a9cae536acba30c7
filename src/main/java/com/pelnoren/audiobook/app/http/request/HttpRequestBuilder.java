/*
 * Collects the settings for one HTTP call through chained setters, each of which stores a value
 * and returns the same builder, and build() hands the builder to a new HttpRequestTask. The
 * constructor sets the defaults: GET, no loading indicator, toasts and the no-network dialog on,
 * one retry, any network type, caching disabled and an empty parameter map. HttpRequestEx in the
 * same package reads the protected fields directly when it builds the form request, and it also
 * writes back into the builder: it fills an empty host and adds signing entries to the parameter
 * map. The nested interfaces define the callbacks and hooks that can be attached to a request.
 */
package com.pelnoren.audiobook.app.http.request;

import android.content.Context;

import com.pelnoren.audiobook.app.utils.CollectionUtils;
import com.pelnoren.http.httpenum.HttpCacheEnum;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpNetEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Request请求构建者
 */
public class HttpRequestBuilder {
    protected Context context = null;
    protected String host = "";
    /**
     * When non-empty, HttpRequestEx uses this as the request host in place of host.
     */
    protected String replacedHost = "";
    protected String interfaceName = "";
    protected HttpMethodEnum httpMethodEnum;
    protected IHttpRequestSuccessWithSerTimeListener httpRequestSuccessWithSerListener;
    protected IHttpRequestSuccessListener httpRequestSuccessListener;
    protected IHttpRequestFailedListener httpRequestFailedListener;
    protected IHttpRequestStartListener httpRequestStartListener;
    protected IHttpFinishListener httpFinishListener;
    protected IHttpCancelListener httpCancelListener;
    /**
     * Sent as the request parameters; when it is non-empty, HttpRequestEx also adds the _time and
     * _sign entries to this same map.
     */
    protected HashMap<String, String> paramMap = null;
    protected boolean isShowToast;
    //是否显示网络异常的弹出框 默认 true
    protected boolean isShowNoNetWorkDialog;
    protected int toastType;
    protected boolean isOffline; // 是否进行离线数据处理
    protected boolean isPullToRefresh; // 是否进行下拉刷新
    protected boolean isShowToastByPull; // 是否显示下拉刷新的提示
    /**
     * Starts at 1; requestCounts(true) raises it to 3 and retryCounts sets it to any value.
     */
    protected int retryMaxCount;
    protected HttpRequestLoadingEnum httpRequestLoadingEnum = null;
    protected HttpNetEnum httpNetEnum;
    protected HttpCacheEnum httpCacheEnum;
    protected String localCacheToken;
    protected String token;
    protected ILogin login;
    protected IAuthorizeToken authorizeToken;
    protected boolean ignoreBlockingQueue = false;
    /**
     * Error codes matched by hasErrorCode; filterErrorCode replaces the whole list on each call.
     */
    private ArrayList<Integer> errorCodeFilter;
    protected long startTime;

    public HttpRequestBuilder(Context context) {
        this.context = context;
        httpMethodEnum = HttpMethodEnum.GET;
        httpRequestLoadingEnum = HttpRequestLoadingEnum.HTTP_LOADING_NONE;
        isShowToast = true;
        isShowNoNetWorkDialog = true;
        toastType = 0;
        isOffline = false;
        isShowToastByPull = true;
        isPullToRefresh = false;
        retryMaxCount = 1;
        httpNetEnum = HttpNetEnum.Any;
        paramMap = new HashMap<>();
        // This overrides the "" initializer; HttpRequestEx treats null like empty and substitutes
        // the client's baseUrl.
        host = null;
        localCacheToken = "";
        httpCacheEnum = HttpCacheEnum.DISABLE;
        authorizeToken = null;
        token = "";
        errorCodeFilter = new ArrayList<>();
    }

    public HttpRequestBuilder host(String host) {
        this.host = host;
        return this;
    }

    public HttpRequestBuilder replacedHost(String replacedHost) {
        this.replacedHost = replacedHost;
        return this;
    }

    public HttpRequestBuilder interfaceName(String interfaceName) {
        this.interfaceName = interfaceName;
        return this;
    }

    public HttpRequestBuilder httpMethodEnum(HttpMethodEnum httpMethodEnum) {
        this.httpMethodEnum = httpMethodEnum;
        return this;
    }

    protected HttpRequestBuilder isOffline(boolean isOffline) {
        this.isOffline = isOffline;
        return this;
    }

    public HttpRequestBuilder isPullToRefresh(boolean isPullToRefresh) {
        this.isPullToRefresh = isPullToRefresh;
        return this;
    }

    /**
     * Not public, so only subclasses or classes in this package can set an exact count.
     */
    protected HttpRequestBuilder retryCounts(int retryMaxCount) {
        this.retryMaxCount = retryMaxCount;
        return this;
    }

    /**
     * Passing false leaves the current value untouched rather than resetting it, e.g.
     * retryCounts(5) followed by requestCounts(false) keeps 5, while requestCounts(true) makes it
     * 3.
     */
    public HttpRequestBuilder requestCounts(boolean isMultipleRequest) {
        if (isMultipleRequest) {
            this.retryMaxCount = 3;
        }
        return this;
    }

    /**
     * Adds to whatever map is current, so after param(Map) with a HashMap this writes into the
     * caller's map.
     */
    public HttpRequestBuilder param(String key, String value) {
        paramMap.put(key, value);
        return this;
    }

    public HttpRequestBuilder param(java.util.Map<String, String> paramMap) {
        // A HashMap argument is stored as is and not copied, so later param(key, value) calls and
        // the signing entries added by HttpRequestEx land in the caller's map; any other Map type
        // is copied. Earlier parameters are discarded in both cases.
        this.paramMap = paramMap instanceof HashMap ? (HashMap<String, String>) paramMap : new HashMap<>(paramMap);
        return this;
    }

    /**
     * Each call creates a new task around this same builder, so tasks built from one builder share
     * its mutable state.
     */
    public HttpRequestTask build() {
        return new HttpRequestTask(this);
    }

    /**
     * Clears the previous codes first, so filterErrorCode() with no arguments empties the filter
     * and hasErrorCode then returns false for every code.
     */
    public HttpRequestBuilder filterErrorCode(int... code) {
        if (errorCodeFilter == null) return this;
        errorCodeFilter.clear();
        if (null != code && code.length > 0) {
            for (int i : code) {
                errorCodeFilter.add(i);
            }
        }
        return this;
    }

    public HttpRequestBuilder authorizeToken(IAuthorizeToken authorizeToken) {
        this.authorizeToken = authorizeToken;
        return this;
    }

    public HttpRequestBuilder httpRequestSuccessListener(IHttpRequestSuccessListener httpRequestSuccessListener) {
        this.httpRequestSuccessListener = httpRequestSuccessListener;
        return this;
    }

    public HttpRequestBuilder httpRequestSuccessWithSerTimeListener(IHttpRequestSuccessWithSerTimeListener httpRequestSuccessWithSerTimeListener) {
        this.httpRequestSuccessWithSerListener = httpRequestSuccessWithSerTimeListener;
        return this;
    }

    public HttpRequestBuilder httpRequestFailedListener(IHttpRequestFailedListener httpRequestFailedListener) {
        this.httpRequestFailedListener = httpRequestFailedListener;
        return this;
    }

    public HttpRequestBuilder httpRequestStartListener(IHttpRequestStartListener httpRequestStartListener) {
        this.httpRequestStartListener = httpRequestStartListener;
        return this;
    }

    public HttpRequestBuilder login(ILogin login) {
        this.login = login;
        return this;
    }

    public HttpRequestBuilder httpFinishListener(IHttpFinishListener httpFinishListener) {
        this.httpFinishListener = httpFinishListener;
        return this;
    }

    public HttpRequestBuilder httpCancelListener(IHttpCancelListener httpCancelListener) {
        this.httpCancelListener = httpCancelListener;
        return this;
    }

    public HttpRequestBuilder localCache(HttpCacheEnum httpCacheEnum) {
        // Null selects ENABLE_VALID, not the constructor default DISABLE; under ENABLE_VALID
        // HttpRequestEx adds a Local-Cache-Token header.
        this.httpCacheEnum = httpCacheEnum == null ? HttpCacheEnum.ENABLE_VALID : httpCacheEnum;
        return this;
    }

    public HttpRequestBuilder isShowToast(boolean isShowToast) {
        // Delegates with toastType 0, so it also resets any toast type set earlier.
        isShowToast(isShowToast, 0);
        return this;
    }

    /**
     * 是否显示没有网络提示的对话框
     *
     * @param isShowNoNetWorkDialog
     * @return
     */
    public HttpRequestBuilder isShowNoNetWorkDialog(boolean isShowNoNetWorkDialog) {
        this.isShowNoNetWorkDialog = isShowNoNetWorkDialog;
        return this;
    }


    public HttpRequestBuilder isShowToast(boolean isShowToast, int toastType) {
        this.isShowToast = isShowToast;
        this.toastType = toastType;
        return this;
    }

    protected HttpRequestBuilder isShowToastByPull(boolean isShowToastByPull) {
        this.isShowToastByPull = isShowToastByPull;
        return this;
    }

    public HttpRequestBuilder httpRequestLoadingEnum(HttpRequestLoadingEnum httpRequestLoadingEnum) {
        this.httpRequestLoadingEnum = httpRequestLoadingEnum;
        return this;
    }

    /**
     * A non-empty token here is sent as the authorize-token header instead of the value from
     * UserToken.get().
     */
    public HttpRequestBuilder setToken(String token) {
        this.token = token;
        return this;
    }

    public HttpRequestBuilder setIgnoreBlockingQueue(boolean ignoreBlockingQueue) {
        this.ignoreBlockingQueue = ignoreBlockingQueue;
        return this;
    }

    protected HttpRequestBuilder httpNetEnum(HttpNetEnum httpNetEnum) {
        this.httpNetEnum = httpNetEnum;
        return this;
    }

    /**
     * Linear scan of the filter; each Integer is unboxed and widened to long for the comparison,
     * e.g. a filter of {401} matches err_no 401L. An empty list gives false.
     */
    protected boolean hasErrorCode(long err_no) {
        if (CollectionUtils.isEmpty(errorCodeFilter)) return false;
        for (Integer code : errorCodeFilter) {
            if (code != null && code == err_no) return true;
        }
        return false;
    }

    public interface IAuthorizeToken {
        void onAuthorizeToken(String token);
    }

    public interface ILogin {
        boolean onNeedLogin(final Context fullContext);
    }

    public interface IHttpFinishListener {
        boolean onFinish();
    }

    public interface IHttpCancelListener {
        boolean onCancel();
    }

    public interface IHttpRequestSuccessListener {
        /**
         * 返回数据回调
         *
         * @param result 返回结果
         */
        void onResponseSuccess(final JSONObject result);
    }

    /**
     * Same as IHttpRequestSuccessListener but also passes the server time as a long.
     */
    public interface IHttpRequestSuccessWithSerTimeListener {
        /**
         * 返回数据回调
         *
         * @param result     返回结果
         * @param serverTime 服务器时间
         */
        void onResponseSuccess(final JSONObject result, final long serverTime);
    }

    public interface IHttpRequestFailedListener {
        /**
         * 错误回调
         *
         * @param error_code  错误代码
         * @param msg_display 错误信息
         */
        void onError(final int error_code, final String msg_display);
    }

    public interface IHttpRequestStartListener {
        void onRequestStart();
    }
}
