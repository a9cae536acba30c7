// Stand-in for an outside library: the maker's JS bridge (com.michong.js), written from its callers in app/pay.
package com.michong.js.entity;

/**
 * One callback to the page: the callback id (or a fixed event name) and the result JSON.
 */
public class JsCallbackEntity {

    private final String callbackId;
    private final String result;

    public JsCallbackEntity(String callbackId, String result) {
        this.callbackId = callbackId;
        this.result = result;
    }

    public String getCallbackId() {
        return callbackId;
    }

    public String getResult() {
        return result;
    }
}
