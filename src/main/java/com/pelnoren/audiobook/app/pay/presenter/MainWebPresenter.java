/*
 * Builds the analytics property map for the web page by taking the model's map and adding the web
 * view's current address when it is an http or https URL.
 */
package com.pelnoren.audiobook.app.pay.presenter;

import android.webkit.URLUtil;

import com.pelnoren.audiobook.app.pay.contract.JsBridgeWebContract;

import java.util.Map;

public class MainWebPresenter extends AbsJsBridgeWebPresenter<JsBridgeWebContract.IModel, JsBridgeWebContract.IView> {

    public Map<String, Object> getPartyAnalyticsTrackProperties() {
        Map<String, Object> partyAnalyticsTrackProperties = mModel.getPartyAnalyticsTrackProperties();
        String currentWebViewUrl = mView.getCurrentWebViewUrl();
        // The model's map is changed in place and returned as is, so a null map or a non-network
        // URL such as a file or JavaScript address leaves it without a url entry.
        if (partyAnalyticsTrackProperties != null && URLUtil.isNetworkUrl(currentWebViewUrl)) {
            partyAnalyticsTrackProperties.put("url", currentWebViewUrl);
        }
        return partyAnalyticsTrackProperties;
    }
}
