/*
 * Sends a POST to the banner endpoint with the clicked banner's id, showing no toast and no
 * loading indicator.
 */
package com.pelnoren.audiobook.app.dialog.info;

import android.content.Context;

import com.pelnoren.audiobook.app.http.request.HttpRequestBuilder;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>描述:上报Banner点击事件</p>
 */
public class BannerClickedReport {

    public void reportBannerClicked(Context context, int bannerId) {
        Map<String, String> params = new HashMap<>();
        // The parameter map holds only strings, so the id goes out in decimal form, for example 42
        // becomes "42".
        params.put("bannerId", String.valueOf(bannerId));
        // Nothing is returned and no response is handled here; the request is built and run in one
        // chain.
        new HttpRequestBuilder(context)
                .interfaceName("/api/banner")
                .httpMethodEnum(HttpMethodEnum.POST)
                .isShowToast(false)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param(params)
                .build()
                .execute();
    }
}
