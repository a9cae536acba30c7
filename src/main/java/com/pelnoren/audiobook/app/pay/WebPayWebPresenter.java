/*
 * Drives a payment web page: it picks the page's mode from the launching Intent, rewrites or
 * intercepts URLs the page loads, and answers the page's JavaScript calls through
 * WebPayJsIntentSubscriber. In web-pay mode an order ID arrives in the Intent, the refund entity
 * is loaded, and results carry that order ID. Otherwise the gold, VIP and gift options are loaded
 * for product lookup. A Google payment starts in onGooglePay, which builds one GPManager on first
 * use; its callbacks end the screen through mView, and onIViewDestroyed destroys it.
 * isViewFinishingOrDestroyed is shared state that stops URL interception and late payment results
 * once the view is going away.
 */
package com.pelnoren.audiobook.app.pay;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.app.analysis.BranchManager;
import com.pelnoren.audiobook.app.base.event.EventProxy;
import com.pelnoren.audiobook.app.config.AppConfig;
import com.pelnoren.audiobook.app.pay.contract.WebPayContract;
import com.pelnoren.audiobook.app.utils.Base64Utils;
import com.pelnoren.audiobook.app.utils.JSUtils;
import com.pelnoren.audiobook.app.utils.ToastUtils;
import com.pelnoren.audiobook.app.utils.config.BaseConfig;
import com.pelnoren.audiobook.model.GiftBagInfo;
import com.pelnoren.audiobook.model.PayData;
import com.pelnoren.audiobook.model.PayInfo;
import com.pelnoren.audiobook.model.VipOption;
import com.pelnoren.audiobook.model.pay.google5.AbstractPayEntity;
import com.pelnoren.audiobook.model.pay.google5.GPManager;
import com.pelnoren.audiobook.widget.JsonUtils;
import com.pelnoren.chunk.model.user.shop.RefundWebEntity;
import com.michong.js.JsIntentSubscriber;
import com.michong.js.entity.JsIntentEntity;

import java.util.Map;

import org.json.JSONObject;

public class WebPayWebPresenter extends WebPayContract.IPresenter {
    /**
     * Set in buildUrl from the web_activity_pay extra; it decides how payment results are sent
     * back and which user ID the purchase report uses.
     */
    private boolean isWebPay = false;
    private String orderId;
    private RefundWebEntity refundWebEntity;
    private PayInfo mPayInfo;
    private VipOption mVipOption;
    private GiftBagInfo mGiftOption;
    private GPManager mGooglePlayManager;

    /**
     * Read from the page's onPayFinish parameters and used by the purchase report; stays null
     * until onPayFinish has run with non-null params.
     */
    private String payTransactionId;

    /**
     * Result codes used in web-pay mode only; the other mode finishes with Activity.RESULT_OK
     * instead.
     */
    public static final int RESULT_CODE_CANCEL = 3;
    private static final int RESULT_CODE_FAILED = 2;
    private static final int RESULT_CODE_SUCCEED = 1;
    /**
     * Set by both the finishing and the destroy callbacks and never reset; it is checked before
     * intercepting URLs and before acting on a payment result.
     */
    private boolean isViewFinishingOrDestroyed = false;

    /**
     * Matched with contains(), so any URL holding this text, whatever its scheme or query, is
     * swapped for the model's pay URL.
     */
    public static final String CALL_BACK = "www.pelnoren.tv/pay/callback";
    private static final String A_LI = "alipays://platformapi";
    private static final String WX = "weixin://wap/pay?";

    @Override
    protected void onIViewFinishing() {
        isViewFinishingOrDestroyed = true;
    }

    @Override
    public void onIViewDestroyed() {
        isViewFinishingOrDestroyed = true;
        super.onIViewDestroyed();
        if (mGooglePlayManager != null) {
            mGooglePlayManager.destroy();
        }
    }

    @Override
    protected String beforeOverrideNetworkUrlLoading(String url) {
        if (url.contains(CALL_BACK)) {
            //支付回调地址替换为充值的同步地址
            url = mModel.payUrl();
        }
        return url;
    }

    @Override
    protected boolean shouldOverrideUnknownUrlLoading(String url, Intent intent) {
        // Nothing is intercepted when no Intent was resolved or once the view is going away; those
        // cases fall through to false.
        if (intent != null && !isViewFinishingOrDestroyed) {
            if (url.startsWith("file:///android_asset/dist/")) {
                // Bundled asset pages are sent back to the view together with headers from the
                // model instead of taking the default loading path.
                mView.onReceivedWebUrl(url, mModel.provideHeaders(url));
                return true;
            } else if (url.startsWith(A_LI) || url.startsWith(WX)) {
                // Links with the A_LI or WX scheme prefixes are opened in another app through
                // ACTION_VIEW; the false flag is passed as-is to the view.
                Intent activeActivity = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                mView.onReceivedOpenActivityInstructions(activeActivity, false);
                return true;
            }
        }
        return false;
    }

    @Override
    public void buildUrl(Intent intent) {
        super.buildUrl(intent);
        // The assignment both stores isWebPay and picks the branch; a missing extra counts as
        // false.
        if (isWebPay = intent.getBooleanExtra("web_activity_pay", false)) {
            orderId = intent.getStringExtra("web_activity_pay_order_id");
            refundWebEntity = mModel.provideRefundWebEntity();
            Intent data = new Intent();
            data.putExtra("web_activity_pay_order_id", orderId);
            // A failed result carrying the order ID is configured right away, before any payment
            // happens; onGooglePayResult later finishes with SUCCEED or FAILED explicitly.
            mView.onReceivedConfigureResultInstructions(RESULT_CODE_FAILED, data);
        } else {
            mPayInfo = mModel.provideGoldDInfo();
            mVipOption = mModel.provideVipInfo();
            mGiftOption = mModel.provideGiftInfo();
        }
        mView.onReceivedWebTitle(mView.onProvideActivity().getString(R.string.string_pay_title));
    }

    @Override
    public void onBuildWebUrlFailed(int code, String message) {
        mView.onReceivedToastNotify(message);
    }

    @Override
    protected JsIntentSubscriber buildJsIntentSubscriber() {
        return new WebPayJsIntentSubscriber();
    }

    /**
     * Handles calls from the page's JavaScript; methods that answer the page set a result on the
     * JsIntentEntity and then pass it to mModel.buildJsCallback.
     */
    protected class WebPayJsIntentSubscriber extends BaseJsIntentSubscriber {
        /**
         * Created on the first payment callback and reused for every later one.
         */
        private PayData mPayDataGoogle;

        @Override
        public void payType(JsIntentEntity intentSubscriber, String type) {
            mModel.savePayType(PayMethod.getType(type));
        }

        //是否安装了微信app
        @Override
        public void wxInstalled(JsIntentEntity intentSubscriber) {
            // Answers the page with the strings "1" or "0", not a boolean.
            intentSubscriber.setSucceedResult(JSUtils.isInstall(mView.onProvideActivity()) ? "1" : "0");
            mModel.buildJsCallback(intentSubscriber);
        }

        @Override
        public void onHuaweiPay(JsIntentEntity intentSubscriber, JSONObject data) {
        }

        @Override
        public void onGooglePay(JsIntentEntity intentSubscriber, JSONObject data) {
            if (data == null) {
                return;
            }
            // optString gives an empty string when transactionID is absent; the value is captured
            // by the listener built below.
            final String transactionId = data.optString("transactionID");
            String productId = null;
            // The product ID comes from the option matching the pay type that payType() saved
            // earlier; an unmatched type or a null option leaves productId null.
            switch (mModel.payType()) {
                case "pay_type_golden":
                    if (mPayInfo != null) productId = mPayInfo.getProductId();
                    break;
                case "pay_type_vip":
                    if (mVipOption != null) productId = mVipOption.getProductId();
                    break;
                case "pay_type_gift":
                    if (mGiftOption != null) productId = mGiftOption.getProductId();
                    break;
                case "pay_type_refund":
                    if (refundWebEntity != null) productId = refundWebEntity.getProductId();
                    break;
            }
            JSONObject payParam = data.optJSONObject("paymentParameter");
            String obfuscatedProfileId = null;
            String obfuscatedAccountId = null;
            // Defaults to true when paymentParameter is missing, and JsonUtils.getBoolean also
            // falls back to true.
            boolean isOfferPersonalized = true;
            if (payParam != null) {
                obfuscatedProfileId = payParam.optString("obfuscatedProfileId");
                obfuscatedAccountId = payParam.optString("obfuscatedAccountId");
                isOfferPersonalized = JsonUtils.getBoolean(payParam, "isOfferPersonalized", true);
            }
            // Without paymentParameter both IDs stay null, so no payment is started.
            if (obfuscatedProfileId != null && obfuscatedAccountId != null) {
                // Built only once and then reused; its callbacks read this presenter's fields when
                // they fire.
                if (mGooglePlayManager == null) {
                    mGooglePlayManager = new GPManager(new GPManager.ResultListener() {
                        @Override
                        public void onPayCallback(String type, AbstractPayEntity entity, final GPManager.IPayCallbackResultListener listener) {
                            // Bridges verification: PayData's success or failure is passed on to
                            // GPManager as true or false.
                            if (mPayDataGoogle == null) mPayDataGoogle = new PayData();
                            mPayDataGoogle.onGooglePayCallback(mView.onProvideActivity(), type, entity, new PayData.IPayCallbackListener() {
                                @Override
                                public void onPayCallbackSuccess() {
                                    listener.onPayCallbackResult(true);
                                }

                                @Override
                                public void onPayCallbackFail() {
                                    listener.onPayCallbackResult(false);
                                }
                            });
                        }

                        @Override
                        public void onPaySuccess(int payType, AbstractPayEntity entity) {
                            onGooglePayResult(true, entity.getData());
                        }

                        @Override
                        public void onPayFail(int payType, AbstractPayEntity entity) {
                            // Only these codes get a specific toast; any other code shows none,
                            // and every failure still reports a failed result below.
                            if (8 == payType) {
                                ToastUtils.showText(R.string.google_pay_error_connection_text);
                            } else if (16 == payType) {
                                ToastUtils.showText(R.string.google_pay_error_unavailable_text);
                            } else if (15 == payType) {
                                ToastUtils.showText(R.string.google_pay_error_no_subs_text);
                            } else if (14 == payType) {
                                ToastUtils.showText(R.string.google_pay_error);
                            } else if (105 == payType) {
                                ToastUtils.showText(R.string.google_pay_store_feature_not_supported_text);
                            }
                            onGooglePayResult(false, null);
                        }

                        // Does nothing once the view is going away. Otherwise it records the
                        // result for analytics and finishes the screen: web-pay mode returns the
                        // order ID with RESULT_CODE_SUCCEED or RESULT_CODE_FAILED. The other mode
                        // returns RESULT_OK with the transaction ID under platform_pay on success,
                        // and finishes with no result on failure. Event 2 is sent only on success.
                        private void onGooglePayResult(boolean isSuccess, String entityData) {
                            if (isViewFinishingOrDestroyed) {
                                return;
                            }
                            mModel.setGooglePayResultForPartyAnalytics(isSuccess, isWebPay, orderId, transactionId, entityData);
                            if (isWebPay) {
                                Intent intent = new Intent();
                                intent.putExtra("web_activity_pay_order_id", orderId);
                                if (isSuccess) {
                                    mView.onReceivedFinishInstructions(RESULT_CODE_SUCCEED, intent);
                                    EventProxy.notifyEvent(2);
                                } else {
                                    mView.onReceivedFinishInstructions(RESULT_CODE_FAILED, intent);
                                }
                            } else {
                                if (isSuccess) {
                                    // The purchase is reported before the finish instruction is
                                    // sent.
                                    onKochavaReportForPaySuccess(entityData);
                                    Intent intent = new Intent();
                                    intent.putExtra("platform_pay", transactionId);
                                    mView.onReceivedFinishInstructions(Activity.RESULT_OK, intent);
                                    EventProxy.notifyEvent(2);
                                } else {
                                    mView.onReceivedFinishInstructions();
                                }
                            }
                        }
                    });
                }
                // Starts the purchase with the activity, the page's transaction ID, the chosen
                // product and the two IDs from paymentParameter; the last argument is null.
                mGooglePlayManager.pay(mView.onProvideActivity(), transactionId, productId, obfuscatedAccountId, obfuscatedProfileId, isOfferPersonalized, null);
            }
        }

        @Override
        public void onPayFinish(JsIntentEntity intentSubscriber, JSONObject params) {
            super.onPayFinish(intentSubscriber, params);
            // The superclass handling runs first; null params leave payTransactionId unchanged.
            if (params == null) return;
            payTransactionId = params.optString("transactionId");
            //0：订单进行中   1已完成 其他失败
            int orderStatus = params.optInt("state");
            // States 0 and 1 both finish with RESULT_OK, but only 1 shows the success toast and
            // sends event 2. Any other state, including a missing one, which optInt reads as 0, is
            // not treated as failure; only values other than 0 and 1 finish with RESULT_CANCELED
            // and send event 4.
            if (orderStatus == 0) {
                Log.e("tag", "订单进行中");
                Intent intent = new Intent();
                mView.onReceivedFinishInstructions(Activity.RESULT_OK, intent);
            } else if (orderStatus == 1) {
                Intent intent = new Intent();//paySuccess
                mView.onReceivedFinishInstructions(Activity.RESULT_OK, intent);
                ToastUtils.showText(R.string.pay_success);
                EventProxy.notifyEvent(2);
            } else {
                Intent intent = new Intent();
                mView.onReceivedFinishInstructions(Activity.RESULT_CANCELED, intent);
                ToastUtils.showText(R.string.pay_failure);
                EventProxy.notifyEvent(4);
            }
        }

        @Override
        public void setCookie(JsIntentEntity intentSubscriber, String key, String value) {
            BaseConfig.web().setValueWithResult(key, value);
        }

        @Override
        public void getCookie(JsIntentEntity intentSubscriber, String key) {
            // A missing key answers the page with an empty string.
            String value = BaseConfig.web().getSValue(key, "");
            intentSubscriber.setSucceedResult(value);
            mModel.buildJsCallback(intentSubscriber);
        }

        @Override
        public void onGetTempToken(JsIntentEntity intent) {
            // Sends the refund token Base64-encoded, or an empty string when no refund entity was
            // loaded, as in non-web-pay mode.
            intent.setSucceedResult(refundWebEntity != null ? Base64Utils.encode(refundWebEntity.getToken()) : "");
            mModel.buildJsCallback(intent);
        }
    }

    @Override
    public Map<String, Object> getPartyAnalyticsTrackProperties() {
        return mModel.getPartyAnalyticsTrackProperties();
    }

    /**
     * Runs only for the abroad channel and only after the payment manager exists.
     */
    private void onKochavaReportForPaySuccess(String googlePayOrginalJson) {
        //上报购买事件给第三方渠道
        if (AppConfig.isAbroadChannel() && mGooglePlayManager != null) {
            // In web-pay mode with a refund entity, the user ID comes from that entity; otherwise
            // it comes from the stored user config.
            String userId;
            if (isWebPay && refundWebEntity != null) {
                userId = String.valueOf(refundWebEntity.getUserId());
            } else {
                userId = BaseConfig.user().getUserId();
            }
            // Only the first non-null option among gold, VIP and gift is reported. Amounts are
            // divided by 100 as doubles, so an amount of 499 is reported as 4.99.
            if (mPayInfo != null) {
                BranchManager.ins().eventBuy(mPayInfo.getProductId(),
                        mPayInfo.getAmount() / (double) 100,
                        userId, PayInfo.getCurrency(mPayInfo.getCurrency()), payTransactionId);
            } else if (mVipOption != null) {
                BranchManager.ins().eventBuy(mVipOption.getProductId(),
                        mVipOption.getAmount() / (double) 100,
                        userId, PayInfo.getCurrency(mVipOption.getCurrency()), payTransactionId);
            } else if (mGiftOption != null) {
                BranchManager.ins().eventBuy(mGiftOption.getProductId(),
                        mGiftOption.getGiftPrice() / (double) 100,
                        userId, PayInfo.getCurrency(mGiftOption.getCurrency()), payTransactionId);
            }
        }
    }

    @Override
    protected boolean shouldProcessLoadingTimeout(String url) {
        // Answers false for every URL, so this page takes no part in loading-timeout processing.
        return false;
    }

}
