package com.pelnoren.http.request;

import com.pelnoren.http.httpenum.HttpCacheEnum;
import com.pelnoren.http.httpenum.HttpMethodEnum;

import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.RequestBody;

/**
 * A request whose params go as an application/x-www-form-urlencoded body (GET: as the query).
 */
public class HttpFormRequest extends HttpRequest {

    private HttpFormRequest() {
    }

    /**
     * A new builder for one request.
     */
    public static HttpFormRequestBuilder getOnceBuilder() {
        return new HttpFormRequestBuilder();
    }

    @Override
    public RequestBody getBody() {
        // Always a body, even an empty one: OkHttp needs one for POST/PUT.
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.add(entry.getKey(), entry.getValue());
        }
        return builder.build();
    }

    public static class HttpFormRequestBuilder {
        private final HttpFormRequest request = new HttpFormRequest();

        public HttpFormRequestBuilder hideCommonHeaders(boolean hide) {
            request.hideCommonHeaders = hide;
            return this;
        }

        public HttpFormRequestBuilder method(HttpMethodEnum method) {
            if (method != null) {
                request.method = method;
            }
            return this;
        }

        public HttpFormRequestBuilder host(String host) {
            request.host = host;
            return this;
        }

        public HttpFormRequestBuilder api(String api) {
            request.api = api;
            return this;
        }

        public HttpFormRequestBuilder cacheMode(HttpCacheEnum cacheMode) {
            if (cacheMode != null) {
                request.cacheMode = cacheMode;
            }
            return this;
        }

        /**
         * A null name or value is ignored; a repeated name replaces the earlier value.
         */
        public HttpFormRequestBuilder addHeader(String name, String value) {
            if (name != null && value != null) {
                request.headers.put(name, value);
            }
            return this;
        }

        /**
         * Entries are copied; an empty key is skipped and a null value is sent as "".
         */
        public HttpFormRequestBuilder addParams(HashMap<String, String> params) {
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    String key = entry.getKey();
                    if (key == null || key.isEmpty()) {
                        continue;
                    }
                    request.params.put(key, entry.getValue() == null ? "" : entry.getValue());
                }
            }
            return this;
        }

        public HttpFormRequest build() {
            return request;
        }
    }
}
