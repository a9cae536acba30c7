/*
 * Shows a settings screen of extra account items and routes each tap. The two agreement rows open
 * MainWebActivity with a title and url extra, the subscriptions row opens the store page through
 * WebIntent, and the invitation row opens InvitationCodeActivity. The logout row first asks
 * UserData for the account's logout details. Device-login accounts then see a confirmation dialog
 * whose text depends on the password and the language. Every path that goes ahead ends in
 * logout(), which restarts at LoginActivity on a cleared task.
 */
package com.pelnoren.audiobook.controller.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;

import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.app.base.BaseActivity;
import com.pelnoren.audiobook.app.base.OnBaseClickListener;
import com.pelnoren.audiobook.app.config.AppConfig;
import com.pelnoren.audiobook.app.dialog.DialogHint;
import com.pelnoren.audiobook.app.utils.ToastUtils;
import com.pelnoren.audiobook.controller.dialog.UserLogoutDialog;
import com.pelnoren.audiobook.model.UserData;
import com.pelnoren.audiobook.widget.TopView;
import com.pelnoren.audiobook.widget.WebIntent;

import party.analytics.android.sdk.annotation.TrackTitle;

@TrackTitle(title = "我-更多")
public class UserMoveActivity extends BaseActivity {
    /**
     * Kept as a Context for building explicit intents inside the anonymous listener and callbacks,
     * where this would refer to the inner object.
     */
    private final Context mContent = this;

    @Override
    protected void receiveParam() {
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_user_move);

        TopView topView = findViewById(R.id.user_move_topview);
        topView.initCommonTop(R.string.more);
        topView.showBottomLine(false);

        findViewById(R.id.rlUserAgreement).setOnClickListener(onBaseClickListener);
        findViewById(R.id.rlUserPrivateAgreement).setOnClickListener(onBaseClickListener);
        findViewById(R.id.rlGoogleSubscriptions).setOnClickListener(onBaseClickListener);
        findViewById(R.id.rlUserLogout).setOnClickListener(onBaseClickListener);
        View rlUserInvitationCode = findViewById(R.id.rlUserInvitationCode);
        rlUserInvitationCode.setOnClickListener(onBaseClickListener);

        // In the English build the invitation-code row is GONE rather than INVISIBLE, so it takes
        // no space and cannot be tapped.
        int visibility = AppConfig.isEnglishVersion() ? View.GONE : View.VISIBLE;
        rlUserInvitationCode.setVisibility(visibility);
    }

    @Override
    protected void initData() {
    }

    private final OnBaseClickListener onBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View view) {
            // Returns before reading the id when the view is null; an id matching no branch does
            // nothing.
            if (view == null) {
                return;
            }
            int id = view.getId();
            if (id == R.id.rlUserInvitationCode) {
                startActivity(new Intent(mContent, InvitationCodeActivity.class));
            } else if (id == R.id.rlUserAgreement) {
                Intent intent = new Intent(mContent, MainWebActivity.class);
                intent.putExtra("title", getString(R.string.user_agreement));
                intent.putExtra("url", "https://docs.example/user-agreement-en.html");
                startActivity(intent);
            } else if (id == R.id.rlUserPrivateAgreement) {
                Intent intent = new Intent(mContent, MainWebActivity.class);
                intent.putExtra("title", getString(R.string.user_private_agreement));
                intent.putExtra("url", "https://docs.example/privacy-policy-en.html");
                startActivity(intent);
            } else if (id == R.id.rlGoogleSubscriptions) {
                Uri uri = Uri.parse("https://play.google.com/store/account/subscriptions");
                Intent intent = WebIntent.Builder.createExplorerIntent(UserMoveActivity.this, uri);
                startActivity(intent);
            } else if (id == R.id.rlUserLogout) {
                getLogoutData();
            }
        }
    };

    //注销;
    public void getLogoutData() {
        UserData userData = new UserData();
        userData.getUserLogoutData(this, new UserData.IUserLogoutDataListen() {
            @Override
            public void onUserLogoutDataSuccess(boolean isDeviceLogin, int userId, String password) {
                // Device-login accounts get a confirmation dialog first, and logout() runs only
                // from its confirm action; all other accounts are logged out at once.
                if (isDeviceLogin) {
                    String logoutHint = getString(R.string.logout_username_password_hint, userId, password);
                    SpannableString logoutSpannableString = new SpannableString(logoutHint);
                    // The true argument makes 12 a dp size, so it scales with screen density. The
                    // span runs from offset 19 to the end of the hint, so the formatted hint must
                    // be at least 19 characters long or setSpan throws.
                    AbsoluteSizeSpan hintSpan = new AbsoluteSizeSpan(12, true);   //设置字号;
                    logoutSpannableString.setSpan(hintSpan, 19, logoutHint.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    String skipHint = getString(R.string.me_logout_skip_prompt);
                    SpannableString skipPromptSpannableString = new SpannableString(skipHint);

                    SpannableString logoutHintSpannableString = new SpannableString(logoutHint);

                    // An empty or null password selects the skip prompt, otherwise the hint with
                    // its smaller tail. The English build then replaces either choice with the
                    // plain hint, which has no size span.
                    SpannableString finalHint = TextUtils.isEmpty(password) ? skipPromptSpannableString : logoutSpannableString;
                    if (AppConfig.isEnglishVersion()) {
                        finalHint = logoutHintSpannableString;
                    }
                    final SpannableString finalLogoutHint = finalHint;
                    UserLogoutDialog dialog = UserLogoutDialog.make(UserMoveActivity.this, finalLogoutHint, () -> {
                        logout();
                    });
                    DialogHint.make(dialog).show();
                } else {
                    logout();
                }
            }

            @Override
            public void onUserLogoutDataFailed(int errno, String errMsg) {
                // A failure with an empty message is silent, and the user stays on this screen.
                if (!TextUtils.isEmpty(errMsg)) {
                    ToastUtils.showText(errMsg);
                }
            }
        });
    }

    public void logout() {
        Intent intent = new Intent(mContent, LoginActivity.class);
        // NEW_TASK together with CLEAR_TASK empties the current task, so LoginActivity is left as
        // its only activity and Back cannot return to signed-in screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);  //flag, 清除界面;
        startActivity(intent);
    }
}
