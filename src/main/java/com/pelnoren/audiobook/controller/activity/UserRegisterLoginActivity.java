/*
 * Signs a user in with an id and password, in one of two modes chosen by the ACTIVITY_TYPE intent
 * extra. In user mode the fields are editable, and the login button sends their raw text to
 * LoginManger.userLogin. In register mode the screen asks LoginManger to register the device id,
 * then fills and locks the fields with the returned credentials. The button then logs in with the
 * trimmed text. A successful login in either mode returns RESULT_OK with the new-user flag and
 * finishes.
 */
package com.pelnoren.audiobook.controller.activity;

import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.app.base.BaseTextView;
import com.pelnoren.audiobook.app.config.DeviceConfig;
import com.pelnoren.audiobook.app.utils.ToastUtils;
import com.pelnoren.audiobook.controller.activity.base.BaseSoftKeyboardActivity;
import com.pelnoren.audiobook.model.LoginManger;

import party.analytics.android.sdk.annotation.TrackTitle;
import party.analytics.android.sdk.autotrack.Helper;

@TrackTitle(title = "注册/账号密码登录")
public class UserRegisterLoginActivity extends BaseSoftKeyboardActivity {

    private EditText user_id;
    private EditText user_password;
    private int activityType;
    private LoginManger loginManger;
    private BaseTextView user_login_hint;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_account_password);

        user_id = findViewById(R.id.user_login_id);
        user_password = findViewById(R.id.user_login_password);
        user_login_hint = findViewById(R.id.user_login_hint);
        // Created here because initData calls registerLogin, which does nothing while this is
        // null. initData also touches views found in this method, so this method must run first.
        loginManger = new LoginManger(this);

        findViewById(R.id.user_login_back).setOnClickListener(v -> {
            Helper.trackViewOnClick(v);
            finish();
        });
        findViewById(R.id.user_login).setOnClickListener(v -> {
            Helper.trackViewOnClick(v);
            // Any other activityType, including the -1 default, makes the button do nothing.
            if (activityType == LoginManger.USER_ACTIVITY_TYPE) {
                userLogin();
            } else if (activityType == LoginManger.REGISTER_ACTIVITY_TYPE) {
                accountPasswordLogin(user_id.getText().toString().trim(), user_password.getText().toString().trim());
            }
        });


    }

    @Override
    protected void receiveParam() {
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // -1 is the value when the caller passes no type. It matches neither mode, so the hint
        // visibility and field states stay as the layout sets them.
        activityType = intent.getIntExtra(LoginManger.ACTIVITY_TYPE, -1);  //是用户登录还是注册登陆;
        String userName = intent.getStringExtra("userName");
        String passWord = intent.getStringExtra("passWord");

        if (activityType == LoginManger.USER_ACTIVITY_TYPE) {
            user_login_hint.setVisibility(View.GONE);
        } else if (activityType == LoginManger.REGISTER_ACTIVITY_TYPE) {
            user_login_hint.setVisibility(View.VISIBLE);
            registerLogin(DeviceConfig.getId());
            user_id.setEnabled(false);
            user_password.setEnabled(false);
            // Shows the password as plain text instead of masking it.
            user_password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }

        //有传入的userName和password时直接显示在EditText上面; 手动登陆;
        if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(passWord)) {
            user_id.setText(userName);
            user_password.setText(passWord);
        }

    }


    public void userLogin() {

        if (loginManger != null) {
            // Sends the field text untrimmed, unlike the register-mode path, so any surrounding
            // spaces reach LoginManger.
            loginManger.userLogin(user_id.getText().toString(), user_password.getText().toString(), new LoginManger.IUserLoginListener() {
                @Override
                public void onUserLoginSuccess(int source, int isNewUser) {
                    // RESULT_OK tells the caller the login succeeded, and it reads IS_NEWUSER from
                    // the result intent.
                    Intent intent = new Intent();
                    intent.putExtra(LoginManger.IS_NEWUSER, isNewUser);
                    setResult(RESULT_OK, intent);
                    finish();
                }

                @Override
                public void onUserLoginError(int errno, String errMsg) {
                    if (!TextUtils.isEmpty(errMsg)) {
                        ToastUtils.showText(errMsg);
                    }
                }
            });
        }


    }

    public void registerLogin(String mid) {
        if (loginManger != null) {
            loginManger.RegisterUser(mid, new LoginManger.IRegisterListener() {
                @Override
                public void onRegisterSuccess(String userName, String passWord) {

                    // Fills the locked fields with the credentials the server issued; the login
                    // button later reads them back from these fields.
                    user_id.setText(userName);
                    user_password.setText(passWord);

                }

                @Override
                public void onRegisterError(int errno, String errMsg) {
                    // On failure the locked fields keep whatever the intent extras put there, or
                    // stay empty, and the button then logs in with those values.
                    if (!TextUtils.isEmpty(errMsg)) {
                        ToastUtils.showText(errMsg);
                    }
                }
            });

        }

    }

    public void accountPasswordLogin(String loginUserName, String loginPassWord) {
        if (loginManger != null) {
            loginManger.userLogin(loginUserName, loginPassWord, new LoginManger.IUserLoginListener() {
                @Override
                public void onUserLoginSuccess(int source, int isNewUser) {
                    Intent intent = new Intent();
                    intent.putExtra(LoginManger.IS_NEWUSER, isNewUser);
                    setResult(RESULT_OK, intent);
                    finish();

                }

                @Override
                public void onUserLoginError(int errno, String errMsg) {
                    if (!TextUtils.isEmpty(errMsg)) {
                        ToastUtils.showText(errMsg);
                    }

                }
            });
        }
    }

}
