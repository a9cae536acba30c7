/*
 * Gives web models a shared base. It forwards URL-building results to one callback, owns the JS
 * bridge that relays intents, callbacks and page events, and answers WebView requests for
 * registered URLs from local content. buildJsBridge must run before the interceptor, callback and
 * page-event methods, which do nothing while no bridge exists. A successful URL build also starts
 * the analytics properties with that URL, and release detaches the callback and frees the bridge.
 */
package com.pelnoren.audiobook.app.pay.model;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.webkit.WebResourceResponse;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import com.pelnoren.audiobook.app.pay.contract.JsBridgeWebContract;
import com.michong.js.JsBridge;
import com.michong.js.JsCallbackSubscriber;
import com.michong.js.JsIntentInterceptor;
import com.michong.js.JsIntentSubscriber;
import com.michong.js.entity.JsIntentEntity;

import java.util.HashMap;
import java.util.Map;

/**
 * @描述: js网页模型
 */
public abstract class AbsJsBridgeWebModel implements JsBridgeWebContract.IModel {

    /**
     * Local content and MIME type to serve for one intercepted URL.
     */
    private static class InterceptResources {
        public final Uri uri;
        public final String mimeType;

        public InterceptResources(final Uri uri, final String mimeType) {
            this.uri = uri;
            this.mimeType = mimeType;
        }
    }

    private JsBridgeWebContract.IModel.ModelCallback mCallback;
    private Handler mCallbackHandler = new Handler();
    /**
     * Keyed by the exact URL string, so a URL that differs only in query or case is not
     * intercepted.
     */
    private final ArrayMap<String, InterceptResources> mInterceptRequestMap = new ArrayMap<>();
    private JsBridge mJsBridge;
    protected Map<String, Object> partyAnalyticsMap;
    @CallSuper
    @Override
    public void addRequestIntercept(final String url, final Uri uri, final String mimeType) {
        // Adding the same URL again replaces its earlier mapping.
        mInterceptRequestMap.put(url, new InterceptResources(uri, mimeType));
    }

    @CallSuper
    @Override
    public void removeRequestIntercept(final String url) {
        mInterceptRequestMap.remove(url);
    }

    @CallSuper
    @Override
    public void clearRequestIntercept() {
        mInterceptRequestMap.clear();
    }

    /**
     * Notifies the callback if one is set, then replaces partyAnalyticsMap with a single url
     * entry, storing an empty string for a null URL.
     */
    protected final void callbackBuildUrlSucceed(final String url) {
        if (mCallback != null) {
            mCallback.onBuildWebUrlSuccess(url);
        }
        HashMap<String, Object> baseMap = new HashMap<>();
        baseMap.put("url", url == null ? "" : url);
        partyAnalyticsMap = baseMap;
    }

    protected final void callbackBuildUrlFailed(final int errno, final String errmsg) {
        if (mCallback != null) {
            mCallback.onBuildWebUrlFailed(errno, errmsg);
        }
    }

    @Nullable
    @Override
    public Map<String, String> provideHeaders(String url) {
        // By default no extra headers are sent; subclasses override this.
        return null;
    }

    @Override
    public final void setCallback(final JsBridgeWebContract.IModel.ModelCallback callback) {
        mCallback = callback;
    }

    @Nullable
    @Override
    public final WebResourceResponse shouldInterceptRequest(final ContentResolver contentResolver, final String url) {
        // Example: after addRequestIntercept(u, contentUri, "image/png"), a request for u gets a
        // response read from contentUri as image/png with UTF-8 encoding. An unmapped URL, a null
        // uri or type, or a failure to open the stream all yield null, so the WebView loads the
        // URL itself.
        final InterceptResources resources = mInterceptRequestMap.get(url);
        if (resources != null) {
            if (resources.uri != null && resources.mimeType != null) {
                try {
                    return new WebResourceResponse(resources.mimeType, "UTF-8", contentResolver.openInputStream(resources.uri));
                } catch (Exception ignored) {}
            }
        }
        return null;
    }

    @Override
    public final void buildJsBridge(final JsIntentSubscriber intentSubscriber, final JsCallbackSubscriber callbackSubscriber) {
        // The bridge gets both subscribers before the callback receives it, so the bridge handed
        // out is already wired.
        mJsBridge = JsBridge.build();
        mJsBridge.setIntentSubscriber(intentSubscriber);
        mJsBridge.setCallbackSubscriber(callbackSubscriber);
        if (mCallback != null) {
            mCallback.onBuildJsBridgeSucceed(mJsBridge.obtainBridge());
        }
    }

    @Override
    public final void buildJsBridgeInterceptor(final JsIntentInterceptor interceptor) {
        if (mJsBridge != null) {
            mJsBridge.setInterceptor(interceptor);
        }
    }

    @Override
    public final void buildJsCallback(@NonNull final JsIntentEntity entity) {
        if (mJsBridge != null) {
            mJsBridge.buildCallback(entity);
        }
    }

    @Override
    public void buildBackPressedCallback() {
        if (mJsBridge != null) {
            mJsBridge.buildBackPressedCallback();
        }
    }

    @Override
    public void buildPageStartedCallback() {
        if (mJsBridge != null) {
            mJsBridge.buildPageStartedCallback();
        }
    }

    @Override
    public void buildPageStoppedCallback() {
        if (mJsBridge != null) {
            mJsBridge.buildPageStoppedCallback();
        }
    }

    @Override
    public String filterJsExceptionUri(final String uri) {
        // Returns the input unchanged when no bridge exists or the input is null.
        return mJsBridge != null && uri != null ? mJsBridge.filterJsExceptionUrl(uri) : uri;
    }

    @Override
    public Map<String, Object> getPartyAnalyticsTrackProperties() {
        return partyAnalyticsMap;
    }

    @CallSuper
    @Override
    public final void release() {
        // Once the callback is cleared, later build results reach no one;
        // removeCallbacksAndMessages(null) drops every pending post on the handler.
        mCallback = null;
        mCallbackHandler.removeCallbacksAndMessages(null);
        if (mJsBridge != null) {
            mJsBridge.release();
        }
    }
}
