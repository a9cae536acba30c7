// Stand-in for an outside library: the maker's JS bridge (com.michong.js), written from its callers in app/pay.
package com.michong.js;

import android.os.Handler;
import android.os.Looper;

import com.michong.js.entity.JsCallbackEntity;
import com.michong.js.entity.JsIntentEntity;

import org.json.JSONObject;

/**
 * Owner of one Bridge. Page requests reach the intent subscriber through the Bridge; answers and
 * page events go back as scripts through the callback subscriber, always on the main thread:
 * <pre>window.hcCallback && window.hcCallback("&lt;callbackId&gt;", &lt;result json&gt;)</pre>
 * Page events use the same function with a fixed id in place of the callback id
 * ("pageStarted", "pageStopped", "backPressed") and the result {"errno":0,"msg":""}.
 * The result JSON is described in JsIntentEntity.
 */
public class JsBridge {

    private static final String EVENT_PAGE_STARTED = "pageStarted";
    private static final String EVENT_PAGE_STOPPED = "pageStopped";
    private static final String EVENT_BACK_PRESSED = "backPressed";

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Bridge mBridge = new Bridge(mMainHandler);
    private volatile JsCallbackSubscriber mCallbackSubscriber;

    private JsBridge() {
    }

    public static JsBridge build() {
        return new JsBridge();
    }

    public void setIntentSubscriber(JsIntentSubscriber subscriber) {
        mBridge.subscriber = subscriber;
    }

    public void setCallbackSubscriber(JsCallbackSubscriber subscriber) {
        mCallbackSubscriber = subscriber;
    }

    public void setInterceptor(JsIntentInterceptor interceptor) {
        mBridge.interceptor = interceptor;
    }

    /**
     * The object to add with WebView.addJavascriptInterface(bridge, "hc").
     */
    public Bridge obtainBridge() {
        return mBridge;
    }

    /**
     * Sends the entity's result to the page callback named by its callback id. Requests without a
     * callback id get no answer.
     */
    public void buildCallback(JsIntentEntity entity) {
        if (entity == null || entity.getCallbackId() == null || entity.getCallbackId().length() == 0) {
            return;
        }
        emit(entity.getCallbackId(), entity.buildResultJson());
    }

    public void buildBackPressedCallback() {
        emitEvent(EVENT_BACK_PRESSED);
    }

    public void buildPageStartedCallback() {
        emitEvent(EVENT_PAGE_STARTED);
    }

    public void buildPageStoppedCallback() {
        emitEvent(EVENT_PAGE_STOPPED);
    }

    /**
     * Requests travel through the Bridge method, never through URLs, so no URL carries a bridge
     * request to filter out: the url comes back unchanged.
     */
    public String filterJsExceptionUrl(String url) {
        return url;
    }

    /**
     * Drops the subscribers and the interceptor; later page requests and callbacks are ignored.
     */
    public void release() {
        mBridge.subscriber = null;
        mBridge.interceptor = null;
        mCallbackSubscriber = null;
        mMainHandler.removeCallbacksAndMessages(null);
    }

    private void emitEvent(String event) {
        emit(event, new JsIntentEntity(event, event, null).buildResultJson());
    }

    private void emit(String callbackId, String resultJson) {
        final JsCallbackEntity callbackEntity = new JsCallbackEntity(callbackId, resultJson);
        final String js = "window.hcCallback && window.hcCallback(" + JSONObject.quote(callbackId) + ", " + resultJson + ")";
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(callbackEntity, js);
        } else {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    deliver(callbackEntity, js);
                }
            });
        }
    }

    private void deliver(JsCallbackEntity callbackEntity, String js) {
        JsCallbackSubscriber subscriber = mCallbackSubscriber;
        if (subscriber != null) {
            subscriber.onBuildJsCallbackSucceed(callbackEntity, js);
        }
    }
}
