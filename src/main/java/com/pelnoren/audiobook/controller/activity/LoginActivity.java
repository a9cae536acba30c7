/*
 * Login screen offering Google sign-in, account login, registration and a device-id skip, sending
 * the user onward once any of them succeeds. receiveParam reads the token-invalid flag, initViews
 * wires the clicks and agreement links, and initData then builds the login helpers and relies on
 * the views initViews found. Google sign-in reports through GoogleLoginData's listener and then
 * LoginManger.Login, while the account and registration screens report through
 * intentActivityResultLauncher. Success paths end in onLoginSuccess and failure paths in
 * onLoginFailed. A LoginHistoryFragment of recent accounts shares the screen with the login
 * buttons, and login_methods toggles between them.
 */
package com.pelnoren.audiobook.controller.activity;

import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.app.base.BaseActivity;
import com.pelnoren.audiobook.app.base.OnBaseClickListener;
import com.pelnoren.audiobook.app.config.AppConfig;
import com.pelnoren.audiobook.app.config.DeviceConfig;
import com.pelnoren.audiobook.app.dialog.DialogConfig;
import com.pelnoren.audiobook.app.dialog.DialogHint;
import com.pelnoren.audiobook.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.audiobook.app.utils.ActivityStack;
import com.pelnoren.audiobook.app.utils.DipPxConversion;
import com.pelnoren.audiobook.app.utils.ToastUtils;
import com.pelnoren.audiobook.app.utils.config.BaseConfig;
import com.pelnoren.audiobook.controller.activity.logo.NewUserPreference;
import com.pelnoren.audiobook.controller.fragment.homepage.user.LoginHistoryFragment;
import com.pelnoren.audiobook.model.GoogleLoginData;
import com.pelnoren.audiobook.model.LoginData;
import com.pelnoren.audiobook.model.LoginHistoryFragmentBean;
import com.pelnoren.audiobook.model.LoginManger;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;
import java.util.List;

import party.analytics.android.sdk.annotation.TrackTitle;
import party.analytics.android.sdk.autotrack.Helper;

@TrackTitle(title = "登录")
public class LoginActivity extends BaseActivity {
    /**
     * Holds the state the next login_methods tap asks for. showHistoryFragment sets it to the
     * opposite of what it just showed, and it stays false until initData's first
     * showHistoryFragment call.
     */
    private boolean showHistoryOnNextTap;
    /**
     * Set from the token_invalid extra. When true, initViews shows an uncancelable notice before
     * the user logs in.
     */
    private boolean isTokenInvalid = false;
    /**
     * Launches the account and registration screens, whose results land in resultCallback.
     */
    private ActivityResultLauncher<Intent> intentActivityResultLauncher;

    private GoogleLoginData mGoogleLoginData;
    /**
     * Locally held history read from LoginData at startup. getHistoryDate falls back to it when
     * the remote fetch returns nothing.
     */
    private List<LoginHistoryFragmentBean> historyList;
    private LoginData loginData;
    private LoginManger loginManger;

    @Override
    protected void receiveParam() {
        // A missing extra reads as false, so the notice appears only when a caller sets the extra
        // explicitly.
        isTokenInvalid = getIntent().getBooleanExtra("token_invalid", false);
    }

    @Override
    protected void initViews() {
        StatusBarUtil.setStatusBarMode(this, true, ContextCompat.getColor(this, R.color.white));
        setContentView(R.layout.activity_login);
        // Runs on every creation of this screen, so stored user info is dropped before any new
        // login.
        BaseConfig.user().clearUserInfo();

        findViewById(R.id.account_login).setOnClickListener(clickListener);
        findViewById(R.id.quick_registration).setOnClickListener(clickListener);
        findViewById(R.id.sign_in_button).setOnClickListener(clickListener);
        mTvSkip = findViewById(R.id.skip);
        mTvSkip.setOnClickListener(clickListener);

        // With no settable status bar the height counts as 0 and the skip button keeps only its
        // 10dp top margin; otherwise the status bar height is added to it.
        int statusBarHeight = StatusBarUtil.isAbleToSetStatusBar() ? StatusBarUtil.getStatusBarHeight(this) : 0;
        ConstraintLayout.LayoutParams skipLp = (ConstraintLayout.LayoutParams) mTvSkip.getLayoutParams();
        skipLp.setMargins(0, DipPxConversion.dip2px(10.0F) + statusBarHeight, DipPxConversion.dip2px(15.0F), 0);

        login_layout = findViewById(R.id.login_layout);
        login_methods = findViewById(R.id.login_methods);
        login_agreement = findViewById(R.id.login_agreement);
        login_methods.setOnClickListener(clickListener);

        // The dialog has no listener, so confirming only dismisses it and the user stays here to
        // log in again.
        if (isTokenInvalid) {
            // 需要不可手动取消的
            DialogHint.make(
                    DialogConfig.Type.UnCancelable,
                    this,
                    R.string.login_invalid,
                    R.string.confirm,
                    null
            ).show();
        }
        setAgreementText();
    }

    @Override
    protected void initData() {
        // The Google and skip handlers check mGoogleLoginData and loginManger for null, so those
        // taps do nothing until initData has run.
        loginManger = new LoginManger(this);
        loginData = new LoginData();
        mGoogleLoginData = new GoogleLoginData(this, new GoogleLoginData.GoogleLoginListener() {
            @Override
            public void onLoginFailed(int stateCode) {
                // Compares the installed Google Play services version with the one GoogleLoginData
                // targets. When the installed version fails validGooglePlayServices, both numbers
                // go to the three-argument onLoginFailed; otherwise the one-argument form passes 0
                // for both.
                int targetVerson = GoogleLoginData.getTargetGooglePlayServicesVersion(LoginActivity.this);
                int googlePlayServicesVersion = GoogleLoginData.getGooglePlayServicesVersion(LoginActivity.this);
                if (GoogleLoginData.validGooglePlayServices(googlePlayServicesVersion, targetVerson)) {
                    LoginActivity.this.onLoginFailed(stateCode);
                } else {
                    LoginActivity.this.onLoginFailed(stateCode, googlePlayServicesVersion, targetVerson);
                }
            }

            @Override
            public void onLoginCancel() {
                // The user backed out, so this closes the loading dialog opened by googleLogin and
                // shows a cancel toast.
                DialogHint.hideOwnDialog(LoginActivity.this);
                ToastUtils.showText(R.string.login_cancel);
            }

            @Override
            public void onLoginSuccess(String id, String email) {
                // A missing id or email counts as a failure with code 0, so it never gets the
                // network message.
                if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(email)) {
                    if (loginManger != null) {
                        // Exchanges the Google id and email for an app login. isUUID false keeps
                        // the success toast.
                        loginManger.Login(id, email, new LoginManger.ILoginListener() {
                            @Override
                            public void onLoginSuccess(boolean isNewUser) {
                                LoginActivity.this.onLoginSuccess(isNewUser,false);
                            }

                            @Override
                            public void onLoginError(int errno, String errMsg) {
                                // errno and errMsg are not passed on, so any server-side error
                                // becomes code 0.
                                LoginActivity.this.onLoginFailed(0);
                            }

                        });
                    }
                } else {
                    onLoginFailed(0);
                }
            }
        });
        // Registration happens here during creation, because the Activity Result API only allows
        // it before the activity is started.
        intentActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), resultCallback);

        // The fragment is added once and afterwards only shown or hidden, so one instance serves
        // every toggle.
        loginHistoryFragment = new LoginHistoryFragment();
        historyList = loginData.getHistoryList();
        // initHistoryFragment queues the add before showHistoryFragment queues show or hide.
        // Transactions run in commit order, so the fragment exists by the time it is shown.
        initHistoryFragment();
        // This first pass uses the locally held list, so the screen is right before
        // getHistoryDate's remote reply arrives and possibly changes it again.
        if (historyList != null && historyList.size() > 0) {
            showHistoryFragment(true);
            login_methods.setText(R.string.login_other_login_methods);
            login_methods.setVisibility(View.VISIBLE);
        } else {
            showHistoryFragment(false);
            login_methods.setVisibility(View.GONE);
        }
        getHistoryDate();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mGoogleLoginData != null) {
            mGoogleLoginData.handleSignInResult(requestCode, resultCode, data);
        }
    }

    /**
     * Shared end of every successful login. isUUID is true only for the device-id skip, which
     * suppresses the toast. A getPreferenceNovel value of 0 opens the new-user preference screen,
     * and any other value returns to HomeActivity. In both cases this activity finishes, so Back
     * can't return to it.
     */
    private void onLoginSuccess(boolean isNewUser,boolean isUUID) {
        DialogHint.hideOwnDialog(this);
        if (!isUUID){
            ToastUtils.showText(R.string.login_success);
        }


        if (BaseConfig.user().getPreferenceNovel() == 0) {
            //新用户偏好设置
            Intent intent = new Intent(this, NewUserPreference.class);
            startActivity(intent);
        } else {
            //回到首页
            Intent intent = new Intent(this, HomeActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses an existing HomeActivity in the task and removes
            // the activities above it instead of stacking a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.setAction(Intent.ACTION_MAIN);
            startActivity(intent);
        }
        finish();
    }

    /**
     * Passing 0 for both versions lets the three-argument form choose the message.
     */
    private void onLoginFailed(int code) {
        onLoginFailed(code, 0, 0);
    }

    /**
     * Code 7 takes the network-failure toast before any version check. Otherwise the Play services
     * versions decide between the generic failure toast and the Play-services one.
     */
    private void onLoginFailed(int code, int googlePlayServicesVersion, int targetVerson) {
        DialogHint.hideOwnDialog(LoginActivity.this);
        if (code == 7) {
            ToastUtils.showText(R.string.login_fail_network);
        } else if (GoogleLoginData.validGooglePlayServices(googlePlayServicesVersion, targetVerson)) {
            ToastUtils.showText(R.string.login_fail);
        } else {
            ToastUtils.showText(R.string.login_fail_gs);
        }
    }

    /**
     * Handles taps on the five login controls, sending each view id to one entry method.
     */
    private final OnBaseClickListener clickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            if (v == null) return;
            switch (v.getId()) {
                case R.id.account_login:
                    // Empty strings open the account screen with nothing pre-filled.
                    userNameLogin("", "");
                    break;
                case R.id.quick_registration:
                    registeredLogin();
                    break;
                case R.id.sign_in_button:
                    googleLogin(true);
                    break;
                case R.id.skip:
                    // The device id serves as the login key for the skip path.
                    loginSkip(DeviceConfig.getId());
                    break;
                case R.id.login_methods:
                    // showHistoryOnNextTap holds the state the next tap should request, not the
                    // current one, so each tap flips the view.
                    showHistoryFragment(showHistoryOnNextTap);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Shared by the account and registration screens. A null result or a null data Intent does
     * nothing; otherwise the login counts as done. IS_NEWUSER counts as new only when it is
     * exactly 1, so a missing extra (default -1) gives false.
     */
    private final ActivityResultCallback<ActivityResult> resultCallback = result -> {
        Intent data = null;
        if (result != null && (data = result.getData()) != null) {
            boolean isNewUser = data.getIntExtra(LoginManger.IS_NEWUSER, -1) == 1 ? true : false;
            onLoginSuccess(isNewUser,false);

        }
    };

    @Override
    public synchronized void onBackPressed() {
        ActivityStack.exit();
        finish();
    }

    /**
     * Integer codes for the Google, device-id and password login routes. LoginTypeDef marks
     * fields, methods, parameters or locals meant to hold one of them.
     */
    public interface LoginType {
        int GOOGLE = 1;
        int UUID = 2;
        int PASSWORD = 3;

        @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
        @interface LoginTypeDef {
        }
    }


    /**
     * These view fields are assigned in initViews, so anything that touches them, including
     * showHistoryFragment and the history callbacks, must run after it.
     */
    private View login_layout;
    private TextView login_methods;
    private TextView login_agreement;
    private TextView mTvSkip;

    private LoginHistoryFragment loginHistoryFragment;

    /**
     * Builds the agreement line with two tappable, colored ranges. Each range opens
     * MainWebActivity with its own title and page URL.
     */
    public void setAgreementText() {
        // 服务协议 隐私协议 特殊处理
        SpannableString s = new SpannableString(getString(R.string.login_sign_agree_agreement));
        ForegroundColorSpan foregroundColorSpanA = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.color_e3b547));
        ForegroundColorSpan foregroundColorSpanB = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.color_e3b547));
        ClickableSpan clickableSpanA = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Helper.trackViewOnClick(widget);
                Intent intent = new Intent(LoginActivity.this, MainWebActivity.class);
                intent.putExtra("title", getString(R.string.user_agreement));
                intent.putExtra("url", "https://cdn.example/user-agreement-en.html");
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ds.linkColor);//设置文字颜色
                ds.setUnderlineText(false);//去掉下划线
            }
        };
        ClickableSpan clickableSpanB = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Helper.trackViewOnClick(widget);
                Intent intent = new Intent(LoginActivity.this, MainWebActivity.class);
                intent.putExtra("title", getString(R.string.user_private_agreement));
                intent.putExtra("url", "https://cdn.example/privacy-policy-en.html");
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(false);
            }
        };

        // Span offsets are hard-coded against login_sign_agree_agreement for each language and
        // must change along with the string. In English the first span runs from 21 to 45 and the
        // second from 50 to 66; otherwise they run 5 to 11 and 12 to 18. setSpan throws if an end
        // passes the string's length.
        int startA = AppConfig.isEnglishVersion() ? 21 : 5;
        int startB = AppConfig.isEnglishVersion() ? (21 + 24 + 5) : (5 + 6 + 1);
        s.setSpan(clickableSpanA, startA, startA + (AppConfig.isEnglishVersion() ? 24 : 6), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        s.setSpan(clickableSpanB, startB, startB + (AppConfig.isEnglishVersion() ? 16 : 6), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        s.setSpan(foregroundColorSpanA, startA, startA + (AppConfig.isEnglishVersion() ? 24 : 6), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        s.setSpan(foregroundColorSpanB, startB, startB + (AppConfig.isEnglishVersion() ? 16 : 6), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod delivers taps to the ClickableSpans; without it the text is not
        // clickable.
        login_agreement.setMovementMethod(LinkMovementMethod.getInstance());
        login_agreement.setSelected(true);
        login_agreement.setText(s);
    }

    /**
     * The loading dialog is shown first, and each outcome path of the Google flow hides it through
     * hideOwnDialog.
     */
    public void googleLogin(boolean isNewLogin) {
        DialogHint.makeLoadingDialog(this)
                .priority(-1)
                .show();

        if (mGoogleLoginData != null) {
            mGoogleLoginData.login(isNewLogin);
        }
    }

    /**
     * Opens UserRegisterLoginActivity in account mode with optional pre-filled credentials. Its
     * result returns through resultCallback.
     */
    public void userNameLogin(String userName, String passWord) {
        Intent intent = new Intent(this, UserRegisterLoginActivity.class);
        intent.putExtra(LoginManger.ACTIVITY_TYPE, LoginManger.USER_ACTIVITY_TYPE);
        intent.putExtra("userName", userName);
        intent.putExtra("passWord", passWord);
        intentActivityResultLauncher.launch(intent);
    }

    /**
     * Opens the same screen in registration mode, and resultCallback handles its success the same
     * way.
     */
    public void registeredLogin() {
        Intent intent = new Intent(this, UserRegisterLoginActivity.class);
        intent.putExtra(LoginManger.ACTIVITY_TYPE, LoginManger.REGISTER_ACTIVITY_TYPE);
        intentActivityResultLauncher.launch(intent);
    }

    /**
     * Fetches login history remotely. A non-empty reply shows the fragment and hands it the list.
     * An empty reply falls back to the locally held historyList, and with neither the buttons
     * stay. On failure the view is left as initData set it, and only a non-empty message is
     * toasted.
     */
    private void getHistoryDate() {
        loginData.getLoginHistoryDate(this, new LoginData.ILoginHistoryListener() {
            @Override
            public void onLoginHistorySuccess(List<LoginHistoryFragmentBean> loginBeans) {
                if (loginBeans != null && loginBeans.size() > 0) {
                    login_methods.setText(R.string.login_other_login_methods);
                    login_methods.setVisibility(View.VISIBLE);
                    LoginActivity.this.showHistoryFragment(true);
                    loginHistoryFragment.updateDate(loginBeans);
                } else if (historyList != null && historyList.size() > 0) {
                    login_methods.setText(R.string.login_other_login_methods);
                    login_methods.setVisibility(View.VISIBLE);
                    showHistoryFragment(true);
                } else {
                    showHistoryFragment(false);
                    login_methods.setVisibility(View.GONE);
                }
            }

            @Override
            public void onLoginHistoryFailed(int code, String errorMsg) {
                if (!TextUtils.isEmpty(errorMsg)) {
                    ToastUtils.showText(errorMsg);
                }
            }
        });
    }

    /**
     * Logs in with the device id and an empty email. Unlike the Google path, error codes reach
     * onLoginFailed unchanged, so code 7 gives the network message.
     */
    public void loginSkip(String mid) {
        if (loginManger != null) {
            loginManger.Login(mid, "", new LoginManger.ILoginListener() {
                @Override
                public void onLoginSuccess(boolean isNewUser) {
                    LoginActivity.this.onLoginSuccess(isNewUser,true);
                }

                @Override
                public void onLoginError(int code, String errorMsg) {
                    onLoginFailed(code);
                }

            });
        }
    }

    /**
     * Switches between the history fragment and the button layout, so the two are never visible
     * together. The skip button is always hidden in the English build and otherwise shows only
     * with the buttons. commitAllowingStateLoss lets the async history callback call this after
     * state has been saved.
     */
    public void showHistoryFragment(boolean isShow) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (isShow) {
            this.showHistoryOnNextTap = false;
            transaction.show(loginHistoryFragment);
        } else {
            this.showHistoryOnNextTap = true;
            transaction.hide(loginHistoryFragment);
        }
        login_layout.setVisibility(isShow ? View.GONE : View.VISIBLE);
        login_methods.setText(isShow ? R.string.login_other_login_methods
                : R.string.login_recently_logged_account);
        if (AppConfig.isEnglishVersion()) {
            mTvSkip.setVisibility(View.GONE);
        } else {
            mTvSkip.setVisibility(isShow ? View.GONE : View.VISIBLE);
        }

        transaction.commitAllowingStateLoss();
    }

    /**
     * Adds the fragment to its container. Callers then set its visibility with
     * showHistoryFragment.
     */
    private void initHistoryFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.login_history_fragment, loginHistoryFragment);
        transaction.commit();
    }

}
