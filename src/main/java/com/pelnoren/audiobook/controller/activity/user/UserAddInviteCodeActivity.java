/*
 * Lets the user enter an invitation code and shows the state of their invite reward. On start,
 * getBindInviteCode calls UserData.setInviteUserBindCode with an empty code. The success reply
 * fills the title and a one-item info list, and switches between the entry form (edit box and
 * button) and the bound views. The button sends the trimmed code through setBindInviteCode, which
 * on errNo 0 switches to the bound views and shows a confirm dialog. Both paths use the one
 * UserData instance and the adapter set up in initData.
 */
package com.pelnoren.audiobook.controller.activity.user;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.app.base.BaseActivity;
import com.pelnoren.audiobook.app.config.AppConfig;
import com.pelnoren.audiobook.app.config.ErrorCodeConfig;
import com.pelnoren.audiobook.app.dialog.DialogConfig;
import com.pelnoren.audiobook.app.dialog.DialogHint;
import com.pelnoren.audiobook.app.utils.ToastUtils;
import com.pelnoren.audiobook.controller.adapter.user.UserAddInviteCodeAdapter;
import com.pelnoren.audiobook.model.MultiLanguageString;
import com.pelnoren.audiobook.model.UserData;
import com.pelnoren.audiobook.widget.ErrorView;
import com.pelnoren.audiobook.widget.TopView;

import java.util.ArrayList;
import java.util.List;

import party.analytics.android.sdk.annotation.TrackTitle;
import party.analytics.android.sdk.autotrack.Helper;

/**
 * @desc 填写邀请码
 */
@TrackTitle(title = "填写邀请码")
public class UserAddInviteCodeActivity extends BaseActivity {

    /**
     * titleTv holds the invite title from the server reply; the toolbar title is set separately on
     * the TopView.
     */
    private TextView titleTv;
    private EditText editCode;
    /**
     * ok_tv, move_gold and fill_in_ok appear only in the bound state, and btn and editCode only in
     * the unbound state. Both handlers below toggle the two groups together.
     */
    private TextView ok_tv, move_gold, btn;
    private ErrorView error_view;
    /**
     * layout is made visible on a successful fetch. On a network-level failure of the first fetch
     * it is hidden and error_view is shown.
     */
    private NestedScrollView layout;
    private UserData userData;
    private ImageView fill_in_ok;
    private RecyclerView rv;
    private UserAddInviteCodeAdapter userAddInviteCodeAdapter;
    /**
     * make is kept as a field so the dialog's confirm lambda can dismiss the same DialogHint once
     * make() has returned it.
     */
    private DialogHint make;

    @Override
    protected void receiveParam() {

    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_user_add_invite_code);
        TopView addInviteCode_title = findViewById(R.id.addInviteCode_title);
        addInviteCode_title.setLeftImgOnClickListener();
        addInviteCode_title.initCommonTop(R.string.me_fill_in_the_invitation_code);

        titleTv = findViewById(R.id.addInviteCode_gold);
        editCode = findViewById(R.id.addInviteCode_code);
        fill_in_ok = findViewById(R.id.addInviteCode_fill_in_ok);
        ok_tv = findViewById(R.id.addInviteCode_ok);
        move_gold = findViewById(R.id.addInviteCode_moveGold);

        rv = findViewById(R.id.addInviteCode_rv);
        // Nested scrolling is off so the list moves with the outer NestedScrollView instead of
        // scrolling on its own. The layout manager in initData also refuses vertical scrolling.
        rv.setNestedScrollingEnabled(false);

        btn = findViewById(R.id.addInviteCode_btn);
        btn.setOnClickListener(view -> {
            Helper.trackViewOnClick(view);
            // Blank or whitespace-only input only shows a hint toast. Otherwise the trimmed code
            // is sent, so " ABC " is submitted as "ABC".
            if (editCode.getText().toString().trim().equals("")) {
                ToastUtils.showText(R.string.me_add_invite_code);
            } else {
                setBindInviteCode(editCode.getText().toString().trim());
            }
        });
        layout = findViewById(R.id.nested_scrollView);
        error_view = findViewById(R.id.error_view);
        // Retry hides the error view before fetching again. layout stays hidden until the next
        // success callback makes it visible.
        error_view.setOnRetryClick(() -> {
            if (null != error_view) {
                error_view.setVisibility(View.GONE);
            }
            getBindInviteCode();
        });
    }

    @Override
    protected void initData() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        rv.setLayoutManager(layoutManager);
        // The adapter is created without a list; its items arrive through setNewInstance once a
        // reply comes back.
        userAddInviteCodeAdapter = new UserAddInviteCodeAdapter(null);
        rv.setAdapter(userAddInviteCodeAdapter);
        // getBindInviteCode and setBindInviteCode both go through this instance, so it must exist
        // before the first fetch below and before the button is pressed.
        userData = new UserData();
        getBindInviteCode();
    }

    /**
     * Builds a multi-language value from the raw server string and returns the text for the app's
     * current language.
     */
    public String MultiLanguageString(String name) {
        return MultiLanguageString.getStringByCurrentLanguage(MultiLanguageString.buildMultiLanguageByString(name));
    }

    public void getBindInviteCode() {
        // Calls the bind request with an empty code. The success reply's title, info and
        // isAlreadyBind then drive the whole screen.
        userData.setInviteUserBindCode(this, "", new UserData.IInviteUserBindCodeListen() {
            @Override
            public void onInviteUserBindCodeSuccess(int errNo, String errMessage, boolean isAlreadyBind, String inviteInfo, String inviteTitle) {
                // Any success callback reveals the content and applies its fields, whatever errNo
                // it carries.
                layout.setVisibility(View.VISIBLE);
                titleTv.setText(MultiLanguageString(inviteTitle));
                List<String> list = new ArrayList<>();
                list.add(MultiLanguageString(inviteInfo));

                if (list.size() > 0) {
                    userAddInviteCodeAdapter.setNewInstance(list);
                }
                fill_in_ok.setVisibility(isAlreadyBind ? View.VISIBLE : View.GONE);
                ok_tv.setVisibility(isAlreadyBind ? View.VISIBLE : View.GONE);
                move_gold.setVisibility(isAlreadyBind ? View.VISIBLE : View.GONE);
                editCode.setVisibility(isAlreadyBind ? View.GONE : View.VISIBLE);
                btn.setVisibility(isAlreadyBind ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onInviteUserBindCodeFailed(int errNo, String errMsg) {
                // Only base network errors swap in the error view. Other failures leave the screen
                // as it is and only toast the message when it is non-empty.
                if (ErrorCodeConfig.hasBaseNetError(errNo)) {
                    error_view.setVisibility(View.VISIBLE);
                    layout.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(errMsg)) {
                    ToastUtils.showText(errMsg);
                }
            }
        });
    }

    public void setBindInviteCode(String code) {
        userData.setInviteUserBindCode(this, code, new UserData.IInviteUserBindCodeListen() {


            @Override
            public void onInviteUserBindCodeSuccess(int errNo, String errMessage, boolean isAlreadyBind, String inviteInfo, String inviteTitle) {
                // Only errNo 0 switches to the bound state. Any other errNo in a success callback
                // just toasts errMessage and keeps the form.
                if (errNo == 0) {
                    // In the English version the title and info are shown exactly as received;
                    // other versions pass them through MultiLanguageString. The dialog message
                    // goes through it in every version.
                    boolean isEnglish = AppConfig.isEnglishVersion();
                    titleTv.setText(!isEnglish ? MultiLanguageString(inviteTitle) : inviteTitle);
                    List<String> list = new ArrayList<>();
                    list.add(!isEnglish ? MultiLanguageString(inviteInfo) : inviteInfo);
                    if (list.size() > 0) {
                        userAddInviteCodeAdapter.setNewInstance(list);
                    }
                    editCode.setVisibility(View.GONE);
                    btn.setVisibility(View.GONE);
                    fill_in_ok.setVisibility(View.VISIBLE);
                    ok_tv.setVisibility(View.VISIBLE);
                    move_gold.setVisibility(View.VISIBLE);
                    // Created with the UnCancelable type. Its confirm action dismisses it through
                    // the make field.
                    make = DialogHint.make(DialogConfig.Type.UnCancelable, UserAddInviteCodeActivity.this, MultiLanguageString(errMessage), R.string.confirm,
                            () -> {
                                make.dismiss();
                            });
                    make.show();
                } else {
                    ToastUtils.showText(errMessage);
                }

            }

            @Override
            public void onInviteUserBindCodeFailed(int errNo, String errMsg) {
                // This failure path never shows the error view, and the entered code stays in the
                // edit box for another try.
                if (!TextUtils.isEmpty(errMsg)) {
                    ToastUtils.showText(errMsg);
                }
            }
        });
    }
}
