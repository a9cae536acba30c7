/*
 * OkHttp interceptor that adds the stored user token and a cli-wifi header of "0" to each outgoing
 * request. A request carrying the marker header has that header removed and gets no token.
 */
package com.pelnoren.audiobook.app.http;

import android.text.TextUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 加入最新的Token
 */
public final class UserTokenInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (request != null) {
            Request.Builder builder = request.newBuilder();
            if (request.header("___token-hao-chang-auth@2020") != null) {
                builder.removeHeader("___token-hao-chang-auth@2020");
            } else {// no marker header: add the stored token to the header
                String token = UserToken.get();
                // An empty or null token adds neither header, so the request goes out without
                // authorization headers.
                if (TextUtils.isEmpty(token) == false) {
                    builder.addHeader("authorize-token", token);
                    builder.addHeader("cli-wifi", "0");
                }
            }
            request = builder.build();
        }
        return chain.proceed(request);
    }
}
