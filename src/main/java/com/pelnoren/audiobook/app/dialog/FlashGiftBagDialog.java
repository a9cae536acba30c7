/*
 * Shows a limited-time gift bag offer in a centred dialog: the bag's image, texts, prices and a
 * countdown to its expiry, with a buy button and a close button. The constructor builds the
 * dialog, binds the views and fills them through updateData, which also starts the countdown, so
 * the timer runs from construction rather than from show(). A repeating InfinityLooper redraws the
 * remaining time whenever the server time moves on, and is released by dismiss() or by the
 * dialog's dismiss listener. Pressing buy fetches the payment methods for the bag's product id and
 * opens the web payment screen with them.
 */
package com.pelnoren.audiobook.app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.app.base.OnBaseClickListener;
import com.pelnoren.audiobook.app.image.LoadImageUtils;
import com.pelnoren.audiobook.app.image.core.DisplayImageOptions;
import com.pelnoren.audiobook.app.image.core.ImageLoader;
import com.pelnoren.audiobook.app.pay.WebPayWebActivity;
import com.pelnoren.audiobook.app.utils.InfinityLooper;
import com.pelnoren.audiobook.app.utils.TimeFormat;
import com.pelnoren.audiobook.app.utils.ToastUtils;
import com.pelnoren.audiobook.model.GiftBagInfo;
import com.pelnoren.audiobook.model.PayData;

import java.lang.ref.WeakReference;

public class FlashGiftBagDialog implements DialogHint.BizarreTypeDialog {
    private final GiftBagInfo mGiftBagInfo;
    private final Dialog mDialog;
    /**
     * Held weakly; show(), provideActivity() and the payment flow read it, and show() gives up
     * once it has been cleared.
     */
    private final WeakReference<Activity> mActivity;
    private final DisplayImageOptions mDisplayImageOptions;
    private TextView panel_time,panel_time_tv,panel_name,panel_original_price_tv,panel_current_price,panel_original_price,panel_prompt,btn;
    private ImageView panel_img;
    /**
     * Created lazily by startDownTime() and set back to null by stopDownTime(), so a later start
     * builds a fresh looper.
     */
    private InfinityLooper mTimeCountDown;
    private final OnBaseClickListener mOnBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View view) {
            int id = view.getId();
            // Buy starts the payment flow; close dismisses the dialog, which also stops the
            // countdown.
            if (id == R.id.panel_buy_btn) {
                if (mGiftBagInfo != null)
                    getPayList(mGiftBagInfo);
            } else if (id == R.id.panel_close) {
                if (mDialog != null && isShowing())
                    dismiss();
            }
        }
    };
    /**
     * The activity backs the dialog and the weak reference; context is only used to load the title
     * drawable and may be null.
     */
    public FlashGiftBagDialog(Activity activity, Context context, GiftBagInfo giftBagInfo) {
        this.mGiftBagInfo = giftBagInfo;
        mDialog =new Dialog(activity, R.style.CustomDialogFragmentWithClipBoard);
        mActivity = new WeakReference<>(activity);

        // Failed loads and empty image URIs both show gift_fail.
        mDisplayImageOptions = LoadImageUtils.getBuilder()
                .showImageOnFail(R.drawable.gift_fail)
                .showImageForEmptyUri(R.drawable.gift_fail)
                .setDuplicateLoadUriToDisplay(true)
                .build();
        initView(context , giftBagInfo);

    }

    public static FlashGiftBagDialog make(Activity activity, Context context, GiftBagInfo giftBagInfo) {
        return new FlashGiftBagDialog(activity, context, giftBagInfo);
    }

    private void initView(Context context, GiftBagInfo giftBagInfo) {
        mDialog.setContentView(R.layout.dialog_flash_gift_bag);
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(true);
        // Back-press and outside-touch cancels also end in a dismiss, so this stops the looper
        // however the dialog closes, not only through dismiss().
        mDialog.setOnDismissListener(dialog -> stopDownTime());

        Window window = mDialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
        }
        mDialog.findViewById(R.id.panel_close).setOnClickListener(mOnBaseClickListener);
        ImageView panel_title_img = mDialog.findViewById(R.id.panel_title_img);
        // A null context falls back to the title view's own context.
        if (context == null) context = panel_title_img.getContext();
        panel_title_img.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.gift_title_bg));
        panel_time = mDialog.findViewById(R.id.panel_time);
        panel_time_tv = mDialog.findViewById(R.id.panel_time_tv);
        panel_img = mDialog.findViewById(R.id.panel_img);
        panel_name = mDialog.findViewById(R.id.panel_name);
        panel_original_price_tv = mDialog.findViewById(R.id.panel_original_price_tv);
        panel_current_price = mDialog.findViewById(R.id.panel_current_price);
        panel_original_price = mDialog.findViewById(R.id.panel_original_price);
        panel_original_price.getPaint().setFlags(panel_original_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG); // 添加删除线
        panel_prompt = mDialog.findViewById(R.id.panel_prompt);
        btn = mDialog.findViewById(R.id.panel_buy_btn);
        btn.setOnClickListener(mOnBaseClickListener);

        updateData(giftBagInfo);
    }

    /**
     * bagInfo must not be null. It can be called again to refresh the texts, image and expiry; a
     * looper that is already running picks up the new expiry on its next tick because
     * startDownTime resets the last painted time.
     */
    public void updateData(GiftBagInfo bagInfo){
        ImageLoader.getInstance().displayImage(bagInfo.getImage(), panel_img, mDisplayImageOptions);
        panel_time_tv.setText(bagInfo.getTimerText());
        panel_name.setText(bagInfo.getContentText());
        panel_current_price.setText(bagInfo.getGiftPriceText());
        panel_original_price.setText(bagInfo.getOriginPrice());
        panel_original_price_tv.setText(bagInfo.getOriginPriceText());
        panel_prompt.setText(bagInfo.getExplainText());
        btn.setText(bagInfo.getBtnText());
        updateTime(bagInfo.getExpireTime());
    }

    @Override
    public void show() {
        // A finishing or collected activity has no usable window, so the dialog is not shown.
        Activity activity = mActivity.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (!mDialog.isShowing()){
            mDialog.show();
        }
    }

    @Override
    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        stopDownTime();
    }

    @Override
    public boolean isShowing() {
        return mDialog.isShowing();
    }

    @Override
    public Activity provideActivity() {
        return (mActivity != null) ? mActivity.get() : null;
    }

    /**
     * Expiry time read by the looper on every tick; -1 until the first updateTime().
     */
    private long mCurrentTimeViewTimeStampSeconds = -1;

    private void updateTime(long expireTime){
        // An already expired time leaves panel_time untouched here; the first looper tick then
        // writes 00:00:00.
        if (expireTime > TimeFormat.getServerTimeByLocal() && panel_time != null) {
            String time = TimeFormat.homeGiftTime(expireTime);
            panel_time.setText(time);
        }
        mCurrentTimeViewTimeStampSeconds = expireTime;
        startDownTime();
    }

    private void startDownTime() {
        // Resetting the last painted time forces the next tick to repaint, even when the looper
        // already exists.
        bizDeltaSendSeconds = 0;
        if (mTimeCountDown == null)
            mTimeCountDown = new InfinityLooper(300, looper -> {
                long now = TimeFormat.getServerTimeByLocal();
                if (now == bizDeltaSendSeconds) return;
                bizDeltaSendSeconds = now;
                if (mCurrentTimeViewTimeStampSeconds <= now) {
                    panel_time.setText("00:00:00");
                }else{
                    String time = TimeFormat.homeGiftTime(mCurrentTimeViewTimeStampSeconds);
                    panel_time.setText(time);
                }

            });
        // Avoids starting a looper that is already running when updateData is called again.
        if (!mTimeCountDown.isRunning()) mTimeCountDown.start();
    }

    private void stopDownTime() {
        // Can be reached from both dismiss() and the dismiss listener; the null check and reset
        // make a second call do nothing.
        if (null != mTimeCountDown)
            mTimeCountDown.release();
        mTimeCountDown = null;
    }

    /**
     * Last server time the looper painted; 0 means nothing has been painted since the last start.
     */
    private long bizDeltaSendSeconds = 0;
    public void getPayList(GiftBagInfo giftBagInfo){

        // Without a product id no pay list can be requested, so a generic failure toast is shown
        // instead.
        if (TextUtils.isEmpty(giftBagInfo.getProductId())) {
            ToastUtils.showText(R.string.pay_failure);
            return;
        }
        PayData data = new PayData();
        data.getPayList(mActivity.get(), giftBagInfo.getProductId(), new PayData.IPayListListener() {
            @Override
            public void onPayListSuccess(String payList) {
                // Hands the bag, the fetched payment method list and the gift pay type to the web
                // payment screen; the zero transition ids turn off the opening animation.
                Intent intent = new Intent(mActivity.get(), WebPayWebActivity.class);
                intent.putExtra("book_gift", giftBagInfo);
                intent.putExtra("pay_method_list", payList);
                intent.putExtra("pay_type", "pay_type_gift");
                intent.hasExtra("web_activity_pay");
                mActivity.get().startActivity(intent);
                mActivity.get().overridePendingTransition(0, 0);
            }

            @Override
            public void onPayListFail(int errno, String errMsg) {
                // Empty error messages are dropped without a toast.
                if (!TextUtils.isEmpty(errMsg)) {
                    ToastUtils.showText(errMsg);
                }
            }
        });
    }

}
