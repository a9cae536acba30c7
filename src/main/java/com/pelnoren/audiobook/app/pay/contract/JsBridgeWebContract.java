/*
 * Extends the web contract with a JavaScript bridge. The model builds a bridge from intent and
 * callback subscribers, hands it to its callback, then relays back-press events, page start and
 * stop events and JS callbacks through it. It also keeps a table of URLs whose requests are
 * answered from local content. The view receives the bridge, title-bar colours, back-button and
 * right-button changes, and JS strings to run.
 */
package com.pelnoren.audiobook.app.pay.contract;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebResourceResponse;

import androidx.annotation.NonNull;

import com.pelnoren.audiobook.app.base.OnBaseClickListener;
import com.michong.js.Bridge;
import com.michong.js.JsCallbackSubscriber;
import com.michong.js.JsIntentInterceptor;
import com.michong.js.JsIntentSubscriber;
import com.michong.js.entity.JsIntentEntity;

import java.util.Map;

/**
 * @描述: js桥网页契约
 */
public interface JsBridgeWebContract extends BaseWebContract {

    interface IModel extends BaseWebContract.IModel<IModel.ModelCallback> {

        interface ModelCallback extends BaseWebContract.IModel.ModelCallback {

            void onBuildJsBridgeSucceed(final Bridge bridge);
        }

        void buildJsBridge(final JsIntentSubscriber intentSubscriber, final JsCallbackSubscriber callbackSubscriber);
        void buildJsBridgeInterceptor(final JsIntentInterceptor interceptor);
        void buildJsCallback(@NonNull final JsIntentEntity entity);
        void buildBackPressedCallback();
        void buildPageStartedCallback();
        void buildPageStoppedCallback();
        String filterJsExceptionUri(final String uri);

        /**
         * Maps a URL to local content and its MIME type; shouldInterceptRequest later serves that
         * content when the same URL is requested.
         */
        void addRequestIntercept(final String url, final Uri uri, final String mimeType);
        void removeRequestIntercept(final String url);
        void clearRequestIntercept();
        /**
         * Returns null when the URL has no usable mapping, which leaves the request to the
         * WebView.
         */
        WebResourceResponse shouldInterceptRequest(final ContentResolver contentResolver, final String url);

        Map<String, Object> getPartyAnalyticsTrackProperties();
    }

    abstract class IPresenter<M extends IModel, V extends IView> extends BaseWebContract.IPresenter<M, V> {

        /**
         * Redeclares onReceiveValue for String values, the callback type that presenters produce
         * through createValueCallback.
         */
        public interface WebValueCallback extends ValueCallback<String> {

            void onReceiveValue(final String value);
        }

        public abstract void onBackPressed();
        public abstract WebValueCallback createValueCallback();
        /**
         * Redeclared as abstract so that every JS bridge presenter must handle activity results
         * itself.
         */
        @Override
        public abstract void handleActivityResult(final int requestCode, final int resultCode, final Intent data);
    }

    interface IView extends BaseWebContract.IView {

        void onJsBridgeCreated(final Bridge bridge);
        void onReceivedTitleBarColor(final int bgColor, final int textColor);
        void onReceivedDisplayOrDisappearBackButton(final boolean show);
        void onReceivedRightButton(final String title, final OnBaseClickListener listener);
        void onRequestInterceptBackButton(final boolean intercept);
        void onRequestCallbackJs(final String js);
    }
}
