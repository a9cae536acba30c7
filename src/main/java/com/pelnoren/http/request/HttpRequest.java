package com.pelnoren.http.request;

import com.pelnoren.http.httpenum.HttpCacheEnum;
import com.pelnoren.http.httpenum.HttpMethodEnum;

import java.util.HashMap;

import okhttp3.RequestBody;

/**
 * One request as the client sends it: URL = host (or the client's base url when empty) + api.
 * Subclasses decide how the params travel in a body.
 */
public abstract class HttpRequest {
    protected HttpMethodEnum method = HttpMethodEnum.GET;
    protected String host;
    protected String api;
    protected HttpCacheEnum cacheMode = HttpCacheEnum.DISABLE;
    /**
     * 常用Header是否隐藏
     */
    protected boolean hideCommonHeaders;
    protected final HashMap<String, String> headers = new HashMap<>();
    protected final HashMap<String, String> params = new HashMap<>();

    public HttpMethodEnum getMethod() {
        return method;
    }

    public String getHost() {
        return host;
    }

    public String getApi() {
        return api;
    }

    public HttpCacheEnum getCacheMode() {
        return cacheMode;
    }

    public boolean hideCommonHeaders() {
        return hideCommonHeaders;
    }

    public HashMap<String, String> getHeaders() {
        return headers;
    }

    public HashMap<String, String> getParams() {
        return params;
    }

    /**
     * The body of a request that is not a GET (GET params go into the query string).
     */
    public abstract RequestBody getBody();
}
