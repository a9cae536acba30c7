// Stand-in for an outside library: the maker's JS bridge (com.michong.js), written from its callers in app/pay.
package com.michong.js;

import com.michong.js.entity.JsCallbackEntity;

/**
 * Receives each finished JS callback; jsCallback is a script for the page (WebView.evaluateJavascript).
 * Called on the main thread.
 */
public interface JsCallbackSubscriber {

    void onBuildJsCallbackSucceed(JsCallbackEntity callbackEntity, String jsCallback);
}
