/*
 * Lists the gold coin packages the user can buy and starts payment for the one tapped. The package
 * list and a customer service contact come from payData.requestPaymentList. Tapping a package asks
 * payData.getPayList for the payment methods of its product ID, then opens WebPayWebActivity
 * through an activity result launcher. The result code from that page is passed on as this
 * activity's own result. initViews builds mAdapter and registers the launcher, and initData
 * creates payData and makes the first request, so both must have run before a request or purchase
 * can go through. A failed list load leaves a retry view that repeats the request.
 */
package com.pelnoren.audiobook.controller.activity.user;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.app.base.BaseTextView;
import com.pelnoren.audiobook.app.config.AppConfig;
import com.pelnoren.audiobook.app.config.ErrorCodeConfig;
import com.pelnoren.audiobook.app.pay.WebPayWebActivity;
import com.pelnoren.audiobook.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.audiobook.app.utils.ToastUtils;
import com.pelnoren.audiobook.controller.activity.base.BasePlayActivity;
import com.pelnoren.audiobook.controller.adapter.user.GoldenRechargeAdapter;
import com.pelnoren.audiobook.model.PayData;
import com.pelnoren.audiobook.model.PayInfo;
import com.pelnoren.audiobook.widget.ErrorView;
import com.pelnoren.audiobook.widget.TopView;

import java.util.List;

import party.analytics.android.sdk.annotation.TrackTitle;
import party.analytics.android.sdk.autotrack.Helper;

@TrackTitle(title = "我-金币充值")
public class GoldenRechargeActivity extends BasePlayActivity {
    private RecyclerView recyclerView;
    private PayData payData;
    private GoldenRechargeAdapter mAdapter;
    private BaseTextView customer_service;
    private LinearLayout customer_service_layout;
    private BaseTextView warm_prompt;
    private ErrorView errorView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        StatusBarUtil.setStatusBarMode(this, true, ContextCompat.getColor(this, R.color.white));
        setContentView(R.layout.activity_golden_recharge);
        TopView topView = findViewById(R.id.topView);
        topView.initCommonTop(R.string.golden_recharge_title);
        recyclerView = findViewById(R.id.recyclerView);
        warm_prompt = findViewById(R.id.warm_prompt);
        customer_service_layout = findViewById(R.id.customer_service_layout);
        customer_service = findViewById(R.id.customer_service);
        // Copies the customer service contact from the label's shown text, dropping its first 11
        // characters in the English version and its first 5 otherwise.
        findViewById(R.id.customer_service_copy).setOnClickListener(v -> {
            Helper.trackViewOnClick(v);
            String customer_service_str = customer_service.getText().toString();
            String clipboard_str = "";
            if (AppConfig.isEnglishVersion()) {
                clipboard_str = customer_service_str.substring(11, customer_service.length());
            } else {
                clipboard_str = customer_service_str.substring(5, customer_service.length());
            }
            ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData mClipData = ClipData.newPlainText("simple text", clipboard_str);
            cm.setPrimaryClip(mClipData);
            ToastUtils.showText(R.string.user_golden_customer_service_copy_success);
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Taps on a package are routed to getPayList; the last argument is 3 in the English
        // version and 2 otherwise.
        mAdapter = new GoldenRechargeAdapter(this, payInfo -> {
            getPayList(payInfo);
        }, AppConfig.isEnglishVersion() ? 3 : 2);
        recyclerView.setAdapter(mAdapter);
        errorView = findViewById(R.id.errorView);
        errorView.setOnRetryClick(() -> {
            errorView.setVisibility(View.GONE);
            requestData();
        });
        // resultCallback is already non-null here because field initializers run when the activity
        // object is built, before any method is called.
        intentActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), resultCallback);
    }

    private ActivityResultLauncher<Intent> intentActivityResultLauncher;
    /**
     * A null result leaves this activity's result unchanged; otherwise the payment page's result
     * code is handed on to this activity's caller.
     */
    private final ActivityResultCallback<ActivityResult> resultCallback = (result) -> {
        if (result != null) {
            setResult(result.getResultCode());
        }
    };

    @Override
    protected void initData() {
        payData = new PayData();
        requestData();
    }

    @Override
    protected void receiveParam() {

    }

    private void requestData() {
        if (payData != null) {
            // The currency value comes from the adapter, so mAdapter must already exist, and
            // nothing is requested while payData is null.
            payData.requestPaymentList(this, mAdapter.getCurrency(), new PayData.IRequestPayDataListener() {
                @Override
                public void onRequestPayDataSuccess(List<PayInfo> list, String customer) {
                    recyclerView.setVisibility(View.VISIBLE);
                    warm_prompt.setVisibility(View.VISIBLE);
                    mAdapter.setData(list);

                    // A null or empty contact hides the whole customer service row instead of
                    // showing an empty label.
                    if (null == customer || customer.equals("")) {
                        customer_service_layout.setVisibility(View.GONE);
                    } else {
                        customer_service_layout.setVisibility(View.VISIBLE);
                        // The contact is inserted into a formatted string, and the copy handler
                        // later cuts a fixed number of leading characters off this text.
                        customer_service.setText(getString(R.string.user_golden_customer_service, customer));
                    }
                }

                @Override
                public void onRequestPayDataFailed(int i, String msg) {
                    // Base network errors replace the content with the error view. Other codes
                    // show their message and the error view so the list can be requested again.
                    if (ErrorCodeConfig.hasBaseNetError(i)) {
                        recyclerView.setVisibility(View.GONE);
                        warm_prompt.setVisibility(View.GONE);
                        customer_service_layout.setVisibility(View.GONE);

                        errorView.setVisibility(View.VISIBLE);
                    } else {
                        if (!TextUtils.isEmpty(msg)) {
                            ToastUtils.showText(msg);
                        }
                        errorView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    public void getPayList(PayInfo info) {
        // A package without a product ID fails at once with a toast and makes no network call.
        if (TextUtils.isEmpty(info.getProductId())) {
            ToastUtils.showText(R.string.pay_failure);
            return;
        }
        if (payData != null) {
            payData.getPayList(this, info.getProductId(), new PayData.IPayListListener() {
                @Override
                public void onPayListSuccess(String data) {
                    // The extras hand the payment page the chosen package, the currency, the raw
                    // payment method data and a tag marking it as a gold coin purchase.
                    Intent intent = new Intent(GoldenRechargeActivity.this, WebPayWebActivity.class);
                    intent.putExtra("book_golden", info);
                    intent.putExtra("currency_symbol", mAdapter.getCurrency());
                    intent.putExtra("pay_method_list", data);
                    intent.putExtra("pay_type", "pay_type_golden");
                    intent.hasExtra("web_activity_pay");
                    intentActivityResultLauncher.launch(intent);
                    // Passing 0 for both animations opens the payment page without a transition.
                    overridePendingTransition(0, 0);
                }

                @Override
                public void onPayListFail(int i, String msg) {
                    // A failure shows its message only if the message is non-empty, and the list
                    // stays as it is.
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtils.showText(msg);
                    }
                }
            });
        }
    }

    @Override
    protected void onBaseClick(View view) {

    }

}
