/*
 * Turns a HttpRequestBuilder into a form request for the HTTP client. makeHttpUriRequest checks
 * its preconditions in a fixed order (builder present, network state not 0, interface name set,
 * client present) and throws HttpException with a string resource and a category on the first
 * failure. It then fills an empty host from the client's baseUrl, and generateHttpUriRequest
 * assembles the host, api path, cache mode, headers, method and signed parameters. The builder is
 * changed along the way: its host may be set and its parameter map gains _time and _sign entries.
 */
package com.pelnoren.audiobook.app.http.request;

import android.text.TextUtils;

import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.app.http.HttpException;
import com.pelnoren.audiobook.app.http.UserToken;
import com.pelnoren.audiobook.app.utils.NetworkUtils;
import com.pelnoren.audiobook.app.utils.config.BaseConfig;
import com.pelnoren.http.HttpClientEx;
import com.pelnoren.http.client.interfaces.HttpClient;
import com.pelnoren.http.httpenum.HttpCacheEnum;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.request.HttpFormRequest;
import com.pelnoren.http.request.HttpRequest;

import java.util.Locale;
import java.util.UUID;

/**
 * Http请求工具
 */
final class HttpRequestEx {

    /**
     * 创建Http请求
     *
     * @param appBuilder App Request builder
     * @return HttpRequest
     * @throws HttpException
     */
    HttpRequest makeHttpUriRequest(final HttpRequestBuilder appBuilder)
            throws HttpException {
        // Checked first because every later step dereferences the builder.
        if (appBuilder == null) {
            HttpException httpException = new HttpException(
                    R.string.http_url_error, new Throwable("builder is null"));
            httpException
                    .setHttpExceptionEnum(HttpException.HttpExceptionEnum.HTTP_EXCEPTION_PARAM);
            throw httpException;
        }
        // 判断网络是否可用（0 表示无网络）
        if (NetworkUtils.getNetWorkState() == 0) {
            HttpException httpException = new HttpException(
                    R.string.http_network_none, new Throwable(
                    "network is unavailable"));
            httpException
                    .setHttpExceptionEnum(HttpException.HttpExceptionEnum.HTTP_EXCEPTION_NET_UNREACHABLE);
            throw httpException;
        }

        // An empty interface name fails before the client is looked up, so this error is reported
        // even when no client exists.
        if (TextUtils.isEmpty(appBuilder.interfaceName)) {
            HttpException httpException = new HttpException(
                    R.string.http_url_error, new Throwable("url is empty"));
            httpException
                    .setHttpExceptionEnum(HttpException.HttpExceptionEnum.HTTP_EXCEPTION_PARAM);
            throw httpException;
        }
        // 判断HttpClient对象是否已分配内存
        HttpClient httpClient = HttpClientEx.get();
        if (httpClient == null) {
            HttpException httpException = new HttpException(
                    R.string.http_url_error, new Throwable(
                    "httpClient is null"));
            httpException
                    .setHttpExceptionEnum(HttpException.HttpExceptionEnum.HTTP_EXCEPTION_BULID);
            throw httpException;
        }

        // Written back into the builder, so the filled-in host stays on it after this call.
        if (TextUtils.isEmpty(appBuilder.host)) {
            appBuilder.host(httpClient.baseUrl());
        }
        if (!TextUtils.isEmpty(appBuilder.replacedHost)) {
            appBuilder.replacedHost(appBuilder.replacedHost);
        }
        // 创建httpUriRequest对象
        HttpRequest httpUriRequest = generateHttpUriRequest(appBuilder);
        // The client may still return null from build(), which is reported as a build error rather
        // than returned.
        if (httpUriRequest == null) {
            HttpException httpException = new HttpException(
                    R.string.http_url_error, new Throwable(
                    "httpUriRequest is null"));
            httpException
                    .setHttpExceptionEnum(HttpException.HttpExceptionEnum.HTTP_EXCEPTION_BULID);
            throw httpException;
        }
        return httpUriRequest;
    }

    /**
     * 根据参数生成Request请求
     *
     * @param appBuilder App Request builder
     * @return HttpRequest
     */
    private HttpRequest generateHttpUriRequest(HttpRequestBuilder appBuilder) throws HttpException {
        String authorizeToken;
        // A token set on the builder takes precedence; otherwise the stored user token is used,
        // and if both are empty no authorize-token header is added.
        if (TextUtils.isEmpty(appBuilder.token)) {
            authorizeToken = UserToken.get();
        } else {
            authorizeToken = appBuilder.token;
        }
        String localCacheToken = null;
        // Only ENABLE_VALID looks up a cache token; every other mode leaves it null, so the
        // Local-Cache-Token header is skipped.
        if (appBuilder.httpCacheEnum == HttpCacheEnum.ENABLE_VALID) {
            localCacheToken = getLocalCacheToken(appBuilder);
        }
        HttpFormRequest.HttpFormRequestBuilder builder = HttpFormRequest.getOnceBuilder();

        // A non-empty replacedHost wins over host.
        if (!TextUtils.isEmpty(appBuilder.replacedHost)) {
            builder.host(appBuilder.replacedHost);
        } else {
            builder.host(appBuilder.host);
        }
        builder.api(appBuilder.interfaceName);
        builder.cacheMode(appBuilder.httpCacheEnum);
        // 网络状态 5 表示 WiFi
        builder.addHeader("cli-wifi", NetworkUtils.getNetWorkState() == 5 ? "1" : "0");
        if (!TextUtils.isEmpty(authorizeToken)) {
            builder.addHeader("authorize-token", authorizeToken);
        }
        if (!TextUtils.isEmpty(localCacheToken)) {
            builder.addHeader("Local-Cache-Token", localCacheToken);
        }
        // Any method other than GET or POST goes out as POST, with the real method name carried in
        // the X-HTTP-Method-Override header.
        if (appBuilder.httpMethodEnum == HttpMethodEnum.GET || appBuilder.httpMethodEnum == HttpMethodEnum.POST) {
            builder.method(appBuilder.httpMethodEnum);
        } else {
            builder.addHeader("X-HTTP-Method-Override", appBuilder.httpMethodEnum.getName());
            builder.method(HttpMethodEnum.POST);
        }
        // Taken from the server-adjusted clock; this one string is used for the signature, the
        // _time parameter and the cli-sign-time header, so all three agree.
        String sign_time = String.valueOf(BaseConfig.app().getServerTimeByLocal());
        if (appBuilder.paramMap != null && appBuilder.paramMap.size() > 0) {
            // The signature is computed before _time and _sign are put into the map.
            String sign = HttpRequestUtils.generateSign(appBuilder.paramMap, sign_time);
            if (!TextUtils.isEmpty(sign)) {
                // These entries stay in the builder's map after the request is built.
                appBuilder.paramMap.put("_time", sign_time);
                appBuilder.paramMap.put("_sign", sign);
                builder.addHeader("cli-sign", sign);
            } else {
                // An empty signature still sends the parameters, without the _time and _sign
                // entries.
                builder.addHeader("cli-sign", "0");
            }
            builder.addParams(appBuilder.paramMap);
        } else {
            try {
                // With no parameters the header carries a random UUID in lowercase with the dashes
                // removed (32 hex characters), or "0" if generating it throws.
                builder.addHeader("cli-sign", UUID.randomUUID().toString().toLowerCase(Locale.ENGLISH).replace("-", ""));
            } catch (Exception e) {
                builder.addHeader("cli-sign", "0");
            }
        }
        builder.addHeader("cli-sign-time", sign_time);
        return builder.build();
    }

    /**
     * 得到离线数据缓存Token
     *
     * @param appBuilder App Request builder
     * @return Token
     */
    private String getLocalCacheToken(HttpRequestBuilder appBuilder) {
        // The lookup key is the method name immediately followed by the interface name, with no
        // separator between them.
        return BaseConfig.app().getDateLocalCacheToken(appBuilder.httpMethodEnum.getName() + appBuilder.interfaceName);
    }
}
