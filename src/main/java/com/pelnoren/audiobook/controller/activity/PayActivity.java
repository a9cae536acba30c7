/*
 * Runs one in-app purchase for the PayInfo passed in its intent and reports the outcome to the
 * caller through setResult. initData asks PayData for a payment order. For payment method 1, the
 * returned parameters drive a Google Play purchase through GPManager, whose server confirmation
 * step is relayed to PayData.onGooglePayCallback. Success sets RESULT_OK and logs a purchase event
 * through BranchManager. Missing data, a failed order or any other method backs out through
 * onBackPressed with RESULT_CANCELED.
 */
package com.pelnoren.audiobook.controller.activity;

import android.content.Intent;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.app.analysis.BranchManager;
import com.pelnoren.audiobook.app.base.BaseActivity;
import com.pelnoren.audiobook.app.dialog.DialogHint;
import com.pelnoren.audiobook.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.audiobook.app.utils.ToastUtils;
import com.pelnoren.audiobook.app.utils.config.BaseConfig;
import com.pelnoren.audiobook.model.PayData;
import com.pelnoren.audiobook.model.PayInfo;
import com.pelnoren.audiobook.model.pay.google5.AbstractPayEntity;
import com.pelnoren.audiobook.model.pay.google5.GPManager;
import com.pelnoren.audiobook.widget.JsonUtils;

import org.json.JSONObject;

import party.analytics.android.sdk.annotation.TrackTitle;

@TrackTitle(title = "支付")
public class PayActivity extends BaseActivity {

    /**
     * Intent extra key under which callers put the PayInfo parcelable.
     */
    public static final String INTENT_PAY_INFO = "PayInfo";

    private PayInfo mPayInfo = null;
    private PayData mPayData;

    private GPManager mGooglePayManager;

    /**
     * The method chosen by the order response. Only the value 1 leads to a purchase in onPay.
     */
    private int mPayMethod;

    @Override
    protected void receiveParam() {
        Intent intent = getIntent();
        if (intent != null) {
            mPayInfo = intent.getParcelableExtra(INTENT_PAY_INFO);
        }
    }

    @Override
    protected void initViews() {
        StatusBarUtil.setStatusBarMode(this, true, ContextCompat.getColor(this, R.color.white));
        setContentView(R.layout.activity_pay);

        setDefaultTransitionAnim(false);
    }


    @Override
    protected void initData() {
        // Without a PayInfo there is nothing to buy, so the activity backs out with
        // RESULT_CANCELED via onBackPressed.
        if (mPayInfo == null) {
            onBackPressed();
            return;
        }

        // Tapping outside the loading dialog cancels the whole payment through onBackPressed.
        DialogHint.makeLoadingDialog(this)
                .priority(400)
                .extraSetOutsideCancelListener(dialog -> onBackPressed())
                .show();

        mPayData = new PayData();
        // An order failure backs out. Success hands the method, product, transaction id and
        // parameters to onPay.
        mPayData.requestPayment(this, mPayInfo, 1, new PayData.IRequestPaymentOrderListener() {
            @Override
            public void onPaymentFail() {
                onBackPressed();
            }

            @Override
            public void onPaymentSuccess(int payMethod, String productId, String transactionID, JSONObject paymentParameter) {
                onPay(payMethod, productId, transactionID, paymentParameter);
            }
        });
    }

    /**
     * Only payMethod 1 starts a purchase. The product id, account id and profile id must all be
     * non-empty, or the activity backs out. isOfferPersonalized falls back to true when absent.
     */
    private void onPay(int payMethod, String productId, String transactionID, JSONObject paymentParameter) {
        mPayMethod = payMethod;
        if (payMethod == 1) {
            String accountId = paymentParameter.optString("obfuscatedAccountId");
            String profileId = paymentParameter.optString("obfuscatedProfileId");
            boolean isOfferPersonalized = JsonUtils.getBoolean(paymentParameter,"isOfferPersonalized", true);
            if (TextUtils.isEmpty(productId) || TextUtils.isEmpty(accountId) || TextUtils.isEmpty(profileId)) {
                onBackPressed();
                return;
            }

            // Created once and reused if onPay runs again; onDestroy releases it.
            if (mGooglePayManager == null) {
                mGooglePayManager = new GPManager(new GPManager.ResultListener() {
                    @Override
                    public void onPayCallback(String type, AbstractPayEntity entity, GPManager.IPayCallbackResultListener listener) {
                        // GPManager waits on listener for the server check, which reports true or
                        // false from PayData's callback.
                        mPayData.onGooglePayCallback(PayActivity.this, type, entity, new PayData.IPayCallbackListener() {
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
                    public void onPaySuccess(int type, AbstractPayEntity entity) {
                        onGooglePayResult(true, entity);
                    }

                    @Override
                    public void onPayFail(int type, AbstractPayEntity entity) {
                        // Known failure types get a specific toast, and any other type shows none.
                        // Only type 10 sets RESULT_CANCELED here; the rest keep the activity's
                        // current result, which is RESULT_CANCELED unless set otherwise. Every
                        // failure then finishes through onGooglePayResult.
                        if (8 == type) {
                            ToastUtils.showText(R.string.google_pay_error_connection_text);
                        } else if (16 == type) {
                            ToastUtils.showText(R.string.google_pay_error_unavailable_text);
                        } else if (15 == type) {
                            ToastUtils.showText(R.string.google_pay_error_no_subs_text);
                        } else if (14 == type) {
                            ToastUtils.showText(R.string.pay_result_google_hint_canel);
                        } else if (10 == type) {
                            ToastUtils.showText(R.string.pay_result_hint_canel);
                            setResult(RESULT_CANCELED);
                        } else if (7 == type) {
                            ToastUtils.showText(R.string.pay_result_hint_not_found);
                        } else if (105 == type) {
                            ToastUtils.showText(R.string.google_pay_store_feature_not_supported_text);
                        }
                        onGooglePayResult(false, entity);
                    }

                    // Both outcomes finish the activity, but only success sets RESULT_OK and logs
                    // the purchase event.
                    private void onGooglePayResult(boolean success, AbstractPayEntity entity) {
                        if (success) {
                            ToastUtils.showText(R.string.pay_result_hint_success);
                            setResult(RESULT_OK);

                            if (entity != null) {
                                // The amount is scaled by 0.001 before logging, so 4990 is sent as
                                // 4.99. The event needs a non-null entity for its profile id.
                                BranchManager.ins().eventBuy(
                                        mPayInfo.getProductId(),
                                        (double) mPayInfo.getAmount() * 0.001,
                                        BaseConfig.user().getUserId(),
                                        PayInfo.getCurrency(mPayInfo.getCurrency()),
                                        entity.getProfileId()
                                );
                            }
                        }

                        finish();
                    }
                });
            }
            // Starts the Google Play flow, whose outcome arrives in the ResultListener above.
            mGooglePayManager.pay(this,transactionID,productId, accountId, profileId,isOfferPersonalized,null);
        } else {
            onBackPressed();
        }
    }

    @Override
    public synchronized void onBackPressed() {
        // RESULT_CANCELED is set before super finishes the activity, so every back-out path,
        // including the dialog and order-failure paths, reports cancellation.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public void finish() {
        // Passing 0, 0 removes the exit animation.
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the GPManager if a purchase was started.
        if (mGooglePayManager != null) {
            mGooglePayManager.destroy();
        }
    }
}
