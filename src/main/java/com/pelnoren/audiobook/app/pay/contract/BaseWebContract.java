/*
 * Declares the model, presenter and view contract shared by web pages. The model turns a launching
 * Intent into a URL and reports either that URL or an error code through its ModelCallback, and
 * the presenter starts this with buildUrl. The view then receives the URL with its headers, along
 * with progress, title, error and pause, resume or destroy instructions.
 */
package com.pelnoren.audiobook.app.pay.contract;

import android.content.Intent;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import com.pelnoren.audiobook.app.mvp.MVPFrameContract;

import java.util.Map;

/**
 * @描述: 网页契约
 */
public interface BaseWebContract {

    interface IModel<C extends IModel.ModelCallback> extends MVPFrameContract.IModel {

        interface ModelCallback {
            void onBuildWebUrlSuccess(final String url);

            void onBuildWebUrlFailed(final int errno, final String errmsg);
        }

        void buildWebUrl(Intent intent);

        /**
         * May return null when a URL needs no extra request headers.
         */
        @Nullable
        Map<String, String> provideHeaders(String url);

        void setCallback(final C callback);

        void release();
    }

    /**
     * Takes the model first and the view second, but hands them to the framework presenter in
     * view-then-model order.
     */
    abstract class IPresenter<M extends IModel, V extends IView> extends MVPFrameContract.IPresenter<V, M> {

        public abstract void buildUrl(@Nullable final Intent data);
    }

    interface IView extends MVPFrameContract.IView {

        void onReceivedProgressChanged(int newProgress);
        void onReceivedWebTitle(String title);
        void onReceivedWebError(String description);
        void onReceivedPauseWebViewInstructions();
        void onReceivedResumeWebViewInstructions();
        void onReceivedDestroyWebViewInstructions();

        void onReceivedWebUrl(String url, Map<String, String> headers);

        void onWebChromeClientCreated(WebChromeClient webChromeClient);
        void onWebClientCreated(WebViewClient webViewClient);

        String getCurrentWebViewUrl();
    }
}
