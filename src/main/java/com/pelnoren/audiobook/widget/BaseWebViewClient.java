/*
 * Every SSL error reaching this client ends in cancel() on its handler, so the load stops instead
 * of proceeding. A null handler just returns.
 */
package com.pelnoren.audiobook.widget;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class BaseWebViewClient extends WebViewClient {

    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        if (sslErrorHandler == null) return;
        // never load a page whose certificate failed validation
        sslErrorHandler.cancel();
    }
}
