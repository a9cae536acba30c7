/*
 * Fluent one-shot HTTP GET helper. Setters store url, host, api, params and a listener. execute
 * then fetches the url on a new single-thread executor and reports either the body text or a
 * failure message. Listener callbacks after the url check run on that executor thread, not the
 * main thread. execute reads only the url field, while buildHttpUrl assembles host, api and
 * encoded params into a query URL. Params wraps a map that ignores empty keys and stores null
 * values as empty strings.
 */
package com.pelnoren.audiobook.app.http;

import android.text.TextUtils;

import com.pelnoren.http.HttpClientEx;
import com.pelnoren.http.client.interfaces.HttpResponse;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.request.HttpFormRequest;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PlatformExecutor {

    private String url = "";
    private String host = "";
    private String api = "";
    private Params params;
    private IRequestListener requestListener;

    public PlatformExecutor setUrl(String url) {
        this.url = url;
        return this;
    }

    public PlatformExecutor setApi(String api) {
        this.api = api;
        return this;
    }

    public PlatformExecutor setHost(String host) {
        this.host = host;
        return this;
    }

    public PlatformExecutor setParams(Params params) {
        this.params = params;
        return this;
    }

    public PlatformExecutor setRequestListener(IRequestListener requestListener) {
        this.requestListener = requestListener;
        return this;
    }

    public void execute() {
        // An empty or null url fails synchronously on the caller's thread with "url illegal", and
        // no executor is created.
        final String url = getUrl();
        if (TextUtils.isEmpty(url)) {
            if (requestListener != null) {
                requestListener.onRequestFail("url illegal");
            }
            return;
        }
        // A fresh executor per call. The shutdown at the end of execute lets the submitted task
        // finish and then stops the thread, so execute never blocks.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                BufferedReader reader = null; // 用完记得close
                try {
                    HttpFormRequest.HttpFormRequestBuilder httpFormRequestBuilder = HttpFormRequest.getOnceBuilder();
                    // The whole url goes in as the host of a GET with the library's common headers
                    // hidden; no params are added here.
                    httpFormRequestBuilder.hideCommonHeaders(true);
                    httpFormRequestBuilder.method(HttpMethodEnum.GET);
                    httpFormRequestBuilder.host(url);
                    HttpFormRequest httpRequest = httpFormRequestBuilder.build();
                    HttpResponse httpResponse = HttpClientEx.get().execute(httpRequest);
                    if (httpResponse == null) {
                        // A null response ends the task with neither listener callback being
                        // invoked.
                        return;
                    }
                    // Any status other than 200, including other 2xx codes, is reported as
                    // "response error".
                    if (httpResponse.getStatusCode() != HttpURLConnection.HTTP_OK) {
                        if (requestListener != null) {
                            requestListener.onRequestFail("response error");
                        }
                        return;
                    }
                    // 读取响应
                    byte[] bytes = httpResponse.getResponseBody();
                    StringBuilder content = new StringBuilder();
                    // InputStreamReader without a charset decodes the bytes with the platform
                    // default charset.
                    reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(bytes)));
                    String line;
                    // readLine strips line terminators and each line is re-appended with "\n". As
                    // a result, CRLF bodies come back with LF only, and a non-empty body always
                    // ends in a newline.
                    while ((line = reader.readLine()) != null) {
                        content.append(line);
                        content.append("\n");
                    }
                    // A body with no lines leaves content empty, which is reported as a failure
                    // instead of an empty success.
                    if (TextUtils.isEmpty(content)) {
                        if (requestListener != null) {
                            requestListener.onRequestFail("response error");
                        }
                    } else {
                        if (requestListener != null) {
                            requestListener.onRequestSuccess(content.toString());
                        }
                    }
                } catch (Throwable e) {
                    // Catches every Throwable. An exception thrown by the listener's own
                    // onRequestSuccess also lands here, so the same listener then gets
                    // onRequestFail as well.
                    if (requestListener != null) {
                        requestListener.onRequestFail("response exception");
                    }
                } finally {
                    // The reader is closed on every path once created; close errors are ignored.
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (Exception e) {
                        }
                    }
                }
            }
        });
        executorService.shutdown();
    }

    private String buildHttpUrl() {
        // A missing host or Params object, or an empty map, reports a failure to the listener and
        // returns null.
        if (TextUtils.isEmpty(host) || params == null) {
            if (requestListener != null) {
                requestListener.onRequestFail("api null");
            }
            return null;
        }
        HashMap<String, String> param = params.getParam();
        if (param == null || param.isEmpty()) {
            if (requestListener != null) {
                requestListener.onRequestFail("params null");
            }
            return null;
        }
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(host);
        urlBuilder.append(api);
        urlBuilder.append("?");
        Set<Map.Entry<String, String>> entries = param.entrySet();
        for (Map.Entry<String, String> entry : entries) {
            String key = entry.getKey();
            String value = entry.getValue();
            // Entries with an empty key or a null value are skipped. Values are URL-encoded with
            // URLEncoder and keys are appended as they are.
            if (TextUtils.isEmpty(key) || value == null) {
                continue;
            }
            urlBuilder.append(key);
            urlBuilder.append('=');
            urlBuilder.append(URLEncoder.encode(value));
            urlBuilder.append('&');
        }
        // Drops the trailing '&', or the '?' when every entry was skipped. Example: host "h", api
        // "/a", params {q="x y"} gives "h/a?q=x+y".
        urlBuilder.deleteCharAt(urlBuilder.length() - 1);
        return urlBuilder.toString();
    }

    public String getUrl() {
        return this.url;
    }

    public static class Params {

        private HashMap<String, String> param = null;

        public Params() {
            this.param = new HashMap<>();
        }

        public HashMap<String, String> getParam() {
            return param;
        }

        /**
         * Empty or null keys are ignored, a null value is stored as "", and a repeated key
         * replaces the earlier value.
         */
        public void add(String key, String value) {
            if (TextUtils.isEmpty(key)) {
                return;
            }
            value = value == null ? "" : value;
            param.put(key, value);
        }
    }

    public interface IRequestListener {
        void onRequestSuccess(String response);

        void onRequestFail(String message);
    }
}
