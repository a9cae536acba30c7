/*
 * Asks the server's settings endpoint, with a GET and an empty parameter map, for the base URLs
 * used for downloads and images. It hands each URL to AppConfig only inside the success callback.
 * The failure listener is empty, so a failed request leaves the current AppConfig values as they
 * were.
 */
package com.pelnoren.audiobook.model;

import android.content.Context;
import android.text.TextUtils;

import com.pelnoren.audiobook.app.config.AppConfig;
import com.pelnoren.audiobook.app.http.request.HttpRequestBuilder;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.util.HashMap;
import java.util.Map;

public class ConfigData {
    public void setting(Context context){
        Map<String,String> param = new HashMap<>();
        new HttpRequestBuilder(context).interfaceName("/api/settings")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param(param)
                .httpRequestSuccessListener(object -> {
                    String downloadBaseUrl = object.optString("downloadBaseUrl");
                    String imageBaseUrl = object.optString("imageBaseUrl");
                    // optString returns an empty string when the key is missing, so a reply
                    // without a URL keeps the current AppConfig value instead of clearing it.
                    if(!TextUtils.isEmpty(downloadBaseUrl)){
                        AppConfig.updateDownloadUrl(downloadBaseUrl);
                    }
                    if(!TextUtils.isEmpty(imageBaseUrl)){
                        AppConfig.updateImageUrl(imageBaseUrl);
                    }
                }).httpRequestFailedListener((code, message) -> {

        }).build().execute();
    }
}
