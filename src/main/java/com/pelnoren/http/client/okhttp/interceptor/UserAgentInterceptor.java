package com.pelnoren.http.client.okhttp.interceptor;

import java.io.IOException;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the base headers (those the request does not set itself) and the User-Agent to every
 * request.
 */
public final class UserAgentInterceptor implements Interceptor {
    private final Map<String, String> baseHeaders;
    private final String userAgent;

    public UserAgentInterceptor(Map<String, String> baseHeaders, String userAgent) {
        this.baseHeaders = baseHeaders;
        this.userAgent = userAgent;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder();
        if (baseHeaders != null) {
            for (Map.Entry<String, String> entry : baseHeaders.entrySet()) {
                String name = entry.getKey();
                if (name == null || name.isEmpty() || entry.getValue() == null || request.header(name) != null) {
                    continue;
                }
                try {
                    builder.header(name, entry.getValue());
                } catch (IllegalArgumentException ignore) {
                    // A value OkHttp refuses (e.g. non-ASCII) is skipped rather than failing the request.
                }
            }
        }
        if (userAgent != null && !userAgent.isEmpty()) {
            try {
                builder.header("User-Agent", userAgent);
            } catch (IllegalArgumentException ignore) {
            }
        }
        return chain.proceed(builder.build());
    }
}
