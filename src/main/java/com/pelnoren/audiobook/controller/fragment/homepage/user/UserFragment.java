/*
 * Shows the user's own tab: VIP status, coin balance, an auto-buy switch, a message badge, a
 * banner strip and links to the account screens. initView binds the views and first draws them
 * from values cached in BaseConfig. Each onResume then refreshes user info and banners from the
 * network and recomputes the message badge. One shared click listener routes taps by view id: the
 * auto-buy switch posts the flipped setting through LoginData, and a language choice updates the
 * app language and restarts HomeActivity. isRestartHomeActivity stops further network refreshes
 * once that restart has begun.
 */
package com.pelnoren.audiobook.controller.fragment.homepage.user;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.app.base.BaseFragment;
import com.pelnoren.audiobook.app.base.BaseTextView;
import com.pelnoren.audiobook.app.base.OnBaseClickListener;
import com.pelnoren.audiobook.app.config.AppConfig;
import com.pelnoren.audiobook.app.dialog.HintAction2;
import com.pelnoren.audiobook.app.tools.lang.LangManager;
import com.pelnoren.audiobook.app.tools.lang.LangTypeEnum;
import com.pelnoren.audiobook.app.tools.operator.OperatorConfig;
import com.pelnoren.audiobook.app.tools.operator.OperatorTable;
import com.pelnoren.audiobook.app.utils.CollectionUtils;
import com.pelnoren.audiobook.app.utils.TimeFormat;
import com.pelnoren.audiobook.app.utils.ToastUtils;
import com.pelnoren.audiobook.app.utils.config.BaseConfig;
import com.pelnoren.audiobook.controller.activity.HomeActivity;
import com.pelnoren.audiobook.controller.activity.UserMoveActivity;
import com.pelnoren.audiobook.controller.activity.VipActivity;
import com.pelnoren.audiobook.controller.activity.user.GoldenDetailedActivity;
import com.pelnoren.audiobook.controller.activity.user.GoldenRechargeActivity;
import com.pelnoren.audiobook.controller.activity.user.UserAddInviteCodeActivity;
import com.pelnoren.audiobook.controller.activity.user.UserFeedbackActivity;
import com.pelnoren.audiobook.controller.activity.user.UserInviteFriendsActivity;
import com.pelnoren.audiobook.controller.activity.user.UserMessageActivity;
import com.pelnoren.audiobook.controller.adapter.banner.UserBannerAdapter;
import com.pelnoren.audiobook.model.BannerListInfo;
import com.pelnoren.audiobook.model.BookData;
import com.pelnoren.audiobook.model.LoginData;
import com.pelnoren.audiobook.model.UserInfo;
import com.pelnoren.audiobook.model.pay.google5.GPReporter;
import com.pelnoren.audiobook.widget.banner.BannerView;

import java.util.List;

import party.analytics.android.sdk.annotation.TrackTitle;

@TrackTitle(title = "首页-我")
public class UserFragment extends BaseFragment {
    /**
     * Created in initView and reused for the user-info request and the auto-buy setting request.
     */
    private LoginData loginData;
    private BaseTextView vip_hint_tv;
    private ImageView autoBuyArrow;
    private BaseTextView tvGoldenCount;
    /**
     * Handles every clickable view registered in initFindById by switching on the view id; an id
     * not listed reaches default and does nothing.
     */
    private final OnBaseClickListener onBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            switch (v.getId()) {
                case R.id.vip:
                    Intent intent = new Intent(getActivity(), VipActivity.class);
                    intent.putExtra("source", "me");
                    startActivity(intent);
                    break;
                case R.id.rlUserGolden:
                    startActivity(new Intent(getActivity(), GoldenRechargeActivity.class));
                    break;
                case R.id.rlUserGoldenDetail:
                    startActivity(new Intent(getActivity(), GoldenDetailedActivity.class));
                    break;
                case R.id.rlUserInviteCode:
                    startActivity(new Intent(getActivity(), UserAddInviteCodeActivity.class));
                    break;
                case R.id.rlFeedback:
                    startActivity(new Intent(getActivity(), UserFeedbackActivity.class));
                    break;
                case R.id.rlUserMore:
                    startActivity(new Intent(getActivity(), UserMoveActivity.class));
                    break;
                case R.id.rlUserLanguage:
                    showOperatorDialog();
                    break;
                case R.id.invite_friends:
                    startActivity(new Intent(getActivity(), UserInviteFriendsActivity.class));
                    break;
                case R.id.message_center:
                    startActivity(new Intent(getActivity(), UserMessageActivity.class));
                    break;
                case R.id.autoBuyArrow:
                    // Sends the opposite of the cached setting, so true becomes "0" and false
                    // becomes "1", together with the unchanged auto-message value.
                    boolean currentAutoBuy = BaseConfig.user().autoBuy();
                    int autoBuy = currentAutoBuy ? 0 : 1;
                    loginData.requestUserSet(getActivity(), String.valueOf(autoBuy), String.valueOf(BaseConfig.user().getAutoMessage()), new LoginData.IUserSetListener() {
                        @Override
                        public void onSuccess() {
                            // The icon is redrawn from BaseConfig, not from the value sent, and
                            // only while the activity is still running; a failed request leaves
                            // the icon as it was.
                            if (checkRun(getActivity())) {
                                autoBuyArrow.setImageResource(BaseConfig.user().autoBuy() ? R.drawable.me_open : R.drawable.me_closed);
                            }
                        }

                        @Override
                        public void onFailed(int errno, String errMsg) {
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Runs when a language row is picked; picking the language already in use does nothing, so no
     * restart happens.
     */
    private final HintAction2<Integer> hintAction2 = languageType -> {
        if (languageType != BaseConfig.app().getLanguageType()) {
            setLanguage(LangTypeEnum.look(languageType));
        }
    };
    private RelativeLayout rlFreeGoldCoins;
    private ImageView message_center;
    private View redView;
    private UserBannerAdapter mUserProfileBannerAdapter;
    private BannerView activity_user_profile_fragment_ll_BannerView;
    private View cl_banner;
    private View loadingView;
    /**
     * Set just before the HomeActivity restart so later onResume calls skip the network requests;
     * it is private and nothing in this class sets it back to false.
     */
    private boolean isRestartHomeActivity = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_fragment;
    }

    @Override
    protected void initView() {
        // Views must be looked up before bindLocalData and updateVipInfo, which write to them; the
        // cached values show until requestData returns.
        initFindById();
        loginData = new LoginData();
        bindLocalData();
        updateVipInfo();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, even while a language restart is under way, unlike the two
        // requests below.
        GPReporter.autoCheckReport(getActivity());
        if (!isRestartHomeActivity) {
            requestData();
            getBannerData();
        }
        // Recomputed on each resume from the cached timestamps, so changes made on other screens
        // show up when the user comes back.
        showRedView();
    }

    private void initFindById() {
        findViewById(R.id.vip).setOnClickListener(onBaseClickListener);
        vip_hint_tv = (BaseTextView) findViewById(R.id.vip_hint_tv);
        View back = findViewById(R.id.rlUserGolden);
        back.setOnClickListener(onBaseClickListener);
        View invite_friends = findViewById(R.id.invite_friends);
        invite_friends.setOnClickListener(onBaseClickListener);
        View rlUserGoldenDetail = findViewById(R.id.rlUserGoldenDetail);
        rlUserGoldenDetail.setOnClickListener(onBaseClickListener);

        View rlUserMore = findViewById(R.id.rlUserMore);
        rlUserMore.setOnClickListener(onBaseClickListener);
        View rlFeedback = findViewById(R.id.rlFeedback);
        rlFeedback.setOnClickListener(onBaseClickListener);
        View rlUserLanguage = findViewById(R.id.rlUserLanguage);
        rlUserLanguage.setOnClickListener(onBaseClickListener);
        // The language row is hidden in the English build and shown otherwise.
        rlUserLanguage.setVisibility(AppConfig.isEnglishVersion() ? View.GONE : View.VISIBLE);
        rlFreeGoldCoins = (RelativeLayout) findViewById(R.id.rlUserInviteCode);
        rlFreeGoldCoins.setOnClickListener(onBaseClickListener);
        message_center = (ImageView) findViewById(R.id.message_center);
        message_center.setOnClickListener(onBaseClickListener);
        redView = findViewById(R.id.remind_view);
        BaseTextView tvUserLanguageRight = (BaseTextView) findViewById(R.id.tvUserLanguageRight);

        autoBuyArrow = (ImageView) findViewById(R.id.autoBuyArrow);
        autoBuyArrow.setOnClickListener(onBaseClickListener);
        tvGoldenCount = (BaseTextView) findViewById(R.id.tvGoldenCount);

        // A language type of 0 shows the traditional label, and every other value shows the
        // simplified one.
        tvUserLanguageRight.setText(BaseConfig.app().getLanguageType() == 0 ? R.string.user_fragment_traditional : R.string.user_fragment_simplified);
        BaseTextView app_version = (BaseTextView) findViewById(R.id.app_version);
        String version = getString(R.string.app_version, AppConfig.appVersionNameShow());
        app_version.setText(version);

        cl_banner = findViewById(R.id.cl_banner);
        loadingView = findViewById(R.id.loadingView);
        // The loading view stays visible until getBannerData reports success or failure.
        loadingView.setVisibility(View.VISIBLE);
        activity_user_profile_fragment_ll_BannerView = (BannerView) findViewById(R.id.activity_user_profile_fragment_ll_BannerView);
        mUserProfileBannerAdapter = new UserBannerAdapter(getParentFragmentManager(), activity_user_profile_fragment_ll_BannerView, "me");
        activity_user_profile_fragment_ll_BannerView.setAdapter(mUserProfileBannerAdapter);

    }

    private void requestData() {
        FragmentActivity activity = getActivity();
        if (loginData != null) {
            // The activity is captured once, and the success callback checks it with checkRun
            // before touching any views.
            loginData.requestUserInfo(activity, false, true, new LoginData.IUserListener() {
                @Override
                public void onSuccess(UserInfo userInfo) {
                    if (checkRun(activity)) {
                        updateVipInfo();
                        bindData(userInfo);
                        isShowEnableInviteUser(userInfo.isEnableInviteUser());
                    }
                }

                @Override
                public void onFailed(int errno, String errMsg) {
                    // On failure the screen falls back to the coin count and auto-buy state cached
                    // in BaseConfig.
                    bindLocalData();
                }
            });
        }
    }

    /**
     * Shows the free-coins invite-code row only when the server reports invite codes as enabled;
     * otherwise the row is removed from the layout.
     */
    public void isShowEnableInviteUser(boolean isEnableInviteUser) {
        if (isEnableInviteUser) {
            rlFreeGoldCoins.setVisibility(View.VISIBLE);
        } else {
            rlFreeGoldCoins.setVisibility(View.GONE);
        }
    }

    private void bindData(UserInfo userInfo) {
        // A null user info leaves the coin count and the auto-buy icon unchanged.
        if (userInfo == null) {
            return;
        }
        //金币数量
        tvGoldenCount.setText(String.valueOf(userInfo.getCoin()));
        autoBuyArrow.setImageResource(userInfo.isAutoBuy() ? R.drawable.me_open : R.drawable.me_closed);
    }

    private void bindLocalData() {
        tvGoldenCount.setText(String.valueOf(BaseConfig.user().getCoinNum()));
        autoBuyArrow.setImageResource(BaseConfig.user().autoBuy() ? R.drawable.me_open : R.drawable.me_closed);

    }

    //vip过期时间
    private void updateVipInfo() {
        Context context = getContext();
        // Returns early when the fragment has no context, because the string lookups below need
        // one.
        if (context == null) {
            return;
        }
        long vipValid = BaseConfig.user().getVipValid();
        // A nonzero expiry value is formatted as the VIP expiry text. Zero instead shows the
        // benefit text filled with the VIP conversion discount, using the English string in the
        // English build.
        if (vipValid != 0) {
            vip_hint_tv.setText(TimeFormat.getVipExpiry(context, vipValid));
        } else {
            vip_hint_tv.setText(context.getString(AppConfig.isEnglishVersion() ? R.string.vip_benefit_str_user : R.string.vip_benefit_str, BaseConfig.user().getVipConversionDiscount()));
        }
        BaseTextView tvUser = (BaseTextView) findViewById(R.id.tvUser);
        tvUser.setText(context.getString(R.string.user_id, BaseConfig.user().getUserId()));
        ImageView vipFlag = (ImageView) findViewById(R.id.vip_flag_iv);
        // The VIP badge uses the coloured image when the cached VIP state is valid and the grey
        // image otherwise.
        vipFlag.setImageResource(BaseConfig.user().isVipValid() ? R.drawable.book_me_vip : R.drawable.book_me_grey);
    }

    private void setLanguage(LangTypeEnum langTypeEnum) {
        // The language is updated before restartActivity starts the new HomeActivity task; this
        // order must be kept.
        LangManager.instance().updateLang(getActivity(), langTypeEnum);
        restartActivity();
    }

    private void showOperatorDialog() {
        if (checkRun(getActivity())) {
            // Builds a two-row picker in which each row carries its language's code number and
            // hintAction2; only the row that matches the current language is marked selected.
            LangTypeEnum langTypeEnum = LangTypeEnum.look(BaseConfig.app().getLanguageType());
            OperatorConfig.TwoItem<Integer> twoItemSimplified = new OperatorConfig.TwoItem<>(getString(R.string.user_fragment_simplified));
            twoItemSimplified.setData(LangTypeEnum.CHINESE_SIMPLIFIED.getCodeNum())
                    .setAction(hintAction2).setSelected(langTypeEnum == LangTypeEnum.CHINESE_SIMPLIFIED)
                    .showSelected(false);
            OperatorConfig.TwoItem<Integer> twoItemTraditional = new OperatorConfig.TwoItem<>(getString(R.string.user_fragment_traditional));
            twoItemTraditional.setData(LangTypeEnum.CHINESE_TRADITIONAL.getCodeNum())
                    .setAction(hintAction2).setSelected(langTypeEnum == LangTypeEnum.CHINESE_TRADITIONAL)
                    .showSelected(false);
            OperatorTable.make(OperatorConfig.Type.TWO, getActivity()).addItem(twoItemSimplified).addItem(twoItemTraditional).showWithCancel();
        }
    }

    private void restartActivity() {
        // Any exception while starting the restart is caught and ignored, and the current screen
        // stays as it is.
        try {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                // Set before startActivity so that a later onResume of this fragment does not
                // start requests during the restart.
                isRestartHomeActivity = true;
                Intent intent = new Intent(activity, HomeActivity.class);
                // Together these flags clear the existing task, so HomeActivity starts in a fresh
                // task instead of on top of the old stack.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("user_fragment_tab", 3);
                activity.startActivity(intent);
            }
        } catch (Exception ignored) {
        }
    }

    public void showRedView() {
        // Needs an attached activity to load the drawables below.
        if (getActivity() == null) return;
        boolean showRedView = false;
        int serviceTime = BaseConfig.user().getServiceSnTime();
        int lastTime = BaseConfig.user().getLocalSnTime();
        // The badge shows when either server timestamp is newer than its local copy. For example,
        // a server time of 200 against a local time of 150 turns it on, while equal times leave it
        // off.
        if (serviceTime > lastTime) {
            showRedView = true;
        }
        if (BaseConfig.user().getServiceUnTime() > BaseConfig.user().getLocalUnTime()) {
            showRedView = true;
        }
        // The bell icon and the separate red dot view are always switched together.
        message_center.setImageDrawable(showRedView ? ContextCompat.getDrawable(getActivity(), R.drawable.notice_red) : ContextCompat.getDrawable(getActivity(), R.drawable.notice_grey));
        redView.setVisibility(showRedView ? View.VISIBLE : View.GONE);
    }

    public void getBannerData() {
        BookData getBookData = new BookData();
        getBookData.setBannerData(getActivity(), 0, new BookData.IBannerListListener() {
            @Override
            public void onSuccess(List<BannerListInfo> bannerListInfoList) {
                // Both callbacks hide the loading view, so it goes away whether or not banners
                // arrive.
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }
                // A non-empty list fills the adapter, shows the banner block and starts auto
                // scroll with 5000 and 0; a null or empty list hides the block.
                if (!CollectionUtils.isEmpty(bannerListInfoList)) {
                    if (mUserProfileBannerAdapter != null) {
                        mUserProfileBannerAdapter.setData(bannerListInfoList);
                    }
                    cl_banner.setVisibility(View.VISIBLE);
                    activity_user_profile_fragment_ll_BannerView.startAutoScroll(5000, 0);
                } else {
                    cl_banner.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailed(int errno, String errMsg) {
                // On failure the server message is shown only when it is non-empty, and then both
                // the loading view and the banner block are hidden.
                if (!TextUtils.isEmpty(errMsg)) {
                    ToastUtils.showText(errMsg);
                }
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }
                if (cl_banner != null) {
                    cl_banner.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the banner's auto scroll when the fragment is destroyed; the null check covers a
        // destroy that happens before initView ran.
        if (activity_user_profile_fragment_ll_BannerView != null) {
            activity_user_profile_fragment_ll_BannerView.stopAutoScroll();
        }
    }
}
