/*
 * Shows a full-screen chapter purchase panel. show() displays it and asks BookData for the
 * chapter's sale options, and the reply fills a three-column grid through setInfo(). Picking a
 * grid item runs upDataPrice(), which shows the price, any VIP discount and whether the user's
 * coins are enough, then stores the item as a tag on the buy button. The buy button reads that tag
 * back; it opens coin recharge if the cost exceeds the coin balance captured in setInfo(),
 * otherwise passes the item and the auto-buy toggle to IBuyListener, and closes the panel in both
 * cases. setListener() must be called before a purchase can be forwarded.
 */
package com.pelnoren.audiobook.controller.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.app.base.BaseApplication;
import com.pelnoren.audiobook.app.base.BaseTextView;
import com.pelnoren.audiobook.app.base.OnBaseClickListener;
import com.pelnoren.audiobook.app.utils.CollectionUtils;
import com.pelnoren.audiobook.app.utils.NumberUtil;
import com.pelnoren.audiobook.app.utils.config.BaseConfig;
import com.pelnoren.audiobook.controller.activity.VipActivity;
import com.pelnoren.audiobook.controller.activity.user.GoldenRechargeActivity;
import com.pelnoren.audiobook.controller.adapter.PayPanelAdapter;
import com.pelnoren.audiobook.model.BookData;
import com.pelnoren.audiobook.model.SaleInfo;
import com.pelnoren.audiobook.widget.StateFrameLayout;

import java.util.ArrayList;

import party.analytics.android.sdk.autotrack.Helper;

public class BuyPanelPopupWindow extends PopupWindow {
    private Context context;
    private PayPanelAdapter adapter;
    /**
     * Receives the chosen item when the user has enough coins; set through setListener().
     */
    private IBuyListener listener;
    private StateFrameLayout state_layout;
    private BaseTextView coinValueTv, notEnoughHint,discounts_value_tv,total_value_tv;
    private ImageView autoBugSwitchIv;
    /**
     * Seeded from the user config in setInfo(), flipped locally by the switch icon, and handed to
     * onBuy() when the user buys.
     */
    private boolean isAutoBuy = false;
    /**
     * Coin balance captured in setInfo(); upDataPrice() and the buy click compare item costs
     * against this snapshot, not a live value.
     */
    private long userCoin;
    private LinearLayout ll_root_view;
    private BaseTextView buy_btn, novel_start_chapter, coin_tv, auto_bug_hint, total_hint, open_vip_notice, tv_notice;
    private BaseTextView novel_name_tv;
    /**
     * Created lazily by getBookData() and reused for every sale-info request.
     */
    private BookData mBookData;
    /**
     * Handles the three controls wired to it in the constructor; any other id falls through with
     * no effect.
     */
    private OnBaseClickListener clickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            switch (v.getId()) {
                case R.id.auto_bug_switch_iv:
                    // Only the local flag and icon change here; the value reaches the caller only
                    // through onBuy().
                    isAutoBuy = !isAutoBuy;
                    autoBugSwitchIv.setImageResource(isAutoBuy ? R.drawable.me_open : R.drawable.me_closed);
                    break;
                case R.id.buy_btn:
                    // The item last passed to upDataPrice(); it is null if no item has been priced
                    // yet, for example when the sale list was empty.
                    SaleInfo.CountItem buyItem = (SaleInfo.CountItem) buy_btn.getTag(R.id.tag_0);
                    if (null != buyItem) {
                        // Compares getCost(), the price before any VIP discount, with the captured
                        // balance.
                        if (buyItem.getCost() > userCoin) {
                            // The application context is not an activity, so
                            // FLAG_ACTIVITY_NEW_TASK is required to start the recharge screen from
                            // it.
                            Intent intent = new Intent(BaseApplication.getContext(), GoldenRechargeActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            BaseApplication.getContext().startActivity(intent);
                        } else {
                            listener.onBuy(buyItem, isAutoBuy);
                        }
                    }
                    // Runs whether or not an item was tagged, so a tap with nothing priced just
                    // closes the panel.
                    dismiss();
                    break;
                case R.id.open_vip_notice:
                    if (context == null) return;
                    Intent intent = new Intent(context, VipActivity.class);
                    // Passes a fixed source string to the VIP screen along with the launch.
                    intent.putExtra("source", "novelContentChapterPay");
                    context.startActivity(intent);
                    dismiss();
                    break;
            }
        }
    };

    public BuyPanelPopupWindow(Context context, View view) {
        // MATCH_PARENT in both directions makes the popup cover the whole window.
        super(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.context = context;
        setContentView(view);
        state_layout = (StateFrameLayout) getContentView().findViewById(R.id.state_layout);
        coinValueTv = (BaseTextView) getContentView().findViewById(R.id.coin_value_tv);
        notEnoughHint = (BaseTextView) getContentView().findViewById(R.id.coin_not_enough_hint);

        autoBugSwitchIv = (ImageView) getContentView().findViewById(R.id.auto_bug_switch_iv);
        ll_root_view = (LinearLayout) getContentView().findViewById(R.id.ll_root_view);
        discounts_value_tv = (BaseTextView) getContentView().findViewById(R.id.discounts_value_tv);
        total_value_tv = (BaseTextView) getContentView().findViewById(R.id.total_value_tv);
        buy_btn = (BaseTextView) getContentView().findViewById(R.id.buy_btn);
        novel_start_chapter = (BaseTextView) getContentView().findViewById(R.id.novel_start_chapter);
        coin_tv = (BaseTextView) getContentView().findViewById(R.id.coin_tv);
        auto_bug_hint = (BaseTextView) getContentView().findViewById(R.id.auto_bug_hint);
        total_hint = (BaseTextView) getContentView().findViewById(R.id.total_hint);
        open_vip_notice = (BaseTextView) getContentView().findViewById(R.id.open_vip_notice);
        tv_notice = (BaseTextView) getContentView().findViewById(R.id.tv_notice);
        novel_name_tv = (BaseTextView) getContentView().findViewById(R.id.novel_name_tv);
        // The notice text is formatted with the user's VIP conversion discount, and the notice is
        // hidden when the user's VIP is valid.
        open_vip_notice.setText(getContentView().getContext().getString(R.string.novel_open_vip_notice, BaseConfig.user().getVipConversionDiscount()));
        if (BaseConfig.user().isVipValid()) {
            open_vip_notice.setVisibility(View.GONE);
        } else {
            open_vip_notice.setVisibility(View.VISIBLE);
        }
        autoBugSwitchIv.setOnClickListener(clickListener);
        buy_btn.setOnClickListener(clickListener);
        open_vip_notice.setOnClickListener(clickListener);

        View shadeView = getContentView().findViewById(R.id.shade_view);
        View closeBtn = getContentView().findViewById(R.id.close_btn);
        adapter = new PayPanelAdapter(context);
        // Each grid tap reprices the panel using the tapped item.
        adapter.setOnItemClickListener((data, position) -> upDataPrice(data));
        RecyclerView recyclerView = (RecyclerView) getContentView().findViewById(R.id.chapter_list);
        // Three items per row, filled top to bottom.
        GridLayoutManager manager = new GridLayoutManager(context, 3);
        manager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        // The shaded area and the close button both report the click to the analytics helper and
        // then dismiss the panel.
        shadeView.setOnClickListener(v -> {
            Helper.trackViewOnClick(v);
            dismiss();
        });
        closeBtn.setOnClickListener(v -> {
            Helper.trackViewOnClick(v);
            dismiss();
        });

        // Focusable lets the popup take key input, and outside-touchable with a background
        // drawable lets touches outside close it; colour 0 is fully transparent.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));
    }

    /**
     * Uses the night palette only when isNight is true and the reading-page config is also dark.
     * Any other combination applies the day palette, so calling this with false undoes earlier
     * night styling.
     */
    public void setDarkMode(boolean isNight) {
        if (isNight && BaseConfig.user().getReadPageConfig().isDark()) {
            ll_root_view.setBackground(getContentView().getContext().getResources().getDrawable(R.drawable.chapter_list_night_bg));
            novel_start_chapter.setTextColor(getContentView().getContext().getResources().getColor(R.color.color_999999));
            coin_tv.setTextColor(getContentView().getContext().getResources().getColor(R.color.color_999999));
            auto_bug_hint.setTextColor(getContentView().getContext().getResources().getColor(R.color.color_999999));
            total_hint.setTextColor(getContentView().getContext().getResources().getColor(R.color.color_999999));
            tv_notice.setTextColor(getContentView().getContext().getResources().getColor(R.color.color_666666));
            coinValueTv.setTextColor(getContentView().getContext().getResources().getColor(R.color.color_666666));
            buy_btn.setTextColor(getContentView().getContext().getResources().getColor(R.color.color_333333));
            discounts_value_tv.setTextColor(getContentView().getContext().getResources().getColor(R.color.color_333333));
            novel_name_tv.setTextColor(getContentView().getContext().getResources().getColor(R.color.color_999999));
        } else {
            ll_root_view.setBackground(getContentView().getContext().getResources().getDrawable(R.drawable.chapter_list_bg));
            novel_start_chapter.setTextColor(getContentView().getContext().getResources().getColor(R.color.color_101010));
            coin_tv.setTextColor(getContentView().getContext().getResources().getColor(R.color.color_101010));
            auto_bug_hint.setTextColor(getContentView().getContext().getResources().getColor(R.color.color_101010));
            total_hint.setTextColor(getContentView().getContext().getResources().getColor(R.color.color_101010));
            tv_notice.setTextColor(getContentView().getContext().getResources().getColor(R.color.color_666666));
            coinValueTv.setTextColor(getContentView().getContext().getResources().getColor(R.color.color_666666));
            buy_btn.setTextColor(getContentView().getContext().getResources().getColor(R.color.white));
            discounts_value_tv.setTextColor(getContentView().getContext().getResources().getColor(R.color.color_666666));
            novel_name_tv.setTextColor(getContentView().getContext().getResources().getColor(R.color.color_333333));
        }
    }

    /**
     * Fills the price rows for one item and tags the buy button with it. The discounted price
     * comes from NumberUtil as a string, and Integer.parseInt throws NumberFormatException if that
     * string is not a whole number; the parse runs for non-VIP users too. For a VIP, cost 100 with
     * a discounted price of 85 shows a discount of 15 and a total of 85, and the discount row is
     * hidden when the difference is 0. Non-VIP users see the full cost as the total.
     */
    private void upDataPrice(SaleInfo.CountItem data) {
        int afterVipDiscounts = Integer.parseInt(NumberUtil.dealDiscountDown(String.valueOf(data.getCost()), BaseConfig.user().getVipDiscount()));
        if (BaseConfig.user().isVipValid()) {
            int discountPrice = data.getCost() - afterVipDiscounts;//vip折扣信息要向下取整
            discounts_value_tv.setVisibility(discountPrice > 0 ? View.VISIBLE : View.GONE);
            discounts_value_tv.setText(discounts_value_tv.getContext().getString(R.string.buy_panel_discounts_coin, discountPrice));
            total_value_tv.setText(total_value_tv.getContext().getString(R.string.buy_panel_pay_coin, afterVipDiscounts));
        } else {
            discounts_value_tv.setVisibility(View.GONE);
            total_value_tv.setText(total_value_tv.getContext().getString(R.string.buy_panel_pay_coin, data.getCost()));
        }
        // With too few coins the button shows the recharge label and the shortage hint appears;
        // the buy click then opens recharge.
        if (data.getCost() > userCoin) {
            notEnoughHint.setVisibility(View.VISIBLE);
            buy_btn.setText(R.string.buy_panel_to_pay_coin);
        } else {
            notEnoughHint.setVisibility(View.GONE);
            buy_btn.setText(R.string.novel_subscription);
        }
        // The buy click reads this tag, so an item must be priced here before a purchase can go
        // through.
        buy_btn.setTag(R.id.tag_0, data);
    }

    /**
     * Fills the panel from a sale list. It moves state_layout to state 4, sets the start-chapter
     * line, loads the grid, refreshes the coin balance and auto-buy flag from the user config, and
     * prices the first item. An empty list skips pricing, which leaves the previous price rows and
     * button tag in place.
     */
    public void setInfo(ArrayList<SaleInfo.CountItem> countItems, String chapterName, boolean isAudio) {
        state_layout.setState(4);
        novel_start_chapter.setText(String.format("%s：%s", getContentView().getContext().getString(R.string.novel_start_chapter), chapterName));
        adapter.setData(countItems, false);
        // Must be read before upDataPrice() below, because that method compares costs against it.
        userCoin = BaseConfig.user().getCoinNum();
        if (null != coinValueTv) {
            coinValueTv.setText(String.valueOf(userCoin));
        }
        isAutoBuy = BaseConfig.user().autoBuy();
        autoBugSwitchIv.setImageResource(isAutoBuy ? R.drawable.me_open : R.drawable.me_closed);
        if (!CollectionUtils.isEmpty(countItems)) {
            upDataPrice(countItems.get(0));
        }
    }

    /**
     * Creates the BookData on first use; later calls return the same instance.
     */
    private BookData getBookData() {
        if (null == mBookData) {
            mBookData = new BookData();
        }
        return mBookData;
    }

    /**
     * Asks BookData for the chapter's discount info; the result arrives later through the
     * callback.
     */
    private void requestSaleInfo(int novelId, final int chapterId, String chapterName) {
        getBookData().requestBuyChapterDiscountInfo(context, novelId, chapterId, new BookData.IBuyChapterDiscountListener() {
            @Override
            public void onSuccess(int chapterId2, SaleInfo saleInfo) {
                // The reply is applied only when the chapter id it carries equals the requested
                // one. setInfo() runs whether or not the panel is still showing.
                if (chapterId == chapterId2) {
                    setInfo(saleInfo.getCountItems(), chapterName, false);
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                // A failed request closes the panel if it is still open.
                if (isShowing()) {
                    dismiss();
                }
            }
        });
    }

    /**
     * Shows the panel at the top of mView's window, puts state_layout in state 1, and then starts
     * the request whose reply calls setInfo(). Prices appear only after that reply arrives.
     */
    public void show(View mView, int novelId, int chapterId, String chapterName) {
        showAtLocation(mView, Gravity.TOP, 0, 0);
        state_layout.setState(1);
        requestSaleInfo(novelId, chapterId, chapterName);
    }

    public void setListener(IBuyListener listener) {
        this.listener = listener;
    }

    /**
     * Callback for a confirmed purchase; autoBuy carries the switch state at the moment of the
     * tap.
     */
    public interface IBuyListener {
        void onBuy(SaleInfo.CountItem countItem, boolean autoBuy);
    }

}
