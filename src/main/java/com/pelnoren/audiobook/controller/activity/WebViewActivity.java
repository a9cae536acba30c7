/*
 * Shows a web page, or a card payment form, inside a WebView that is created at runtime and added
 * to a container in the layout. receiveParam picks the mode from the intent: a URL is loaded
 * normally, while a missing URL with a PayEntity switches to card pay, where loadDefaultUrl
 * injects a script that builds a hidden form and POSTs it. Every page load goes through loadUrl,
 * which attaches the HTTP client's common headers only when the target host matches the starting
 * URL's host. The WebViewClient sends link clicks through loadUrl and replaces a failed main-page
 * load with a blank page plus a retry view, and the page can close the screen by calling
 * pay.close().
 */
package com.pelnoren.audiobook.controller.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.app.base.BaseApplication;
import com.pelnoren.audiobook.app.base.BaseActivity;
import com.pelnoren.audiobook.app.base.BaseTextView;
import com.pelnoren.audiobook.app.base.OnBaseClickListener;
import com.pelnoren.audiobook.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.audiobook.app.utils.ToastUtils;
import com.pelnoren.audiobook.model.PayEntity;
import com.pelnoren.audiobook.widget.BaseWebView;
import com.pelnoren.audiobook.widget.BaseWebViewClient;
import com.pelnoren.audiobook.widget.ErrorView;
import com.pelnoren.http.HttpClientEx;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import party.analytics.android.sdk.annotation.TrackTitle;

@TrackTitle(title = "Web网页")
public class WebViewActivity extends BaseActivity {
    /**
     * Current main-page URL; it is updated on each intercepted navigation, and both error
     * callbacks compare against it to decide whether a failure concerns the main page.
     */
    protected String mUrl = null;
    private static final String URL_ABOUT = "about:blank";
    private ProgressBar mProgressBar;
    private ErrorView mWebErrorView;
    private FrameLayout mWebViewContainer;
    private BaseTextView titleView;
    private BaseWebView mWebView;
    private String mTitleOfWebPage = null;
    private PayEntity entity;
    /**
     * True only when the intent carried no URL but did carry a PayEntity; it selects the
     * form-posting branch of loadDefaultUrl.
     */
    private boolean mCardPay = false;
    private boolean isBanner;
    /**
     * Host of the URL received in the intent, fixed at that point; it is null in card-pay mode or
     * when no URL came in, and then isHeaderHost rejects every URL.
     */
    private String mHeaderHost = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate returns; loadUrl checks the WebView for null, so if the
        // WebView does not exist yet nothing is loaded.
        loadDefaultUrl();
    }

    @Override
    public void receiveParam() {
        Intent intent = getIntent();
        if (intent != null) {
            mUrl = intent.getStringExtra("url");
            entity = intent.getParcelableExtra("Info");
            // Card pay needs both an empty URL and a payment entity; when a URL is present it
            // always wins, even if an entity came in too.
            if(TextUtils.isEmpty(mUrl)&&entity!=null){
                mCardPay = true;
            }else{
                mCardPay = false;
                if (!TextUtils.isEmpty(mUrl) && !URLUtil.isNetworkUrl(mUrl)) {
                    mUrl = "http://" + mUrl;
                }
            }
            mHeaderHost = TextUtils.isEmpty(mUrl) ? null : Uri.parse(mUrl).getHost();
            mTitleOfWebPage = intent.getStringExtra("title");
            isBanner = intent.getBooleanExtra("isBanner",false);
        }
    }

    @Override
    public void initViews() {
        StatusBarUtil.setStatusBarMode(this,true,getResources().getColor(R.color.white));
        setContentView(R.layout.web_view_layout);
        titleView = (BaseTextView) findViewById(R.id.title_tv);
        titleView.setText(mTitleOfWebPage);

        OnBaseClickListener clickListener = new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                if (v.getId() == R.id.back_iv) {
                    WebViewActivity.this.onBackPressed();
                }
            }
        };
        findViewById(R.id.back_iv).setOnClickListener(clickListener);
        mWebErrorView = (ErrorView) findViewById(R.id.error_view);
        mWebViewContainer = findViewById(R.id.webViewContainer);
        // The WebView is built from getActivityForResult, which subclasses may override; it is
        // inserted at index 0 so it comes before the progress bar and the container's other
        // children.
        mWebView = new BaseWebView(getActivityForResult());
        mWebView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mWebViewContainer.addView(mWebView, 0); //添加WebView
        // The progress bar is optional in the container, so every later use checks it for null.
        mProgressBar = mWebViewContainer.findViewById(R.id.webProgressBar);
        if (null != mProgressBar) {
            mProgressBar.setVisibility(View.INVISIBLE);
            mProgressBar.setMax(100);
        }
        // Retry hides the error view and clears history so back does not return to the blank error
        // page. It then reloads through the same mode choice as the first load, which in card-pay
        // mode posts the form again.
        mWebErrorView.setOnRetryClick(() -> {
            if (null != mWebErrorView) {
                mWebErrorView.setVisibility(View.GONE);
            }

            if (null != mWebView) {
                mWebView.clearHistory();
            }
            loadDefaultUrl();
        });
    }

    /**
     * Returns the application context rather than this activity; the WebView in initViews is
     * constructed with whatever this returns.
     */
    protected Context getActivityForResult() {
        return BaseApplication.getContext();
    }

    @Override
    public void initData() {
        if (mWebView != null) {
            final WebSettings settings = mWebView.getSettings();
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            settings.setJavaScriptEnabled(true);
            settings.setLoadsImagesAutomatically(true);

            /**
             * 设置pay接口名，js里将会使用pay.close()调用
             * 里面含有close()方法等待js调用关闭页面
             */
            mWebView.addJavascriptInterface(this, "pay");
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);

            // Mixed content mode exists only from API 21; compatibility mode lets a secure page
            // load some insecure resources.
            if (Build.VERSION.SDK_INT >= 21) {
                settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }

            settings.setSavePassword(false);
            settings.setDomStorageEnabled(true);
            settings.setAppCacheEnabled(true);
            mWebView.fixHcSecurity();
            mWebView.setWebViewClient(new BaseWebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Returning true for every URL means the WebView never navigates on its own.
                    // http, https and about:blank go through loadUrl, so mUrl tracks the page and
                    // headers are added; any other scheme is dropped.
                    if (URLUtil.isNetworkUrl(url) || URL_ABOUT.equalsIgnoreCase(url)) {
                        mUrl = url;
                        loadUrl(url);
                    }
                    return true;
                }

                @Override
                public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                    // request.getUrl is only available from Lollipop on, so the check runs only
                    // there.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        String mainUrl = (mUrl == null ? "" : mUrl.replaceAll("/", ""));
                        if (TextUtils.equals(request.getUrl().toString().replaceAll("/", ""), mainUrl)) {
                            if (null != mWebView) {
                                // The blank page is loaded directly on the WebView rather than
                                // through loadUrl, so mUrl keeps the failed URL and retry reloads
                                // it.
                                mWebView.loadUrl(URL_ABOUT);
                            }
                            if (null != mWebErrorView) {
                                mWebErrorView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    // Older error callback that applies the same slash-insensitive main-page check
                    // as onReceivedHttpError.
                    String mainUrl = (mUrl == null ? "" : mUrl.replaceAll("/", ""));
                    if (TextUtils.equals(failingUrl.replaceAll("/", ""), mainUrl)) {
                        if (null != mWebView) {
                            mWebView.loadUrl(URL_ABOUT);
                        }
                        if (null != mWebErrorView) {
                            mWebErrorView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
            mWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onReceivedTitle(WebView view, String title) {
                    // The page's own title is shown only when the intent supplied none and the
                    // page is not a banner.
                    if (TextUtils.isEmpty(mTitleOfWebPage) && !isBanner) {
                        onUpdateTitle(title);
                    }
                }

                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    if (null != mProgressBar) {
                        mProgressBar.setProgress(newProgress);
                    }
                    // The bar is made visible by loadUrl and stays visible until progress reaches
                    // 100.
                    if (newProgress == 100 && mProgressBar != null) {
                        mProgressBar.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }

    /**
     * 注解不能少
     * 可被js调用的方法必须添加 @JavascriptInterface 注解
     */
    @JavascriptInterface
    public void close() {
        Log.e("tag", "关闭页面");
        // Called from the page's JavaScript as pay.close(), so a page loaded here can dismiss this
        // screen.
        finish();
    }

    protected void loadDefaultUrl() {
        // Card pay first defines payJs in the current page and then calls it; the second load must
        // come after the first because it uses the function the first one creates. payJs builds a
        // hidden POST form with MerchantID, TradeInfo, TradeSha and Version fields, appends it to
        // the body and submits it to path.
        if(mCardPay){
            loadUrl("javascript: function payJs(path,m,t,s,v){\n" +
                    "    var form=  document.createElement(\"form\");\n" +
                    "    form.setAttribute(\"method\",\"POST\");\n" +
                    "    form.setAttribute(\"action\",path);\n" +
                    "    var md= document.createElement(\"input\");\n" +
                    "    md.setAttribute(\"type\",\"hidden\");\n" +
                    "    md.setAttribute(\"name\",\"MerchantID\");\n" +
                    "    md.setAttribute(\"id\",\"MerchantID\");\n" +
                    "    md.setAttribute(\"value\",m);\n" +
                    "    form.appendChild(md);\n" +
                    "    var ti= document.createElement(\"input\");\n" +
                    "    ti.setAttribute(\"type\",\"hidden\");\n" +
                    "    ti.setAttribute(\"name\",\"TradeInfo\");\n" +
                    "    ti.setAttribute(\"id\",\"TradeInfo\");\n" +
                    "    ti.setAttribute(\"value\",t);\n" +
                    "    form.appendChild(ti);\n" +
                    "    var ts=  document.createElement(\"input\");\n" +
                    "    ts.setAttribute(\"type\",\"hidden\");\n" +
                    "    ts.setAttribute(\"name\",\"TradeSha\");\n" +
                    "    ts.setAttribute(\"id\",\"TradeSha\");\n" +
                    "    ts.setAttribute(\"value\",s);\n" +
                    "    form.appendChild(ts);\n" +
                    "    var vs=  document.createElement(\"input\");\n" +
                    "    vs.setAttribute(\"type\",\"hidden\");\n" +
                    "    vs.setAttribute(\"name\",\"Version\");\n" +
                    "    vs.setAttribute(\"id\",\"Version\");\n" +
                    "    vs.setAttribute(\"value\",v);\n" +
                    "    form.appendChild(vs);\n" +
                    "    document.body.appendChild(form);\n" +
                    "    form.submit();\n" +
                    "}");
            // Each entity value is escaped before it is placed between double quotes, so a quote
            // or newline inside a value cannot end the string literal early.
            loadUrl("javascript: payJs(\""+escapeJs(entity.getUrl())+"\",\""+escapeJs(entity.getMerchantID())+"\",\""+escapeJs(entity.getTradeInfo())+"\",\""+escapeJs(entity.getTradeSha())+
                    "\",\""+escapeJs(entity.getVersion())+"\")");
        }else{
            loadUrl(mUrl);
        }

    }

    // 转义后放入js的双引号字符串中
    private static String escapeJs(Object value) {
        // Backslashes are doubled first so that the escapes added by the later replacements are
        // not doubled again; for example the text a"b\c becomes a\"b\\c, and a null value becomes
        // the text null.
        return String.valueOf(value).replace("\\", "\\\\").replace("\"", "\\\"")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    protected void loadUrl(final String url) {
        // A URL that is null, empty or shorter than four characters is refused with a toast
        // instead of being loaded.
        if (!TextUtils.isEmpty(url) &&url.length()>=4) {
            if (null != mProgressBar) {
                mProgressBar.setVisibility(View.VISIBLE);
            }
            HashMap<String, String> loadUrlParam = new HashMap<>();
            // Headers are copied into a fresh map, skipping null entries, and only for the
            // starting host; every other URL is loaded with an empty header map.
            Map<String, String> headerMap = HttpClientEx.get().commonHeaders();
            if (null != headerMap && headerMap.size() > 0 && isHeaderHost(url)) {
                Set<Map.Entry<String, String>> set = headerMap.entrySet();
                for (Map.Entry<String, String> entry : set) {
                    if (null == entry) {
                        continue;
                    }
                    loadUrlParam.put(entry.getKey(), entry.getValue());
                }
            }
            if (null != mWebView) {
                mWebView.loadUrl(url, loadUrlParam);
            }
        } else {
            ToastUtils.showText(R.string.url_error);
        }
    }

    private boolean isHeaderHost(String url) {
        // Only http and https URLs whose host equals, ignoring case, the host of the intent URL
        // qualify; for example, after starting on host A, a link to host B loads without the
        // common headers.
        if (TextUtils.isEmpty(mHeaderHost) || !URLUtil.isNetworkUrl(url)) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        return host != null && host.equalsIgnoreCase(mHeaderHost);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mWebView != null) {
            mWebView.onHcResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mWebView != null) {
            mWebView.onHcPause();
        }
    }

    @Override
    public void onDestroy() {
        // Teardown stops and blanks the page, clears cache and form data, detaches the WebView
        // from the container and then destroys it. Setting the field to null makes the null checks
        // in callbacks and loadUrl skip it afterwards.
        if (mWebView != null) {
            mWebView.stopLoading();
            mWebView.loadUrl("");
            mWebView.reload();
            mWebView.clearCache(true);
            mWebView.clearFormData();
            mWebViewContainer.removeView(mWebView);
            mWebView.removeAllViews();
            mWebView.onHcDestroy();
            mWebView = null;
        }
        super.onDestroy();
    }

    private void onUpdateTitle(String newTitle) {
        // Skips setText when the title is unchanged.
        if (!TextUtils.equals(titleView.getText(), newTitle)) {
            titleView.setText(newTitle);
        }
    }
}
