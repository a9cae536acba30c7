/*
 * A WebView subclass that absorbs failures the platform can throw. URL loads and over-scroll setup
 * that throw are caught rather than crashing, and the lifecycle calls go through reflection with a
 * direct call as fallback. It can also remove three named JavaScript interfaces on request, and it
 * builds a user agent string that adds the app's name and version name.
 */
package com.pelnoren.audiobook.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebView;

import com.pelnoren.audiobook.app.config.AppConfig;
import com.pelnoren.audiobook.app.utils.LogUtil;

import java.lang.reflect.InvocationTargetException;
import java.util.Locale;
import java.util.Map;

public class BaseWebView extends WebView {
    private static final String TAG = "WebView";

    public BaseWebView(Context context) {
        super(context);
    }

    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BaseWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public BaseWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
    }

    /**
     * A NullPointerException from the platform load is caught and dropped, so the call returns
     * with nothing loaded and no error reported. Other exceptions still propagate.
     */
    @Override
    public void loadUrl(String url) {
        try {
            super.loadUrl(url);
        } catch (NullPointerException e) {
        }
    }

    /**
     * Behaves like the single-argument form: only NullPointerException is absorbed.
     */
    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        try {
            super.loadUrl(url, additionalHttpHeaders);
        } catch (NullPointerException e) {
        }
    }

    /**
     * Any Throwable from the platform call, Errors included, is caught and not rethrown, so
     * setting the mode never fails to the caller.
     */
    @Override
    public void setOverScrollMode(int mode) {
        try {
            super.setOverScrollMode(mode);
        } catch (Throwable e) {
            String e0 = Log.getStackTraceString(e);
            if (e0.contains("android.content.pm.PackageManager$NameNotFoundException")) {
            } else if (e0.contains("java.lang.RuntimeException: Cannot load WebView")) {
            } else if (e0.contains("android.webkit.WebViewFactory$MissingWebViewPackageException: Failed to load WebView provider: No WebView installed")) {
            }
        }
    }

    //避免安全隐患
    public final void fixHcSecurity() {
        // Each removal has its own try, so an exception for one name does not stop the other two.
        try {
            removeJavascriptInterface("searchBoxJavaBridge_");
        } catch (Exception e) {/**/}
        try {
            removeJavascriptInterface("accessibility");
        } catch (Exception e) {/**/}
        try {
            removeJavascriptInterface("accessibilityTraversal");
        } catch (Exception e) {/**/}
    }

    //向右兼容，不歇菜
    public final void onHcResume() {
        boolean invoked = true;
        // onResume is looked up by name on the platform class and invoked on this view, and invoke
        // dispatches virtually. If any of the five caught exceptions occurs, invoked becomes false
        // and onResume() is called directly, with its exceptions only logged. An
        // InvocationTargetException means onResume itself threw, so in that case it runs a second
        // time.
        try {
            Class.forName("android.webkit.WebView").getMethod("onResume", new Class[0]).invoke(this, new Object[0]);
        } catch (IllegalArgumentException e) {
            LogUtil.d(TAG, e);
            invoked = false;
        } catch (IllegalAccessException e) {
            LogUtil.d(TAG, e);
            invoked = false;
        } catch (InvocationTargetException e) {
            LogUtil.d(TAG, e);
            invoked = false;
        } catch (NoSuchMethodException e) {
            LogUtil.d(TAG, e);
            invoked = false;
        } catch (ClassNotFoundException e) {
            LogUtil.d(TAG, e);
            invoked = false;
        }
        if (!invoked) {
            try {
                onResume();
            } catch (Exception e) {
                LogUtil.d(TAG, e);
            }
        }
    }

    //向右兼容，不歇菜
    public final void onHcPause() {
        boolean invoked = true;
        // Uses the same pattern as onHcResume, for onPause. The reflective call runs first, and a
        // direct onPause happens only after one of the caught exceptions.
        try {
            Class.forName("android.webkit.WebView").getMethod("onPause", new Class[0]).invoke(this, new Object[0]);
        } catch (IllegalArgumentException e) {
            LogUtil.d(TAG, e);
            invoked = false;
        } catch (IllegalAccessException e) {
            LogUtil.d(TAG, e);
            invoked = false;
        } catch (InvocationTargetException e) {
            LogUtil.d(TAG, e);
            invoked = false;
        } catch (NoSuchMethodException e) {
            LogUtil.d(TAG, e);
            invoked = false;
        } catch (ClassNotFoundException e) {
            LogUtil.d(TAG, e);
            invoked = false;
        }
        if (!invoked) {
            try {
                onPause();
            } catch (Exception e) {
                LogUtil.d(TAG, e);
            }
        }
    }

    //向右兼容，不歇菜
    public final void onHcDestroy() {
        boolean invoked = true;
        // Uses the same pattern for destroy. If destroy throws during the reflective call, the
        // InvocationTargetException path calls destroy() once more directly, and only logs what
        // that throws.
        try {
            Class.forName("android.webkit.WebView").getMethod("destroy", new Class[0]).invoke(this, new Object[0]);
        } catch (IllegalArgumentException e) {
            LogUtil.d(TAG, e);
            invoked = false;
        } catch (IllegalAccessException e) {
            LogUtil.d(TAG, e);
            invoked = false;
        } catch (InvocationTargetException e) {
            LogUtil.d(TAG, e);
            invoked = false;
        } catch (NoSuchMethodException e) {
            LogUtil.d(TAG, e);
            invoked = false;
        } catch (ClassNotFoundException e) {
            LogUtil.d(TAG, e);
            invoked = false;
        }
        if (!invoked) {
            try {
                destroy();
            } catch (Exception e) {
                LogUtil.d(TAG, e);
            }
        }
    }


    /**
     * @param originUserAgent
     * @return 提供给webview的默认userAgent
     */
    public final String provideHcOverloadedUserAgent(String originUserAgent) {
        // A null or empty originUserAgent yields "<name>/<versionName>(webview)". Otherwise the
        // original is kept and " <name>/<versionName>(webview)" is appended after a space. The
        // name is one of two fixed strings chosen by AppConfig.isEnglishVersion(). Locale.ENGLISH
        // keeps the formatting independent of the device locale.
        return TextUtils.isEmpty(originUserAgent) ? String.format(Locale.ENGLISH, "%s/%s(webview)", AppConfig.isEnglishVersion() ? "Novellers" : "WhaleBook", AppConfig.appVersionName()) : String.format(Locale.ENGLISH, "%s %s/%s(webview)", originUserAgent, AppConfig.isEnglishVersion() ? "Novellers" : "WhaleBook", AppConfig.appVersionName());
    }


}
