/*
 * Lets the user view or bind an invitation code through UserData. On start it asks for the current
 * binding in query mode. A nonzero party id shows the bound code and hides the input, while zero
 * leaves the input and commit button visible. Commit first checks the typed code with
 * queryPartyIdCheck, and only a ret of 0 opens a confirmation dialog whose confirm sends the same
 * bind request in bind mode. Result codes go to validationPartyId and request failures to
 * endPartyActivity, which can swap the form for an activity-ended view or show a retry view that
 * repeats the last request.
 */
package com.pelnoren.audiobook.controller.activity;

import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.app.base.BaseTextView;
import com.pelnoren.audiobook.app.config.ErrorCodeConfig;
import com.pelnoren.audiobook.app.dialog.DialogConfig;
import com.pelnoren.audiobook.app.dialog.DialogHint;
import com.pelnoren.audiobook.app.tools.lang.LangTypeEnum;
import com.pelnoren.audiobook.app.utils.ToastUtils;
import com.pelnoren.audiobook.app.utils.config.BaseConfig;
import com.pelnoren.audiobook.controller.activity.base.BaseSoftKeyboardActivity;
import com.pelnoren.audiobook.model.MultiLanguageString;
import com.pelnoren.audiobook.model.UserData;
import com.pelnoren.audiobook.widget.ErrorView;
import com.pelnoren.audiobook.widget.TopView;

import party.analytics.android.sdk.annotation.TrackTitle;
import party.analytics.android.sdk.autotrack.Helper;

@TrackTitle(title = "添加邀请码")
public class InvitationCodeActivity extends BaseSoftKeyboardActivity {
    /**
     * Mode of the most recent request, set to query in initData and to bind when the dialog is
     * confirmed; the retry handler reads it to repeat that request.
     */
    private String type;
    public static final String INVITATION_CODE_QUERY = "query";
    public static final String INVITATION_CODE_BIND = "bind";
    private EditText editCode;
    private LinearLayout bind_layout;
    private BaseTextView binding_code, binding_code_text;
    private BaseTextView commit_btn, party_activity_end;
    private ErrorView errorView;
    private UserData userData;
    /**
     * Kept in a field so the dialog's own button callbacks can dismiss it.
     */
    private DialogHint make;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_invitation_code_actitvity);
        TopView topView = findViewById(R.id.invitationCode_topView);
        errorView = findViewById(R.id.errorView);
        bind_layout = findViewById(R.id.bind_layout);
        party_activity_end = findViewById(R.id.party_activity_end);
        topView.initCommonTop(R.string.me_move_invitation_edit_code);
        topView.showBottomLine(false);
        editCode = findViewById(R.id.invitation_code);
        binding_code_text = findViewById(R.id.binding_code_text);
        binding_code = findViewById(R.id.binding_code);
        commit_btn = findViewById(R.id.invitationCode_commit);
        editCode.setVisibility(View.VISIBLE);
        commit_btn.setVisibility(View.VISIBLE);

        editCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The background only signals whether the field is empty, and it counts untrimmed
                // characters. A code of only spaces therefore shows the selected style, while the
                // click handler still ignores it.
                if (s.length() > 0) {
                    commit_btn.setBackground(ContextCompat.getDrawable(InvitationCodeActivity.this, R.drawable.invitation_code_commit_btn_the_select_bg));
                } else {
                    commit_btn.setBackground(ContextCompat.getDrawable(InvitationCodeActivity.this, R.drawable.invitation_code_commit_btn_uncheck_bg));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        commit_btn.setOnClickListener(view -> {
            Helper.trackViewOnClick(view);
            String editCodeTrim = editCode.getText().toString().trim();
            // An empty or whitespace-only code sends no request.
            if (editCodeTrim.equals("")) {
                return;
            }
            queryPartyId();
        });

        errorView.setOnRetryClick(() -> {
            errorView.setVisibility(View.GONE);
            // Only the two mode constants are ever stored in type, so this resends whichever mode
            // last ran; any other value would fall through to bind.
            String newType = type.equals(INVITATION_CODE_QUERY) ? INVITATION_CODE_QUERY : INVITATION_CODE_BIND;
            setBindCode(newType);
        });
    }

    @Override
    protected void initData() {
        userData = new UserData();
        type = INVITATION_CODE_QUERY;
        // Asks for an existing binding before the user types anything, so the callback can decide
        // between showing the input and showing the bound code.
        setBindCode(INVITATION_CODE_QUERY);
    }

    private void showDialogBindingPrompt() {
        // The dialog message is formatted with the trimmed code parsed as an int.
        make = DialogHint.make(DialogConfig.Type.Cancelable, this, getString(R.string.me_move_recommendation_code_binding_msg, Integer.parseInt(editCode.getText().toString().trim())), R.string.confirm, () -> {
            // The bind request reads the code from editCode again when it runs, rather than
            // reusing the value shown in the dialog.
            setBindCode(INVITATION_CODE_BIND);
            type = INVITATION_CODE_BIND;
            make.dismiss();
        }, R.string.cancel, () -> {
            if (make != null) {
                make.dismiss();
            }
        }).title(getString(R.string.me_move_recommendation_code_binding));
        make.show();
        //中间的提示内容
        TextView msgView = (TextView) make.getMsgView();
        // After show, the message is replaced with the same string rendered as HTML, so markup in
        // the resource is styled instead of shown as text.
        msgView.setText(Html.fromHtml(getString(R.string.me_move_recommendation_code_binding_msg, Integer.parseInt(editCode.getText().toString().trim()))));
        msgView.setTextSize(13);

        //确认按钮
        TextView sureButtonView = (TextView) make.getSureButtonView();
        sureButtonView.setTextColor(ContextCompat.getColor(this, R.color.color_e3b547));
    }

    public void setBindCode(String type) {
        // The parameter type shadows the field, so the callback branches on the mode of this call,
        // not on the stored field.
        userData.setiBindPartyIdListener(this, editCode.getText().toString().trim(), type, new UserData.IBindPartyIdListener() {
            @Override
            public void onBindPartyIdSuccess(int partyId, int ret, String msg) {
                bind_layout.setVisibility(View.VISIBLE);
                if (type.equals(INVITATION_CODE_QUERY)) {
                    // In query mode, -2 means the activity has ended; validationPartyId hides the
                    // form and shows the ended view.
                    if (ret == -2) {
                        validationPartyId(ret, msg);
                    } else {
                        // A partyId of 0 means no code is bound yet, so the input stays available.
                        if (partyId == 0) {
                            party_activity_end.setVisibility(View.GONE);
                            editCode.setVisibility(View.VISIBLE);
                            commit_btn.setVisibility(View.VISIBLE);
                        } else {
                            editCode.setVisibility(View.GONE);
                            commit_btn.setVisibility(View.GONE);
                            binding_code.setText(String.valueOf(partyId));
                            binding_code_text.setVisibility(View.VISIBLE);
                            binding_code.setVisibility(View.VISIBLE);
                        }
                    }
                } else if (type.equals(INVITATION_CODE_BIND)) {
                    if (ret == 0) {
                        // If a successful bind returns partyId 0, the typed text is shown
                        // untrimmed in its place.
                        binding_code.setText(partyId == 0 ? editCode.getText().toString() : String.valueOf(partyId));
                        editCode.setVisibility(View.GONE);
                        commit_btn.setVisibility(View.GONE);
                        binding_code.setVisibility(View.VISIBLE);
                        binding_code_text.setVisibility(View.VISIBLE);
                    } else {
                        validationPartyId(ret, msg);
                    }
                }
            }

            @Override
            public void onBindPartyIdFailed(int errCode, String errMsg) {
                endPartyActivity(errCode, errMsg);
            }
        });
    }

    public void queryPartyId() {
        userData.queryPartyIdCheck(this, editCode.getText().toString().trim(), new UserData.IQueryPartyIdListener() {
            @Override
            public void onQueryPartyIdSuccess(int ret, String msg) {
                if (ret == 0) {
                    showDialogBindingPrompt();
                } else {
                    validationPartyId(ret, msg);
                }
            }

            @Override
            public void onQueryPartyIdFailed(int errCode, String errMsg) {
                endPartyActivity(errCode, errMsg);
            }
        });
    }

    public void validationPartyId(int ret, String msg) {
        // Codes 1, 2 and 3 show fixed messages, and -1 and -2 show the server message adjusted for
        // language. Any other ret shows nothing.
        switch (ret) {
            case 1:
                ToastUtils.showText(R.string.me_move_recommendation_code_error);
                break;
            case 2://绑定上限
                ToastUtils.showText(R.string.me_move_recommendation_code_binding_cap);
                break;
            case 3://重复绑定
                ToastUtils.showText(R.string.me_move_recommendation_code_repeat_binding);
                break;
            case -1:
                ToastUtils.showText(conversion(msg));
                break;
            case -2:
                bind_layout.setVisibility(View.GONE);
                party_activity_end.setVisibility(View.VISIBLE);
                ToastUtils.showText(conversion(msg));
                break;
        }
        // Runs for every ret, so a retry view left from an earlier failure doesn't stay over the
        // result.
        errorView.setVisibility(View.GONE);
    }

    public void endPartyActivity(int errCode, String errMsg) {
        // A 404 means the invitation activity has ended. The form is replaced by the ended view,
        // and a fixed message is shown instead of errMsg.
        if (errCode == 404) {
            bind_layout.setVisibility(View.GONE);
            party_activity_end.setVisibility(View.VISIBLE);
        } else {
            // Only codes that ErrorCodeConfig counts as base network errors get the retry view;
            // other errors just show errMsg when it is non-empty.
            if (ErrorCodeConfig.hasBaseNetError(errCode)) {
                errorView.setVisibility(View.VISIBLE);
            }
        }
        if (errCode == 404 || !TextUtils.isEmpty(errMsg)) {
            ToastUtils.showText(errCode == 404 ? getString(R.string.me_move_the_invitation_code_activity_end) : errMsg);
        }
    }

    /**
     * Empty or null messages are returned unchanged. For any language other than simplified
     * Chinese, the message is parsed as a multi-language string and its tw field is returned. For
     * simplified Chinese the raw message is returned without parsing.
     */
    public String conversion(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return msg;
        }
        int languageType = BaseConfig.app().getLanguageType();
        MultiLanguageString multiLanguageString = MultiLanguageString.buildMultiLanguageByString(msg);
        if (languageType != LangTypeEnum.CHINESE_SIMPLIFIED.getCodeNum()) {
            return multiLanguageString.tw;
        }
        return msg;
    }

    @Override
    protected void receiveParam() {

    }

}
