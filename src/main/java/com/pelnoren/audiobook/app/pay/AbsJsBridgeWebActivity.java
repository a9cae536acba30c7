/*
 * Shows a web page under a native title bar and lets a presenter (mPresenter) drive it through the
 * IView callbacks: the presenter supplies the URL and headers, title, right button, JS bridge,
 * WebView clients and script to evaluate. initViews inflates the layout, binds the title-bar
 * views, builds the WebView with onProvideWebView, moves it into the container from
 * onProvideWebViewContainer and configures its settings, then calls the subclass hooks. The mFlags
 * bitmask is shared state read by onReceivedWebUrl and onBackPressed; it starts with the progress,
 * received-URL and dark bits set and back interception off. After destroyWebView, mWebView is null
 * and every null-guarded WebView call here does nothing.
 */
package com.pelnoren.audiobook.app.pay;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.app.base.BaseApplication;
import com.pelnoren.audiobook.app.base.OnBaseClickListener;
import com.pelnoren.audiobook.app.mvp.BaseMVPFrameActivity;
import com.pelnoren.audiobook.app.pay.contract.JsBridgeWebContract;
import com.pelnoren.audiobook.app.tools.lang.LangManager;
import com.pelnoren.audiobook.widget.BaseWebView;
import com.pelnoren.audiobook.widget.ErrorView;
import com.michong.js.Bridge;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import party.analytics.android.sdk.autotrack.Helper;

/**
 * H5界面 (混合模式 / WebView + Native控件)
 */
public abstract class AbsJsBridgeWebActivity<P extends JsBridgeWebContract.IPresenter, M extends JsBridgeWebContract.IModel>
        extends BaseMVPFrameActivity<P, M>
        implements JsBridgeWebContract.IView
{
    public static final String TAG = "MainWebActivity";

    /**
     * 标题栏右侧区域可用
     */
    protected static final int FLAG_RIGHT_AREA_ENABLED = 0x00000001;

    /**
     * 响应接收到的URL
     */
    protected static final int FLAG_RESPOND_RECEIVED_URL = 0x00000002;

    /**
     * 是否拦截后退按钮的事件
     */
    protected static final int FLAG_INTERCEPT_BACK_BUTTON = 0x00000004;

    /**
     * 是否注册WebView进度变化事件
     */
    protected static final int FLAG_CARE_WEB_PROGRESS = 0x00000008;

    /**
     * 深色模式
     */
    protected static final int FLAG_DARK_STATUS = 0x00000010;

    /**
     * 标志位
     */
    private int mFlags = FLAG_CARE_WEB_PROGRESS | FLAG_RESPOND_RECEIVED_URL | FLAG_DARK_STATUS;

    /***
     * 消息队列
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper());

    /***
     * 根视图
     */
    protected View mRootView;

    /***
     * 标题中心文本视图
     */
    private TextView titleView;

    /***
     * 标题左侧图标视图
     */
    private ImageView back_iv;

    /***
     * 顶栏容器
     */
    private FrameLayout top_view;

    /***
     * 标题右侧文本视图
     */
    private TextView right_tv;

    /***
     * WebView
     */
    protected BaseWebView mWebView;

    /***
     * WebView 加载进度视图
     */
    protected ProgressBar mProgressView;

    /***
     * 加载WebView出现的错误视图
     */
    protected ErrorView mWebErrorView;

    /***
     * WebView容器控件
     */
    protected ViewGroup mWebViewContainer;

    /**
     * Forwards to the WebView's own pause hook; it does nothing when onProvideWebView returned
     * null or destroyWebView has already run.
     */
    @Override
    public void onReceivedPauseWebViewInstructions()
    {
        if (mWebView != null)
        {
            mWebView.onHcPause();
        }
    }

    @Override
    public void onReceivedResumeWebViewInstructions()
    {
        if (mWebView != null)
        {
            mWebView.onHcResume();
        }
    }

    @Override
    public void onReceivedDestroyWebViewInstructions()
    {
        destroyWebView();
    }

    /***
     * 当前WebView的地址，非网络地址时取原始地址
     */
    @Override
    public String getCurrentWebViewUrl()
    {
        // URLUtil.isNetworkUrl accepts only http and https, so a null URL or any other scheme,
        // such as the about:blank that onReceivedWebError loads, falls back to getOriginalUrl;
        // that fallback is returned as is, even if it is not a network URL either.
        if (mWebView != null)
        {
            String url = mWebView.getUrl();
            if (!URLUtil.isNetworkUrl(url))
            {
                url = mWebView.getOriginalUrl();
            }
            return url;
        }
        return null;
    }

    @Override
    public final void initViews()
    {
        // The decor view is passed only so the root's layout params can be resolved; attachToRoot
        // is false and setContentView attaches it.
        mRootView = getLayoutInflater().inflate(onProvideLayoutRes(), (ViewGroup) getWindow().getDecorView(), false);
        setContentView(mRootView);

        // These ids must exist in the layout from onProvideLayoutRes; onInitListener uses back_iv
        // and mWebErrorView with no null check, so a layout without them fails there.
        top_view = findViewById(R.id.top_view);
        back_iv = findViewById(R.id.back_iv);
        titleView = findViewById(R.id.title_tv);
        right_tv = findViewById(R.id.right_tv);
        mWebErrorView = findViewById(R.id.error_view);
        mProgressView = findViewById(R.id.webProgressBar);

        // The container is looked up before the WebView and is used without a null check whenever
        // the WebView is non-null.
        mWebViewContainer = onProvideWebViewContainer(mRootView);
        mWebView = onProvideWebView(mRootView);

        if(mWebView != null)
        {
            mWebView.setHorizontalScrollBarEnabled(false);
            mWebView.setVerticalScrollBarEnabled(false);
            mWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            // A WebView that already has a parent, for example one a subclass takes from its
            // layout, must be detached first because addView throws for a child that has a parent;
            // index 0 draws it beneath the container's other children.
            final ViewParent parent = mWebView.getParent();
            if(parent instanceof ViewGroup)
            {
                ((ViewGroup)parent).removeView(mWebView);
            }
            mWebViewContainer.addView(mWebView, 0);
            WebSettings settings = mWebView.getSettings();
            settings.setLoadsImagesAutomatically(true);
            // The presenter-independent user agent is built by passing the WebView's default
            // string to the widget's own override method.
            settings.setUserAgentString(mWebView.provideHcOverloadedUserAgent(settings.getUserAgentString()));
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }

            settings.setSavePassword(false);
            settings.setDomStorageEnabled(true);
            settings.setAppCacheEnabled(true);
            // JavaScript must be on for pages to reach the object registered as "hc" in
            // onJsBridgeCreated.
            settings.setJavaScriptEnabled(true);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            {
                // Lets page media start playing without a user tap.
                settings.setMediaPlaybackRequiresUserGesture(false);
            }

            mWebView.fixHcSecurity();
        }

        LangManager.instance().refreshSavedLangFixWebView(BaseApplication.getContext());

        // Base listeners are set before the subclass hooks, so a subclass sees every view bound
        // and can replace these listeners.
        onInitListener();
        onFeatureBindView(mRootView);
        onFeatureAddListener(mRootView);
    }

    @Override
    public final void initData()
    {}

    /***
     * 初始化监听事件
     */
    protected final void onInitListener()
    {
        // The title-bar back icon goes through onBackPressed, so FLAG_INTERCEPT_BACK_BUTTON
        // applies to it just as to the system back key.
        back_iv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Helper.trackViewOnClick(view);
                onBackPressed();
            }
        });

        // Retry hides the error view and clears the back history so the about:blank page loaded on
        // error cannot be reached with back, then asks the presenter to rebuild the URL from the
        // launching intent.
        mWebErrorView.setOnRetryClick(() ->
        {
            mWebErrorView.setVisibility(View.GONE);
            if(mWebView != null) mWebView.clearHistory();
            mPresenter.buildUrl(getIntent());
        });
    }

    /***
     * 创建WebView
     *
     * @param view 根视图
     * @return WebView
     */
    protected BaseWebView onProvideWebView(@NonNull View view)
    {
        // Creating a WebView can throw, for example when the system WebView package cannot be
        // loaded; any Throwable yields null, and initViews then skips all WebView setup.
        try
        {
            final BaseWebView baseWebView = new BaseWebView(view.getContext());
            baseWebView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return baseWebView;
        }
        catch (Throwable throwable) {}
        return null;
    }

    /***
     * 提供WebView容器
     *
     * @param view 根视图
     * @return WebView容器
     */
    protected ViewGroup onProvideWebViewContainer(@NonNull View view)
    {
        // Default container lookup; a subclass layout without this id returns null here.
        return view.findViewById(R.id.webViewContainer);
    }

    /***
     * 功能绑定视图
     *
     * @param view 根视图
     */
    protected void onFeatureBindView(@NonNull View view)
    {}

    /***
     * 功能增添监听
     *
     * @param view 根视图
     */
    protected void onFeatureAddListener(@NonNull View view)
    {}

    /***
     * 提供视图资源
     *
     * @return 布局资源id
     */
    @LayoutRes
    protected int onProvideLayoutRes()
    {
        // A subclass that overrides this must keep the view ids that initViews looks up.
        return R.layout.web_view_layout;
    }

    @Override
    public final void onReceivedWebError(String message)
    {
        // Loading about:blank replaces the failed page's content before the native error view is
        // shown; nothing happens once the activity is finishing.
        if(!isFinishing())
        {
            if (mWebView != null)
            {
                mWebView.loadUrl("about:blank");
            }
            mWebErrorView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onBackPressed()
    {
        // With the flag set, back goes only to the presenter and the activity is not closed here.
        if (hasFlag(FLAG_INTERCEPT_BACK_BUTTON))
        {
            mPresenter.onBackPressed();
        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    public final void onReceivedWebUrl(String url, Map<String, String> headers)
    {
        // Same test as hasFlag for this bit. Headers are copied into a fresh map, skipping null
        // entries; null or empty headers give an empty map, so loadUrl(url, {}) still runs. A null
        // or empty URL is ignored.
        if ((mFlags & FLAG_RESPOND_RECEIVED_URL) > 0 && !TextUtils.isEmpty(url))
        {
            final Map<String, String> kvMap = new HashMap<>();
            if (headers != null && headers.size() > 0)
            {
                Set<Map.Entry<String, String>> entrySet = headers.entrySet();
                for (Map.Entry<String, String> entry : entrySet)
                {
                    if (entry == null)
                    {
                        continue;
                    }
                    kvMap.put(entry.getKey(), entry.getValue());
                }
            }
            // 给WebView传值
            if (mWebView != null)
            {
                mWebView.loadUrl(url, kvMap);
            }
        }
    }

    @Override
    public final void onReceivedWebTitle(String title)
    {
        // titleView is used without a null check, so this needs initViews to have run.
        titleView.setText(title);
    }

    @Override
    public void onReceivedRightButton(String Text, OnBaseClickListener listener)
    {
        // Enables the right text view, since its enabled state is never set elsewhere in this
        // class, and replaces any earlier listener.
        right_tv.setEnabled(true);
        right_tv.setText(Text);
        right_tv.setOnClickListener(listener);
    }

    /**
     * @param display 是否显示或隐藏退出按钮
     */
    @Override
    public void onReceivedDisplayOrDisappearBackButton(boolean display)
    {
        if (back_iv != null)
        {
            back_iv.setVisibility(display ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * @param color 标题栏背景色
     */
    @Override
    public void onReceivedTitleBarColor(int color, int titleColor)
    {
        if (top_view != null) top_view.setBackgroundColor(color);
    }

    @Override
    public final void onJsBridgeCreated(Bridge bridge)
    {
        if (mWebView != null)
        {
            // Exposes the bridge to page script under the name "hc"; the WebView makes an injected
            // object visible only from the next page load on.
            mWebView.addJavascriptInterface(bridge, "hc");
        }
    }

    @Override
    public final void onWebClientCreated(WebViewClient client)
    {
        if (mWebView != null)
        {
            mWebView.setWebViewClient(client);
        }
    }

    @Override
    public final void onWebChromeClientCreated(WebChromeClient client)
    {
        if (mWebView != null)
        {
            mWebView.setWebChromeClient(client);
        }
    }

    @Override
    public final void onRequestCallbackJs(String js)
    {
        if (mWebView != null)
        {
            // evaluateJavascript exists from API 19 and returns its result to the presenter's
            // callback; below that the same string goes to loadUrl, so callers must pass it in a
            // form loadUrl runs as script.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            {
                mWebView.evaluateJavascript(js, mPresenter.createValueCallback());
            }
            else
            {
                mWebView.loadUrl(js);
            }
        }
    }

    @Override
    public final void onRequestInterceptBackButton(boolean intercept)
    {
        // Sets or clears the bit that onBackPressed checks.
        if (intercept)
        {
            addFlag(FLAG_INTERCEPT_BACK_BUTTON);
        }
        else
        {
            removeFlag(FLAG_INTERCEPT_BACK_BUTTON);
        }
    }

    @Override
    public void onReceivedProgressChanged(int progress)
    {
        // Example: 40 shows the bar at 40; 100 hides it with INVISIBLE, which keeps its layout
        // space. mProgressView has no null check, so the layout must contain it.
        mProgressView.setProgress(progress);
        if (progress == 100)
        {
            mProgressView.setVisibility(View.INVISIBLE);
        }
        else
        {
            mProgressView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 是否含有指定的标志位
     *
     * @param flags 标志位
     * @return 含有指定的标志位为true  不含有指定的标志位为false
     */
    protected final boolean hasFlag(int flags)
    {
        // True if any bit of the argument is set, not all of them. Example with the default 0x1A:
        // hasFlag(0x04) is false, hasFlag(0x04 | 0x08) is true.
        return ((flags & mFlags) != 0);
    }

    /**
     * 添加指定的标志位
     *
     * @param flags 标志位
     */
    protected final void addFlag(int flags)
    {
        // Bitwise OR, so adding a bit that is already set changes nothing.
        mFlags = mFlags | flags;
    }

    /**
     * 移除指定的标志位
     *
     * @param flags 标志位
     */
    protected final void removeFlag(int flags)
    {
        // Clears only the given bits. Example: mFlags 0x1A with flags 0x08 gives ~0x08 & 0x1A =
        // 0x12.
        flags = ~flags;
        mFlags = (flags & mFlags);
    }

    /**
     * 销毁WebView
     */
    private void destroyWebView()
    {
        if (mWebView != null)
        {
            // Loading stops and the cache (including disk files, since true is passed) and form
            // data are cleared; the view is detached from its parent before onHcDestroy, and the
            // field is nulled so later calls find no WebView.
            mWebView.stopLoading();
            mWebView.loadUrl("");
            mWebView.reload();
            mWebView.clearCache(true);
            mWebView.clearFormData();
            final ViewParent parent = mWebView.getParent();
            if(parent instanceof ViewGroup)
            {
                ((ViewGroup)parent).removeView(mWebView);
            }
            mWebView.removeAllViews();
            mWebView.onHcDestroy();
            mWebView = null;
        }
    }

    /**
     * 设置webview中js是否生效
     *
     * @param flag false：禁用 true：开启
     */
    private void setWebViewJavascriptEnabled(boolean flag)
    {
        if (mWebView != null)
        {
            WebSettings webSettings = mWebView.getSettings();
            webSettings.setJavaScriptEnabled(flag);
        }
    }
}
