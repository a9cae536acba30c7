/*
 * Shows VIP plans in a horizontal list and carries out buying one. initData asks PayData for the
 * plans, which arrive in onVipCallbackSuccess and fill VipOptionAdapter. The buy button checks the
 * stored VIP state in BaseConfig.user() and either buys directly, refuses, or asks to confirm a
 * renewal. It then fetches payment methods and launches WebPayWebActivity through the result
 * launcher. A RESULT_OK from payment extends the locally saved expiry by the chosen plan's length,
 * relabels the button and is passed on to this screen's caller.
 */
package com.pelnoren.audiobook.controller.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.app.base.BaseActivity;
import com.pelnoren.audiobook.app.base.BaseTextView;
import com.pelnoren.audiobook.app.base.OnBaseClickListener;
import com.pelnoren.audiobook.app.config.AppConfig;
import com.pelnoren.audiobook.app.config.DeviceConfig;
import com.pelnoren.audiobook.app.dialog.DialogConfig;
import com.pelnoren.audiobook.app.dialog.DialogHint;
import com.pelnoren.audiobook.app.pay.WebPayWebActivity;
import com.pelnoren.audiobook.app.utils.CollectionUtils;
import com.pelnoren.audiobook.app.utils.DipPxConversion;
import com.pelnoren.audiobook.app.utils.PriceUtil;
import com.pelnoren.audiobook.app.utils.TimeFormat;
import com.pelnoren.audiobook.app.utils.ToastUtils;
import com.pelnoren.audiobook.app.utils.config.BaseConfig;
import com.pelnoren.audiobook.app.utils.config.ConfigUser;
import com.pelnoren.audiobook.controller.adapter.VipOptionAdapter;
import com.pelnoren.audiobook.model.EventSubmit;
import com.pelnoren.audiobook.model.PayData;
import com.pelnoren.audiobook.model.VipOption;
import com.pelnoren.audiobook.model.VipType;
import com.pelnoren.audiobook.widget.TopView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import party.analytics.android.sdk.annotation.TrackTitle;
import party.analytics.android.sdk.autotrack.Helper;

@TrackTitle(title = "我-VIP")
public class VipActivity extends BaseActivity implements PayData.IVipCallbackListener{
    private BaseTextView buy_btn;
    private VipOptionAdapter adapter;
    private BaseTextView vip_month_hint_tv;
    private LinearLayout vipLayout;

    @Override
    protected void receiveParam() {
    }

    /**
     * Registered in initViews. getPayList launches payment through it, so it must be set before
     * any purchase starts.
     */
    private ActivityResultLauncher<Intent> intentActivityResultLauncher;

    @Override
    protected void initViews() {
        setContentView(R.layout.vip_layout);

        ((TopView)findViewById(R.id.top_view)).initCommonTop(R.string.vip);

        buy_btn = findViewById(R.id.buy_btn);
        buy_btn.setOnClickListener(clickListener);

        vipLayout = (LinearLayout) findViewById(R.id.vip_version_layout);
        // The old-version banner shows only when the stored VIP is outdated, the old status is 0
        // and the VIP is still valid; if any of these fails it is hidden. Closing the banner sets
        // the old status to 1, which keeps it hidden on later visits.
        boolean isExpirationDate = !BaseConfig.user().isVipOutdated() || BaseConfig.user().getOldVipStatus() != 0 || !BaseConfig.user().isVipValid();
        vipLayout.setVisibility(isExpirationDate ? View.GONE : View.VISIBLE);
        BaseTextView vip_hint_tv = findViewById(R.id.vip_hint_tv);
        findViewById(R.id.vip_version_close).setOnClickListener(clickListener);

        BaseTextView vip_privilege = findViewById(R.id.vip_privilege);
        ViewGroup.LayoutParams layoutParams = vip_privilege.getLayoutParams();
        // The height follows the screen width at a fixed ratio. For example, a 1080 px wide screen
        // gives 1080 / 1.53 ≈ 705.9, which the int cast truncates to 705 px.
        layoutParams.height = (int) (DeviceConfig.deviceWidthPixels() / 1.53f);

        String describe = getString(R.string.vip_describe, getString(R.string.app_name));
        SpannableString vip_describe = new SpannableString(describe);

        ForegroundColorSpan span1 = new ForegroundColorSpan(Color.parseColor("#ff0101"));
        ForegroundColorSpan span2 = new ForegroundColorSpan(Color.parseColor("#ff0101"));
        // Opens the VIP service agreement in MainWebActivity. updateDrawState draws the text in
        // the link color without an underline.
        ClickableSpan span3 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Helper.trackViewOnClick(widget);
                Intent intent = new Intent(VipActivity.this, MainWebActivity.class);
                intent.putExtra("title", getString(R.string.vip_describe_title, getString(R.string.app_name)));
                intent.putExtra("url", "https://docs.example/vip-service-en.html");
                startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(false);
            }
        };

        // Works like span3 but opens the automatic renewal agreement page with its own title.
        ClickableSpan span4 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Helper.trackViewOnClick(widget);
                Intent intent = new Intent(VipActivity.this, MainWebActivity.class);
                intent.putExtra("title", getString(R.string.vip_describe_monthly_title));
                intent.putExtra("url", "https://docs.example/automatic-renewal-service-en.html");
                startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(false);
            }
        };

        // Each range gets both a ClickableSpan and a ForegroundColorSpan. The English offsets are
        // fixed, so they must fall inside the English vip_describe text, or setSpan throws once an
        // end passes the string's length.
        if (AppConfig.isEnglishVersion()) {
            vip_describe.setSpan(span3, 153, 186, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);//设置指定位置文字颜色
            vip_describe.setSpan(span4, 190, 227, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);//设置指定位置文字颜色

            vip_describe.setSpan(span1, 153, 186, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);//设置指定位置文字颜色
            vip_describe.setSpan(span2, 190, 227, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);//设置指定位置文字颜色
        } else {
            // Here the offsets are built from the app name's length. With a 4-character app name,
            // span3 covers 53 to 65 (53 + 8 + 4), and span4 covers 68 to 76 (65 + 3, then + 8).
            int vipLenth = 8;
            int appNameLenth = getString(R.string.app_name).length();
            int step = 53;
            int ruleLenth = 3;

            vip_describe.setSpan(span3, step, step + vipLenth + appNameLenth, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);//设置指定位置文字颜色
            vip_describe.setSpan(span4, step + vipLenth + appNameLenth + ruleLenth, step + vipLenth + appNameLenth + ruleLenth + vipLenth, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);//设置指定位置文字颜色

            vip_describe.setSpan(span1, step, step + vipLenth + appNameLenth, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);//设置指定位置文字颜色
            vip_describe.setSpan(span2, step + vipLenth + appNameLenth + ruleLenth, step + vipLenth + appNameLenth + ruleLenth + vipLenth, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);//设置指定位置文字颜色
        }
        BaseTextView bottom_describe_tv = findViewById(R.id.bottom_describe_tv);
        vip_month_hint_tv = findViewById(R.id.vip_month_hint_tv);
        // Without LinkMovementMethod the ClickableSpans would get no taps.
        bottom_describe_tv.setMovementMethod(LinkMovementMethod.getInstance());//响应点击事件必须的操作
        bottom_describe_tv.setSelected(true);
        bottom_describe_tv.setText(vip_describe);

        adapter = new VipOptionAdapter(this);
        adapter.setBoughtVipType(BaseConfig.user().getBoughtVipType());
        // Selecting a plan shows that plan's message below the list.
        adapter.setOnItemClick((item, position) -> {
            vip_month_hint_tv.setText(item.getMsg());
        });
        RecyclerView listView = findViewById(R.id.list_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        listView.setLayoutManager(linearLayoutManager);
        listView.addItemDecoration(new SpacesItemDecoration());
        listView.setAdapter(adapter);

        refreshBuyBtn();

        vip_hint_tv.setText(getString(R.string.vip_hint, BaseConfig.user().getVipConversionDiscount()));
        vip_privilege.setText(getString(R.string.vip_benefit_str, BaseConfig.user().getVipConversionDiscount()));

        // Any returned result code is forwarded with setResult, so this screen's caller sees the
        // payment outcome. Only RESULT_OK also updates the local VIP state.
        intentActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), (result) -> {
            if (result != null) {
                int resultCode = result.getResultCode(); //获取到这个结果码跳转回来传过来的值;
                if (resultCode == RESULT_OK) {
                    updateVipStatus();
                }
                setResult(resultCode);
            }
        });
    }

    /**
     * A valid subscription names its type on the button, a valid non-subscription VIP offers
     * renewal, and no valid VIP offers buying.
     */
    private void refreshBuyBtn() {
        int vipType = BaseConfig.user().getVipType();
        if (BaseConfig.user().isVipValid()) {
            if (VipType.isSubscribe(vipType))
                buy_btn.setText(getString(R.string.vip_subscription, VipType.getVipTypeName(this, vipType)));
            else
                buy_btn.setText(getString(R.string.vip_renew));
        } else {
            buy_btn.setText(getString(R.string.vip_buy));
        }
    }



    @Override
    protected void initData() {
        // Passes 3 in the English build and 2 otherwise; the plans come back through this
        // activity's callback methods.
        new PayData().requestVipType(this, AppConfig.isEnglishVersion() ? 3 : 2, this);
        // The optional source extra is sent as an analytics event only when it is non-empty.
        String from = getIntent().getStringExtra("source");
        if(!TextUtils.isEmpty(from)) {
            event(from);
        }
    }

    @Override
    public void onVipCallbackSuccess(List<VipOption> vipList,int defaultPosition) {
        // The buy button stays hidden until plans load. The hint starts with the first plan's
        // message, and an empty list leaves it unchanged.
        adapter.setData(vipList);
        buy_btn.setVisibility(View.VISIBLE);

        if (!CollectionUtils.isEmpty(vipList)) {
            VipOption vipOption = vipList.get(0);
            vip_month_hint_tv.setText(vipOption.getMsg());
        }
    }


    @Override
    public void onVipCallbackFail(int errno, String errMsg) {
    }

    /**
     * With nothing selected the tap does nothing. Without a valid VIP it buys at once. An active
     * subscription blocks buying with a toast. A valid non-subscription VIP gets a confirmation
     * dialog that shows the expiry after renewal.
     */
    private void buyVip() {
        VipOption selected = adapter.getSelect();
        if (selected != null) {
            int newSubType = selected.getType();
            int oldSubType = BaseConfig.user().getVipType();
            if (!BaseConfig.user().isVipValid()){
                toBuy(selected);
            }else if(VipType.isSubscribe(oldSubType)){
                Toast.makeText(this, getString(R.string.vip_without_buy, VipType.getVipTypeName(this, oldSubType)), Toast.LENGTH_SHORT).show();
            }else{
                // The new expiry is the stored expiry plus the chosen plan's days. For example, an
                // expiry of 1,700,000,000 s and a type 2 plan (90 days) give 1,700,000,000,000 ms
                // + 7,776,000,000 ms = 1,707,776,000,000 ms. The int product days × 86,400 stays
                // below the int limit for 365 days, and the 1000L makes the rest long.
                long currentTimeMillis = BaseConfig.user().getVipValid() * 1000L;
                int expireDays = getExpireDays(newSubType);
                currentTimeMillis += expireDays * 24 * 60 *60*1000L;

                String hint;
                if (!VipType.isSubscribe(selected.getType())){
                    String vipTypeName = VipType.getVipTypeName(this, selected.getType());
                    String format = TimeFormat.getVipExpiry2(currentTimeMillis / 1000);
                    hint = getString(R.string.vip_renew_hint, vipTypeName, format);
                }else{
                    String vipTypeName = VipType.getVipTypeName(this, selected.getType());
                    String format = TimeFormat.getVipExpiry2(currentTimeMillis / 1000);
                    String periodStr;

                    int type = selected.getType();
                    // Types 1 and 4, 2 and 5, and 3 and 6 share periods, matching getExpireDays.
                    // Any other type leaves the period text empty.
                    switch (type) {
                        case 1:
                        case 4:
                            periodStr = getString(R.string.month);
                            break;
                        case 2:
                        case 5:
                            periodStr = getString(R.string.month3);
                            break;
                        case 3:
                        case 6:
                            periodStr = getString(R.string.year);
                            break;
                        default:
                            periodStr = "";
                            break;
                    }

                    String price = PriceUtil.getPrice(this, selected.getCurrency(), selected.getAmount());
                    hint = getString(R.string.vip_renew_subscription, vipTypeName, format, periodStr, price);
                }

                // The dialog cannot be cancelled by dismissal. Only confirm goes on to toBuy, and
                // cancel has no action.
                DialogHint.make(DialogConfig.Type.UnCancelable, this, hint, R.string.cancel, null, R.string.confirm, () -> {
                    toBuy(selected);
                }).show();
            }

        }

    }

    private void toBuy(VipOption selected){
        if(selected != null){
            getPayList(selected);
        }
    }

    /**
     * Type 2 or 5 gives 90 days and type 3 or 6 gives 365. Every other type, including 1 and 4,
     * keeps the default of 30.
     */
    private int getExpireDays(int type) {
        int days = 30;
        switch (type){
            case 2:
            case 5:
                days = 30*3;
                break;
            case 3:
            case 6:
                days = 365;
                break;
            default:
                break;
        }
        return days;
    }

    /**
     * 支付成功返回后,按所选套餐延长本地保存的VIP有效期并刷新购买按钮;
     */
    public void updateVipStatus() {
        VipOption selected = adapter.getSelect();
        // Extends from the current expiry while the VIP is valid. Otherwise it starts from the
        // server-adjusted current time, so an expired VIP carries no old days forward. For
        // example, an expired VIP plus a type 3 plan stores now plus 365 days.
        long currentTimeMillis = BaseConfig.user().isVipValid() ?
                BaseConfig.user().getVipValid() * 1000L : TimeFormat.getServerTimeMillisByLocal();
        if(adapter.getSelect() != null) {
            if(selected != null){
                int days = getExpireDays(selected.getType());
                currentTimeMillis += days * 24 * 60 *60*1000L;


                ConfigUser configUser = BaseConfig.user();
                // Stored in seconds, matching getVipValid, whose value is multiplied by 1000 when
                // read.
                configUser.setVipValid(currentTimeMillis / 1000);
                configUser.setVipType(selected.getType());
                refreshBuyBtn();
            }
        }
    }

    private final int MSG_PAY_VIP = 1;  //更新vip;
    /**
     * Handles both the buy button and the banner close; the close is saved through setOldVipStatus
     * so it outlasts this screen.
     */
    private final OnBaseClickListener clickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View view) {
            int id = view.getId();
            if (id == R.id.buy_btn) {
                buyVip();
            } else if (id == R.id.vip_version_close) {
                BaseConfig.user().setOldVipStatus(1);
                vipLayout.setVisibility(View.GONE);
            }
        }
    };

    public void getPayList(VipOption info) {
        String productId = info.getProductId();
        // An empty or null product id stops here with a failure toast and no request.
        if (TextUtils.isEmpty(productId)) {
            ToastUtils.showText(R.string.pay_failure);
        } else {
            PayData payData = new PayData();
            payData.getPayList(this, productId, new PayData.IPayListListener() {
                @Override
                public void onPayListSuccess(String payList) {
                    Intent intent = new Intent(VipActivity.this, WebPayWebActivity.class);
                    intent.putExtra("book_vip", info);
                    intent.putExtra("currency_symbol", "");
                    // pay_method_list carries the string that PayData returned unchanged, and
                    // book_vip carries the selected plan.
                    intent.putExtra("pay_method_list", payList);
                    intent.putExtra("pay_type", "pay_type_vip");
                    intent.hasExtra("web_activity_pay");

                    VipActivity.this.intentActivityResultLauncher.launch(intent);

                    // Zero enter and exit animations make the switch to the payment screen
                    // instant.
                    overridePendingTransition(0, 0);

                }

                @Override
                public void onPayListFail(int errno, String errMsg) {
                    if (!TextUtils.isEmpty(errMsg)) {
                        ToastUtils.showText(errMsg);
                    }
                }
            });
        }

    }

    public void event(String from ){
        // The JSON holds only the source. If put throws, the trace is printed and the event is
        // still submitted.
        JSONObject itemDetail = new JSONObject();
        try {
            itemDetail.put("from", from);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        EventSubmit.init().detail("VIP:source", itemDetail);
    }

    /**
     * The first item gets 15 dp on the left (10 + 5) and 10 dp on the right. The last item gets 5
     * dp on the left and 20 dp on the right, and every other item 5 and 10. Top and bottom are
     * always 0.
     */
    static class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private final int mSpace1 = DipPxConversion.dip2px(10);
        private final int mSpace2 = DipPxConversion.dip2px(5);

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                                   @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            outRect.top = 0;
            outRect.bottom = 0;
            int pos = parent.getChildAdapterPosition(view); // item position
            if (pos == 0) {
                outRect.left = mSpace1 + mSpace2;
                outRect.right = mSpace1;
            } else {

                // The pos == 0 check comes first, so a one-item list gets the first-item spacing.
                // The null check protects the item count lookup.
                if (parent.getAdapter() != null && pos == parent.getAdapter().getItemCount() - 1) {
                    outRect.left = mSpace2;
                    outRect.right = mSpace1 * 2;
                } else {
                    outRect.left = mSpace2;
                    outRect.right = mSpace1;
                }
            }
        }
    }
}
