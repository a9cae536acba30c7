/*
 * Checked exception that wraps a cause together with a string resource id fixed at construction.
 * It can also carry the HttpNetEnum of the request that failed and a HttpExceptionEnum failure
 * category. Both of these are set through setters after construction and stay null until set.
 */
package com.pelnoren.audiobook.app.http;

import com.pelnoren.http.httpenum.HttpNetEnum;

/**
 * 构造时传入一个错误字符串资源id<br>
 * 获取HttpExceptionEnum可以弹单独错误
 */
public class HttpException extends Exception {

    private static final long serialVersionUID = -4401207870287762289L;
    private final int messageStringResId;

    private HttpNetEnum mHttpNetEnum = null; // 引发 HttpException 的 网络请求
    /**
     * Both fields are filled only by their setters, so the getters return null for an exception
     * built without them.
     */
    private HttpExceptionEnum mHttpExceptionEnum = null; // 引发 HttpException 的 网络请求的异常枚举

    public HttpException(int messageStringResId, Throwable t) {
        super(t);
        this.messageStringResId = messageStringResId;
    }

    public void setRequestHttpNetEnum(HttpNetEnum httpNetEnum) {
        mHttpNetEnum = httpNetEnum;
    }

    /***
     * @return 当前 HttpException 对象 引发的 网络请求的 {@link HttpNetEnum} 枚举实例 ；<br/> 可能为 null ；<br/>
     */
    public HttpNetEnum getRequestHttpNetEnum() {
        return mHttpNetEnum;
    }

    public HttpExceptionEnum getHttpExceptionEnum() {
        return mHttpExceptionEnum;
    }

    public void setHttpExceptionEnum(HttpExceptionEnum httpExceptionEnum) {
        mHttpExceptionEnum = httpExceptionEnum;
    }

    /**
     * Failure categories a caller can pick to show a separate error message.
     */
    public enum HttpExceptionEnum {
        HTTP_EXCEPTION_NET_UNREACHABLE,
        HTTP_EXCEPTION_PARAM,
        HTTP_EXCEPTION_BULID,
        HTTP_EXCEPTION_SERVER_UNREACHABLE,
        HTTP_EXCEPTION_TIMEOUT,
        HTTP_EXCEPTION_UNKNOWN
    }
}
