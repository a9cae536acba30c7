/*
 * Supplies a web page model with the HTTP client's common headers and with the page URL taken from
 * the launching Intent's "url" extra.
 */
package com.pelnoren.audiobook.model;

import android.content.Intent;

import com.pelnoren.audiobook.app.pay.model.AbsJsBridgeWebModel;
import com.pelnoren.http.HttpClientEx;

import java.util.Map;

public class MainWebModel extends AbsJsBridgeWebModel {
    private Map<String,String> mHeaders;

    public MainWebModel() {
    }

    @Override
    public Map<String, String> provideHeaders(String s) {
        // Headers are fetched once and reused for every later call, whatever URL is passed.
        if(mHeaders == null){
            mHeaders = HttpClientEx.get().commonHeaders();
        }
        return mHeaders;
    }

    @Override
    public void buildWebUrl(Intent intent) {
        String urlJson = "";
        if(intent!=null){
            urlJson = intent.getStringExtra("url");
        }
        callbackBuildUrlSucceed(urlJson);
    }
}
