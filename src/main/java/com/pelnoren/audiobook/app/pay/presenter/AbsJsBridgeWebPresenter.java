/*
 * Base presenter that connects a WebView page to a JavaScript bridge and answers the page's bridge
 * requests. When the view is created it builds the WebViewClient and WebChromeClient, has the
 * model build the bridge with a BaseJsIntentSubscriber, and then builds the URL from the intent
 * kept by onIViewReceivedIntent, so that callback must come first. The model's callbacks send the
 * URL and finished JS callback strings to the view. Subscriber handlers fill each JsIntentEntity
 * and pass it to mModel.buildJsCallback, while some requests are parked in fields until
 * handleActivityResult answers them. The shared state is mFlags, the last built URL used to match
 * page and error events, and a main-thread handler that raises a load timeout.
 */
package com.pelnoren.audiobook.app.pay.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelnoren.audiobook.app.base.OnBaseClickListener;
import com.pelnoren.audiobook.app.config.AppConfig;
import com.pelnoren.audiobook.app.config.DeviceConfig;
import com.pelnoren.audiobook.app.http.UserToken;
import com.pelnoren.audiobook.app.pay.WebViewData;
import com.pelnoren.audiobook.app.pay.contract.JsBridgeWebContract;
import com.pelnoren.audiobook.app.tools.immersive.ImmersiveConfig;
import com.pelnoren.audiobook.app.tools.lang.LangManager;
import com.pelnoren.audiobook.app.tools.lang.LangTypeEnum;
import com.pelnoren.audiobook.app.utils.Base64Utils;
import com.pelnoren.audiobook.app.utils.CommonUtils;
import com.pelnoren.audiobook.app.utils.LogUtil;
import com.pelnoren.audiobook.app.utils.TimeFormat;
import com.pelnoren.audiobook.widget.BaseWebViewClient;
import com.pelnoren.audiobook.widget.WebIntent;
import com.pelnoren.chunk.model.user.shop.RefundWebEntity;
import com.michong.js.Bridge;
import com.michong.js.JsCallbackSubscriber;
import com.michong.js.JsIntentSubscriber;
import com.michong.js.JsIntentSubscriberAdapter;
import com.michong.js.JsResultUtil;
import com.michong.js.config.JsCallbackEnum;
import com.michong.js.config.JsEnum;
import com.michong.js.entity.JsCallbackEntity;
import com.michong.js.entity.JsIntentEntity;

import java.lang.ref.WeakReference;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 利用Js桥接通信的网页处理presenter
 *
 * @parma M: 模型类型
 * @parma V：视图类型
 */
public abstract class AbsJsBridgeWebPresenter<M extends JsBridgeWebContract.IModel, V extends JsBridgeWebContract.IView>
        extends JsBridgeWebContract.IPresenter<M, V>
        implements JsBridgeWebContract.IModel.ModelCallback, JsCallbackSubscriber {

    /**
     * Set in onIViewReceivedIntent and read in onIViewCreated; if creation ran first, buildUrl
     * would get null and no title extra would be shown.
     */
    private Intent mInitialIntent;

    @Override
    protected void onIViewReceivedIntent(Intent intent, boolean isRecreating, Bundle savedInstanceState) {
        // Registered before onIViewCreated so that the results of buildJsBridge and buildWebUrl
        // reach onBuildJsBridgeSucceed and onBuildWebUrlSuccess on this presenter.
        mModel.setCallback(this);
        mInitialIntent = intent;
    }

    @Override
    public final void onIViewCreated() {
        // The clients come from overridable factories, and the bridge is built before buildUrl, so
        // both are handed to the view before any URL is sent to it.
        mClient = buildWebViewClient();
        mChromeClient = buildWebChromeClient();
        mModel.buildJsBridge(buildJsIntentSubscriber(), this);
        mView.onWebClientCreated(mClient);
        mView.onWebChromeClientCreated(mChromeClient);
        // The URL is sent to the view later, when the model calls onBuildWebUrlSuccess, which also
        // records it as the reference for timeout and error matching.
        buildUrl(mInitialIntent);
    }

    @Override
    public void onIViewStarted() {
        registerForActivityResult();
        mModel.buildPageStartedCallback();
    }

    @Override
    protected void onIViewResumed() {
        mView.onReceivedResumeWebViewInstructions();
    }

    @Override
    protected void onIViewPaused() {
        mView.onReceivedPauseWebViewInstructions();
    }

    @Override
    public void onIViewStopped() {
        // Paired with buildPageStartedCallback in onIViewStarted, so the page gets matching start
        // and stop notices through the model.
        mModel.buildPageStoppedCallback();
    }

    @Override
    public void onIViewDestroyed() {
        // The pending timeout is cancelled before the WebView is destroyed, so a queued message
        // cannot post an error to a torn-down view. The model is released last.
        cancelTimeoutCountdown();
        mView.onReceivedDestroyWebViewInstructions();
        mModel.release();
    }

    /**
     * Created once and shared by every caller; volatile with double-checked locking in
     * createValueCallback. Received values are ignored.
     */
    private volatile WebValueCallback mValueCallback;

    @Override
    public final WebValueCallback createValueCallback() {
        // The outer check skips the lock once the callback exists. The inner check under
        // synchronized(this) stops two threads that both saw null from creating two instances.
        if (mValueCallback == null) {
            synchronized (this) {
                if (mValueCallback == null) {
                    mValueCallback = new WebValueCallback() {
                        @Override
                        public void onReceiveValue(String value) {
                        }
                    };
                }
            }
        }
        return mValueCallback;
    }


    @Override
    public void buildUrl(Intent intent) {
        mModel.buildWebUrl(intent);
        // An optional "title" extra is shown at once; a bridge setTitle or a page title can
        // replace it later.
        if (intent != null && intent.hasExtra("title")) {
            mView.onReceivedWebTitle(intent.getStringExtra("title"));
        }
    }

    private WebViewClient mClient;

    private WebChromeClient mChromeClient;

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Each request code has one pending JsIntentEntity. It is read and cleared before any
        // checks, so a repeated or late result never answers the same JS request twice.
        if (requestCode == REQUEST_CODE_PAY) {   //支付
            JsIntentEntity tempPayIntent = mLastPayIntent;
            mLastPayIntent = null;
            if (data == null || tempPayIntent == null) {
                return;
            }
            data.getStringExtra("web_activity_pay_order_id");
            data.getStringExtra("web_activity_transaction_id");
            // Whenever an Intent comes back, the page is told the payment was Canceled. A null
            // data Intent sends no callback.
            tempPayIntent.setFailedResult(JsCallbackEnum.Canceled);
            mModel.buildJsCallback(tempPayIntent);
            return;
        } else if (requestCode == REQUEST_CODE_SHARE) {

            JsIntentEntity tempShareIntent = mLastShareIntent;
            mLastShareIntent = null;
            if (tempShareIntent == null) {
                return;
            }

            // Share result codes map as follows: 1023 gives the Failed errno with an unknown-error
            // message, 1024 gives the Canceled errno with a cancel message, and any other code,
            // RESULT_OK included, gives Failed.
            if (resultCode == 1023) {
                if (data != null) {
                    data.getIntExtra("share_type_index", -1);
                }
                tempShareIntent.setFailedResult(JsCallbackEnum.Failed.getErrno(), "未知错误");
                mModel.buildJsCallback(tempShareIntent);
                return;
            } else if (resultCode == 1024) {
                if (data != null) {
                    data.getIntExtra("share_type_index", -1);
                }
                tempShareIntent.setFailedResult(JsCallbackEnum.Canceled.getErrno(), "取消");
                mModel.buildJsCallback(tempShareIntent);
                return;
            } else {
                tempShareIntent.setFailedResult(JsCallbackEnum.Failed.getErrno(), "未知错误");
                mModel.buildJsCallback(tempShareIntent);
                return;
            }
        } else if (requestCode == REQUEST_CODE_BUY_VIP) {   //购买VIP
            JsIntentEntity tempBuyVipIntent = mLastBuyVipIntent;
            mLastBuyVipIntent = null;
            if (tempBuyVipIntent == null) {
                return;
            }

            // Only RESULT_OK counts as a successful VIP purchase; any other result code reports
            // Canceled.
            if (resultCode == Activity.RESULT_OK) {
                tempBuyVipIntent.setSucceedResult();

            } else {
                tempBuyVipIntent.setFailedResult(JsCallbackEnum.Canceled);
            }
            mModel.buildJsCallback(tempBuyVipIntent);
            return;
        }
    }

    @Override
    public final void onBackPressed() {
        // Back presses go to the model, so the page decides through the bridge what a back press
        // does.
        mModel.buildBackPressedCallback();
    }

    /**
     * The last URL sent to the view for loading. It is set here and by shouldOverrideUrlLoading,
     * and compared with slashes stripped in the client callbacks.
     */
    private String mLastBuildUrl;

    @Override
    public final void onBuildWebUrlSuccess(String url) {
        recordBuildUrl(url);
        // Headers are built for this exact URL, so they match what was just recorded.
        mView.onReceivedWebUrl(url, mModel.provideHeaders(url));
    }

    @Override
    public void onBuildWebUrlFailed(int errno, String describe) {
    }

    @Override
    public void onBuildJsBridgeSucceed(Bridge bridge) {
        mView.onJsBridgeCreated(bridge);
    }

    @Override
    public void onBuildJsCallbackSucceed(JsCallbackEntity callbackEntity, String jsCallback) {
        /*The ability to require a callback to the JS side.*/

        mView.onRequestCallbackJs(jsCallback);
    }

    /**
     * URI_INTENT_SCHEME turns "intent:" style links into an Intent. Empty or unparsable input
     * returns null, and that null is passed to shouldOverrideUnknownUrlLoading.
     */
    private Intent parseUrlToIntent(String url) {
        if (!TextUtils.isEmpty(url)) {
            try {
                return Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            } catch (URISyntaxException e) {
                LogUtil.d("AbsWeb", "parseUrl unsupport url:" + url);
            }
        }
        return null;
    }

    /**
     * 设置全面足够的JsIntentSubscriber的实现类.<br/>
     * 若提供的实现类里面并没有实现全部接口，请复写JsIntentSubscriberAdapter类或者常规实现JsIntentSubscriber.<br/>
     */
    protected JsIntentSubscriber buildJsIntentSubscriber() {
        return new BaseJsIntentSubscriber();
    }

    /**
     * 需要的话提供支持的业务WebViewClient.<br/>
     */
    protected WebViewClient buildWebViewClient() {
        return new AbsWebViewClient();
    }

    /**
     * 需要的话提供支持的业务WebChromeClient.<br/>
     */

    protected WebChromeClient buildWebChromeClient() {
        return new AbsWebChromeClient();
    }

    private void recordBuildUrl(String url) {
        mLastBuildUrl = url;
    }

    private String obtainBuildUrl() {
        // Returns an empty string instead of null, so the replaceAll comparisons in the clients
        // never fail on a missing URL.
        return mLastBuildUrl != null ? mLastBuildUrl : "";
    }

    /**
     * Static and holding only a weak reference, so a queued timeout message does not keep the
     * presenter alive. It is bound to the main looper so the view is touched on the UI thread.
     */
    private static class InnerHandler extends Handler {

        private final WeakReference<AbsJsBridgeWebPresenter> presenter;

        InnerHandler(AbsJsBridgeWebPresenter webPresenter) {
            super(Looper.getMainLooper());
            this.presenter = new WeakReference<>(webPresenter);
        }

        @Override
        public void handleMessage(Message msg) {
            AbsJsBridgeWebPresenter webPresenter = presenter.get();
            // The timeout error appears only if the presenter is still alive,
            // shouldOverrideWebError(-1) declines (-1 is the code the timeout uses), and mView is
            // an IView. Back interception is then released so the user can leave the page.
            if (webPresenter != null
                    && !webPresenter.shouldOverrideWebError(-1)
                    && webPresenter.mView instanceof JsBridgeWebContract.IView) {
                JsBridgeWebContract.IView view = (JsBridgeWebContract.IView) webPresenter.mView;
                view.onReceivedWebError("加载超时");
                view.onRequestInterceptBackButton(false);
            }
        }
    }

    private static final int MSG_LOADING_TIMEOUT = 1;

    private final InnerHandler mHandler = new InnerHandler(this);

    /**
     * Cancelling first keeps at most one countdown queued. A second onPageStarted for the built
     * URL restarts the 8000 ms window instead of adding another message.
     */
    private void orderTimeoutCountdown() {
        cancelTimeoutCountdown();
        mHandler.sendEmptyMessageDelayed(MSG_LOADING_TIMEOUT, 8000L);
    }

    private void cancelTimeoutCountdown() {
        mHandler.removeMessages(MSG_LOADING_TIMEOUT);
    }

    /**
     * Bits in mFlags. Bit 1 is set once the page sets a title through the bridge, which blocks
     * page titles. Bit 2 is set when the bridge turns off timeout checking.
     */
    private static final int FLAG_JS_BRIDGE_SETTED_TITLE = 1;

    private static final int FLAG_IGNORE_TIME_OUT = 2;

    private int mFlags;

    private static final String IGNORE_URL_SPECIAL_STR = "/";

    protected class AbsWebViewClient extends BaseWebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The countdown starts only for the recorded URL, not for other navigations, and only
            // when neither the shouldProcessLoadingTimeout hook nor the bridge flag has disabled
            // it.
            if (shouldProcessLoadingTimeout(url)
                    && (mFlags & FLAG_IGNORE_TIME_OUT) == 0
                    && TextUtils.equals(obtainBuildUrl().replaceAll(IGNORE_URL_SPECIAL_STR, ""), url != null ? url.replaceAll(IGNORE_URL_SPECIAL_STR, "") : "")) {
                orderTimeoutCountdown();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Finishing uses startsWith instead of equality. A built ".../page" that finishes as
            // ".../page?x=1" still cancels the countdown.
            if (shouldProcessLoadingTimeout(url)
                    && (mFlags & FLAG_IGNORE_TIME_OUT) == 0
                    && (url != null ? (url.replaceAll(IGNORE_URL_SPECIAL_STR, "")) : "").startsWith(obtainBuildUrl().replaceAll(IGNORE_URL_SPECIAL_STR, ""))) {
                cancelTimeoutCountdown();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The subclass hook decides first, using the raw URL and the parsed Intent. If it
            // declines, a WebIntent built from the URL tries to open it.
            boolean ans = shouldOverrideUnknownUrlLoading(url, parseUrlToIntent(url));
            if (!ans) {
                WebIntent intent = new WebIntent.Builder(mView.onProvideActivity())
                        .setData(url)
                        .setFromWebLink(true)
                        .build();
                // If show() returns null, the block is skipped and the method returns true, so the
                // WebView does not load the URL. If show() returns true, the URL has a supported
                // link, or the URL is not http(s), its value is returned at once.
                Boolean showAns = intent.show();
                if (showAns != null) {
                    ans = showAns;
                    if (showAns || intent.hasSupportLink() || !URLUtil.isNetworkUrl(url)) {
                        return ans;
                    }
                    // A network URL that WebIntent did not take is passed through the
                    // beforeOverrideNetworkUrlLoading hook and the model filter. An empty result
                    // returns false, so the WebView loads the original URL itself.
                    String buildUrl = mModel.filterJsExceptionUri(beforeOverrideNetworkUrlLoading(url));
                    if (TextUtils.isEmpty(buildUrl)) {
                        return ans;
                    }
                    // The filtered URL becomes the new reference for timeout and error matching,
                    // and the view reloads it with its own headers.
                    recordBuildUrl(buildUrl);
                    mView.onReceivedWebUrl(buildUrl, mModel.provideHeaders(buildUrl));
                }

                // True tells the WebView not to load the URL itself, because it was either handled
                // by WebIntent or reloaded through the view.
                ans = true;
            }
            return ans;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // Every resource request goes to the model with the activity's ContentResolver. A null
            // response lets the WebView fetch the resource normally.
            return mModel.shouldInterceptRequest(mView.onProvideActivity().getContentResolver(), url);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            // WebResourceRequest.getUrl needs Lollipop; on older devices HTTP errors are not
            // handled here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                String buildUrl = obtainBuildUrl();
                String maybeErrorUrl = request.getUrl() != null ? request.getUrl().toString() : "";
                // Only errors on the main built URL are reported, not errors on subresources. The
                // countdown is cancelled even when the hook suppresses the error, so a timeout
                // error cannot follow.
                if (TextUtils.equals(maybeErrorUrl.replaceAll(IGNORE_URL_SPECIAL_STR, ""), buildUrl.replaceAll(IGNORE_URL_SPECIAL_STR, ""))) {
                    if (!shouldOverrideWebError(errorResponse.getStatusCode())) {
                        mView.onReceivedWebError(errorResponse.getReasonPhrase());
                        mView.onRequestInterceptBackButton(false);
                    }
                    cancelTimeoutCountdown();
                }
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Legacy error callback with the same matching rule; the WebView's description becomes
            // the error text.
            String buildUrl = obtainBuildUrl();
            String maybeErrorUrl = failingUrl != null ? failingUrl : "";
            if (TextUtils.equals(maybeErrorUrl.replaceAll(IGNORE_URL_SPECIAL_STR, ""), buildUrl.replaceAll(IGNORE_URL_SPECIAL_STR, ""))) {
                if (!shouldOverrideWebError(errorCode)) {
                    mView.onReceivedWebError(description);
                    mView.onRequestInterceptBackButton(false);
                }
                cancelTimeoutCountdown();
            }
        }
    }

    /**
     * JS requests waiting for an activity result; handleActivityResult answers each one and clears
     * it.
     */
    private JsIntentEntity mLastPayIntent;


    private JsIntentEntity mTempPickImageIntent;

    private JsIntentEntity mLastShareIntent;

    private JsIntentEntity mLastBuyVipIntent;

    /**
     * Request codes that select the branch in handleActivityResult.
     */
    private final int REQUEST_CODE_PAY = 1;

    private final int REQUEST_CODE_SHARE = 2;

    private final int REQUEST_CODE_BUY_VIP = 3;

    private void registerForActivityResult() {
    }

    /**
     * Hook that returns true to claim a URL before WebIntent sees it. The Intent argument may be
     * null.
     */
    protected boolean shouldOverrideUnknownUrlLoading(String url, Intent intent) {
        return false;
    }

    /**
     * Hook that returns false to skip the load timeout for a URL.
     */
    protected boolean shouldProcessLoadingTimeout(String url) {
        return true;
    }

    /**
     * Hook that returns true to suppress the error display. It receives a WebView error code, an
     * HTTP status, or -1 for the load timeout.
     */
    protected boolean shouldOverrideWebError(int errCode) {
        return false;
    }

    /**
     * Hook that rewrites a network URL before the model filters it and the view reloads it.
     */
    protected String beforeOverrideNetworkUrlLoading(String url) {
        return url;
    }

    /**
     * Most handlers are final, so subclasses can change only the open ones. Answered requests go
     * through mModel.buildJsCallback, which ends in onBuildJsCallbackSucceed and the view running
     * the script.
     */
    public class BaseJsIntentSubscriber extends JsIntentSubscriberAdapter {

        protected BaseJsIntentSubscriber() {
        }

        @Override
        public final void onParseError(int errCode, String invalidUrl) {
            //do nothing.
        }

        @Override
        public final void onSetTitleIntent(JsIntentEntity jsIntent, String title) {
            mView.onReceivedWebTitle(title);
            // Setting this flag stops later page titles in onReceivedTitle from replacing the
            // title chosen through the bridge.
            mFlags |= FLAG_JS_BRIDGE_SETTED_TITLE;
        }

        @Override
        public final void onHyperLinkIntent(JsIntentEntity jsIntent, String target, String decodedUrl, boolean jsBridgeEnabled) {
        }

        @Override
        public void onPickImageIntent(JsIntentEntity jsIntent, int maxCount) {
        }

        @Override
        public final void onGetTokenIntent(JsIntentEntity jsIntent) {
            // The token is Base64-encoded before it goes back to the page.
            jsIntent.setSucceedResult(Base64Utils.encode(UserToken.get()));
            mModel.buildJsCallback(jsIntent);
        }

        @Override
        public final void onInterceptBackButtonIntent(JsIntentEntity jsIntent, boolean isIntercept) {
            mView.onRequestInterceptBackButton(isIntercept);
        }

        @Override
        public final void onFinishIntent(JsIntentEntity jsIntent) {
            mView.onReceivedFinishInstructions();
        }

        @Override
        public final void onNetworkQueryIntent(JsIntentEntity jsIntent) {
            // The finally block always sends one callback. A missing ConnectivityManager becomes
            // an IllegalStateException and reports Failed. An unavailable network maps to None,
            // mobile to Mobile, WiFi to WiFi, and any other type to Unknown.
            try {
                ConnectivityManager connManager = (ConnectivityManager) mView.onProvideActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connManager == null) {
                    throw new IllegalStateException("ConnectivityManager is not found.");
                }

                NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
                if (networkInfo == null || !networkInfo.isAvailable()) {
                    jsIntent.setSucceedResult(JsEnum.QueryNetworkStatus.CallbackParam.None.getValue());
                } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    jsIntent.setSucceedResult(JsEnum.QueryNetworkStatus.CallbackParam.Mobile.getValue());
                } else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    jsIntent.setSucceedResult(JsEnum.QueryNetworkStatus.CallbackParam.WiFi.getValue());
                } else {
                    jsIntent.setSucceedResult(JsEnum.QueryNetworkStatus.CallbackParam.Unknown.getValue());
                }
            } catch (IllegalStateException e) {
                jsIntent.setFailedResult(JsCallbackEnum.Failed);
            } finally {
                mModel.buildJsCallback(jsIntent);
            }
        }

        @Override
        public void onPayIntent(JsIntentEntity jsIntent, String orderId, int paymentAmount, ArrayList<String> paymentVendors, ArrayList<String> payerMaxBarcodeChannel) {
            Activity activity = mView.onProvideActivity();
            // When the activity is null or finishing, no callback is sent at all.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // Checks run in order: a missing orderId, then amount <= 0, then the vendor list. For
            // example, orderId "A1" with amount 0 fails with "A1" as the parameter, and a null or
            // empty vendor list also fails with the orderId.
            if (orderId == null || paymentAmount <= 0 || paymentVendors == null || paymentVendors.size() <= 0) {
                if (orderId == null) {
                    jsIntent.setFailedResult(JsCallbackEnum.Failed.getErrno(),
                            "没有订单Id",
                            new String[]{""});
                } else if (paymentAmount <= 0) {
                    jsIntent.setFailedResult(JsCallbackEnum.Failed.getErrno(),
                            "商品总价不大于0",
                            new String[]{orderId});
                } else if (paymentVendors != null && paymentVendors.size() > 0) {
                    jsIntent.setFailedResult(JsCallbackEnum.Failed);
                } else {
                    jsIntent.setFailedResult(JsCallbackEnum.Failed.getErrno(),
                            "支持的支付方式不大于0",
                            new String[]{orderId});
                }
                mModel.buildJsCallback(jsIntent);
                return;
            }

            // The bundle carries the order id, the amount and both lists as arrays. The channel
            // list's size is read directly, so that list must not be null here.
            Bundle bundle = new Bundle();
            bundle.putBoolean("web_activity_pay", true);
            bundle.putString("web_activity_pay_order_id", orderId);
            bundle.putInt("web_activity_pay_amount", paymentAmount);
            String[] temp = new String[paymentVendors.size()];
            paymentVendors.toArray(temp);
            bundle.putStringArray("pay_method_list", temp);
            temp = new String[payerMaxBarcodeChannel.size()];
            payerMaxBarcodeChannel.toArray(temp);
            bundle.putStringArray("currency_pay_vendors_2", temp);

            // A "product" object in the request data switches the bundle to refund mode. It adds
            // the pay type, the currency symbol and a RefundWebEntity built from orderId and that
            // object.
            JSONObject extraInfo = jsIntent.getData().optJSONObject("product");

            if (extraInfo != null) {
                bundle.putString("pay_type", "pay_type_refund");
                bundle.putString("currency_symbol", jsIntent.getData().optString("currencySymbol"));
                RefundWebEntity refundWebEntity = RefundWebEntity.Companion.build(orderId, extraInfo);
                bundle.putParcelable("refund_info", refundWebEntity);
                refundWebEntity.setToken(getPayToken());
                refundWebEntity.setUserId(jsIntent.getData().optInt("userId"));
            }
            // Kept so that the REQUEST_CODE_PAY branch of handleActivityResult can answer this
            // request.
            mLastPayIntent = jsIntent;
        }

        /**
         * Overridable source of the token placed in the refund entity.
         */
        protected String getPayToken() {
            return UserToken.get();
        }

        @Override
        public void onCopyIntent(JsIntentEntity jsIntent, String text) {
            Activity activity = mView.onProvideActivity();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // A callback is sent only when the copy succeeds; a failed copy leaves the page
            // without an answer.
            if (CommonUtils.copyToClipboardPlainText(activity, text)) {
                jsIntent.setSucceedResult();
                mModel.buildJsCallback(jsIntent);
            }
        }

        @Override
        public void onServerTimeIntent(JsIntentEntity jsIntent) {
            try {
                // Any exception while reading server time becomes Failed, and a callback is sent
                // either way.
                jsIntent.setSucceedResult(String.valueOf(TimeFormat.getServerTimeMillisByLocal()));
            } catch (Exception e) {
                jsIntent.setFailedResult(JsCallbackEnum.Failed);
            }
            mModel.buildJsCallback(jsIntent);
        }

        @Override
        public void onShareIntent(JsIntentEntity jsIntent, int shareMode, JSONObject data) {

        }

        @Override
        public void onSharePartyIntent(JsIntentEntity jsIntent, String partyId, String partyName, long partyTime, String partyDetailUrl) {

        }

        @Override
        public void onSetRightNavigationButtonIntent(final JsIntentEntity jsIntent, String title) {
            // The answer waits until the user taps the right button, and each tap answers the same
            // jsIntent again.
            mView.onReceivedRightButton(title, new OnBaseClickListener() {
                @Override
                public void onBaseClick(View v) {
                    jsIntent.setSucceedResult();
                    mModel.buildJsCallback(jsIntent);
                }
            });
        }

        @Override
        public void onImmersiveIntent(JsIntentEntity jsIntent, int type, String hint) {
            // Type codes the lookup does not recognize return null and are ignored.
            ImmersiveConfig.Type immersiveType = ImmersiveConfig.Type.lookFromJsBridge(type);
            if (immersiveType != null) {
                mView.onReceivedImmersiveHintNotify(immersiveType, hint);
            }
        }

        @Override
        public void onGetLanguageSettingsIntent(JsIntentEntity jsIntent) {
            try {
                LangTypeEnum typeEnum = LangManager.instance().getCurrentLangType();
                if (typeEnum != null) {
                    // English builds always report code 2. Other builds report the current
                    // language code, or the simplified Chinese code when none is set. An exception
                    // reports its message as the failure.
                    jsIntent.setSucceedResult(JsResultUtil.buildGetLanguageSettingsResult(!AppConfig.isEnglishVersion() ? typeEnum.getCodeNum() : 2));
                } else {
                    jsIntent.setSucceedResult(JsResultUtil.buildGetLanguageSettingsResult(!AppConfig.isEnglishVersion() ? LangTypeEnum.CHINESE_SIMPLIFIED.getCodeNum() : 2));
                }

            } catch (Exception e) {
                jsIntent.setFailedResult(JsCallbackEnum.Failed.getErrno(), e.getMessage());
            }
            mModel.buildJsCallback(jsIntent);
        }

        @Override
        public void onWebViewRequest(final JsIntentEntity jsIntent, String method, String path, JSONObject params) {
            // The request runs through WebViewData, and the answer arrives later in exactly one of
            // the two listener methods.
            WebViewData webViewData = new WebViewData(mView.onProvideActivity());
            webViewData.webViewRequest(method, path, params, new WebViewData.IWebViewRequestListener() {
                @Override
                public void onCallBackSuccess(String result) {
                    jsIntent.setSucceedResult(result);
                    mModel.buildJsCallback(jsIntent);
                }

                @Override
                public void onCallBackFail(int errno, String errMsg) {
                    jsIntent.setFailedResult(errno, errMsg);
                    mModel.buildJsCallback(jsIntent);
                }
            });
        }

        @Override
        public void onDisplayBackButton(JsIntentEntity jsIntent, int visibility) {
            // Only a value of 1 shows the back button; any other value hides it.
            mView.onReceivedDisplayOrDisappearBackButton(visibility == 1);
        }

        @Override
        public void onBuyVipIntent(JsIntentEntity jsIntent, boolean isAmountPay) {
            // Kept so that the REQUEST_CODE_BUY_VIP branch of handleActivityResult can answer this
            // request.
            mLastBuyVipIntent = jsIntent;
            new Bundle();
        }

        @Override
        public void onUserInformationIntent(JsIntentEntity jsIntent) {
            // Answered at once with whatever result the jsIntent already holds.
            mModel.buildJsCallback(jsIntent);
        }

        @Override
        public void onSwitchTimeoutCheckingIntent(JsIntentEntity jsIntent, boolean isSwitchOn) {
            // Turning checking on clears the flag, so the next onPageStarted for the built URL
            // starts a countdown. Turning it off also cancels any running countdown.
            if (isSwitchOn) {
                mFlags &= ~FLAG_IGNORE_TIME_OUT;
            } else {
                mFlags |= FLAG_IGNORE_TIME_OUT;
                cancelTimeoutCountdown();
            }
        }

        @Override
        public void onChangeTitleBarColorIntent(JsIntentEntity jsIntent, int backgroundColor, int textColor) {
            mView.onReceivedTitleBarColor(backgroundColor, textColor);
        }

        @Override
        public void onGetDeviceInformationIntent(JsIntentEntity jsIntent) {
            jsIntent.setSucceedResult(DeviceConfig.getId());
            mModel.buildJsCallback(jsIntent);
        }

        @Override
        public void onGetTempToken(JsIntentEntity jsIntent) {
            // Always answers success with an empty string.
            jsIntent.setSucceedResult("");
            mModel.buildJsCallback(jsIntent);
        }

        @Override
        public void onGetChannel(JsIntentEntity jsIntent) {
            jsIntent.setSucceedResult(AppConfig.appChannel());
            mModel.buildJsCallback(jsIntent);
        }

        @Override
        public void onGetPackageName(JsIntentEntity jsIntent) {
            // Answers with a fixed package name string, Base64-encoded.
            jsIntent.setSucceedResult(Base64Utils.encode("com.lincoln.noveller"));
            mModel.buildJsCallback(jsIntent);
        }
    }

    protected class AbsWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            mView.onReceivedProgressChanged(newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // Page titles are shown unless the bridge has already set one, or the title parses as
            // a valid URL.
            if ((mFlags & FLAG_JS_BRIDGE_SETTED_TITLE) == 0
                    && !URLUtil.isValidUrl(title)) {
                mView.onReceivedWebTitle(title);
            }
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // Returning true marks every console message as handled by this client.
            return true;
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

            // Returning false leaves alerts to the WebView's default handling.
            return false;
        }

    }
}
