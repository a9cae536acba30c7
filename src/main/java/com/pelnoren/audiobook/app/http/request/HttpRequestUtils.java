/*
 * Keeps a shared, bounded set of keys for in-flight requests and builds both those keys and
 * request signatures. Each key is the method name, host, interface and encoded parameters joined
 * into one string, leaving out _time and _sign so a request keeps one key however it is re-signed.
 * HttpRequestTask adds a key before sending, reads it as the request's tag, and removes it on
 * finish, cancel or retry; cancelRequestTask uses the same lookup to cancel. generateSign
 * separately sorts the parameters and hashes them with a timestamp and the app's sign value.
 */
package com.pelnoren.audiobook.app.http.request;

import android.text.TextUtils;

import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.app.config.AppConfig;
import com.pelnoren.audiobook.app.http.HttpException;
import com.pelnoren.audiobook.app.utils.HashUtils;
import com.pelnoren.http.HttpClientEx;
import com.pelnoren.http.NaturalOrderComparator;
import com.pelnoren.http.httpenum.HttpMethodEnum;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Http请求基本工具类
 */
public final class HttpRequestUtils {
    private final static int CAPACITY_COUNT = 64;
    /**
     * Holds at most 64 keys; add on a full LinkedBlockingQueue throws IllegalStateException rather
     * than returning false.
     */
    private final static BlockingQueue<String> apiBlockingQueue = new LinkedBlockingQueue<>(CAPACITY_COUNT);

    /**
     * @param builder 将host、interface拼成字符串uri
     */
    static String generateMd5RequestUrl(HttpRequestBuilder builder) {
        if (builder == null) return "";
        // A null builder yields "", which every queue method treats as having no key.
        return generateMd5RequestUrl(builder.host, builder.interfaceName, builder.paramMap, builder.httpMethodEnum);
    }

    public static String generateMd5RequestUrl(String host, String interfaceName, HttpMethodEnum httpMethodEnum) {
        return generateMd5RequestUrl(host, interfaceName, null, httpMethodEnum);
    }

    /**
     * 将主机名、接口名、和请求参数paramMap拼成字符串
     * @param paramMap 请求参数，"_time"和"_sign"不参与拼接
     * @param httpMethodEnum GET / POST
     * @return md5Url
     */

    private static String generateMd5RequestUrl(String host, String interfaceName, HashMap<String, String> paramMap,
                                                HttpMethodEnum httpMethodEnum) {
        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(interfaceName) || httpMethodEnum == null) {
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder(host);
        stringBuilder.append(interfaceName);
        if (paramMap != null && paramMap.size() > 0) {
            stringBuilder.append("?");
            Iterator<Map.Entry<String, String>> iterator = paramMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                String key= entry.getKey();
                // Excluding these two makes a key computed before the signing entries are added
                // equal to one computed after they are removed.
                if (TextUtils.equals(key, "_time") || TextUtils.equals(key, "_sign")){
                    continue;
                }
                String value = entry.getValue();
                value = value == null ? "" : value;
                // One empty key makes the whole result "", so the request cannot be queued.
                if (TextUtils.isEmpty(key))return "";
                try {
                    // Example: host "h", interface "/a" and {id: "1", _sign: "x"} build
                    // "h/a?id=1&"; the trailing "&" is kept and a null value is encoded as empty.
                    String element = String.format("%s=%s&", key,
                            URLEncoder.encode(value, "UTF-8"));
                    stringBuilder.append(element);
                } catch (UnsupportedEncodingException e) {
                    stringBuilder = new StringBuilder();
                }
            }
        }
        if (!TextUtils.isEmpty(stringBuilder.toString())) {
            // Prefixing the method name gives a GET and a POST to the same URL different keys.
            stringBuilder.insert(0, httpMethodEnum.getName() + "/");
        }
        return stringBuilder.toString();
    }

    static boolean addToBlockingQueue(HttpRequestBuilder builder) {
        if (builder == null) return false;
        // Requests that skip the queue are always accepted and are never stored.
        if (builder.ignoreBlockingQueue) return true;
        String md5RequestUrl = generateMd5RequestUrl(builder);
        if (TextUtils.isEmpty(md5RequestUrl)) {
            return false;
        } else {
            // Synchronizing makes the contains check and add one step, so two threads cannot both
            // insert the same key.
            synchronized (apiBlockingQueue) {
                if (apiBlockingQueue.contains(md5RequestUrl)) return false;
                return apiBlockingQueue.add(md5RequestUrl);
            }
        }
    }

    static void removeFromBlockingQueue(HttpRequestBuilder builder) {
        if (builder == null || builder.ignoreBlockingQueue) return;
        String md5RequestUrl = generateMd5RequestUrl(builder);
        if (!TextUtils.isEmpty(md5RequestUrl)) {
            synchronized (apiBlockingQueue) {
                if (apiBlockingQueue.contains(md5RequestUrl)) {
                    apiBlockingQueue.remove(md5RequestUrl);
                }
            }
        }
    }

    static String getFromBlockingQueue(HttpRequestBuilder builder) {
        String md5RequestUrl = generateMd5RequestUrl(builder);
        // Also covers a null builder, which gives "" here before builder is dereferenced below.
        if (TextUtils.isEmpty(md5RequestUrl)) {
            return "";
        }
        // A request outside the queue still gets its key back for use as a tag.
        if (builder.ignoreBlockingQueue) return md5RequestUrl;
        synchronized (apiBlockingQueue) {
            if (!TextUtils.isEmpty(md5RequestUrl) && apiBlockingQueue.contains(md5RequestUrl)) {
                return md5RequestUrl;
            }
        }

        return "";
    }

    /**
     * 取消请求
     *
     * @param builder HttpRequestBuilder
     */
    public static boolean cancelRequestTask(HttpRequestBuilder builder) {
        // True only when a key was found and a cancel was sent; a request whose key is not queued
        // returns false.
        if (builder == null || builder.context == null) return false;
        String md5Str = getFromBlockingQueue(builder);
        if (!TextUtils.isEmpty(md5Str) && HttpClientEx.get() != null) {
            HttpClientEx.get().cancelRequest(md5Str);
            return true;
        }
        return false;
    }

    /**
     * 生成sign
     *
     * @param paramMap request url param
     * @param timestamp request timestamp
     * @throws HttpException paramMap中存在空的key或value
     */
    public static String generateSign(HashMap<String, String> paramMap, String timestamp) throws HttpException {
        // Returns null for an empty map or empty timestamp. Unlike the key builder, _time and
        // _sign are not skipped here, and a null value throws instead of becoming empty.
        if (paramMap == null || paramMap.size() <= 0 || TextUtils.isEmpty(timestamp)) return null;
        String signStr = "";
        int size = paramMap.size();
        int index = 0;
        String[] paramArr = new String[size];
        Iterator<Map.Entry<String, String>> iterator = paramMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            String key = entry.getKey();
            String value = entry.getValue();
            if (TextUtils.isEmpty(key) || value == null)
                throw new HttpException(R.string.http_param_empty, new Throwable("paramMap key or value is null"));
            if (index < size) {
                paramArr[index++] = String.format("%s=%s", key, value);
            }
        }
        if (size > 0) {
            // Sorting with NaturalOrderComparator makes the signature independent of HashMap
            // iteration order.
            Arrays.sort(paramArr, new NaturalOrderComparator());
        }

        StringBuilder pureStr = new StringBuilder();
        int lastIndex = size - 1;
        for (int i = 0; i < size; i++) {
            pureStr.append(paramArr[i]);
            if (i < lastIndex) {
                pureStr.append("&");
            }
        }
        // Example: {b: "2", a: "1"} with timestamp "100" becomes "a=1&b=2|100|" followed by
        // AppConfig.Sign(), which HashUtils.md5String then hashes.
        pureStr.append("|").append(timestamp).append("|").append(AppConfig.Sign());
        signStr = new HashUtils().md5String(pureStr.toString());
        return signStr;
    }
}
