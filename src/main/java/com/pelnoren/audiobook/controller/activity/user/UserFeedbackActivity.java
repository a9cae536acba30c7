/*
 * Collects free-text feedback and submits it through BookData.commitFeedback. initViews binds the
 * views and the commit button. initData attaches a watcher that updates a character counter and
 * the button background, and caps input at 2000 characters in the English version or 200
 * otherwise. A successful submit replaces the edit and commit areas with the success layout; a
 * failure only toasts the server message.
 */
package com.pelnoren.audiobook.controller.activity.user;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.app.base.BaseTextView;
import com.pelnoren.audiobook.app.config.AppConfig;
import com.pelnoren.audiobook.app.utils.ToastUtils;
import com.pelnoren.audiobook.controller.activity.base.BaseSoftKeyboardActivity;
import com.pelnoren.audiobook.model.BookData;
import com.pelnoren.audiobook.widget.TopView;

import party.analytics.android.sdk.annotation.TrackTitle;
import party.analytics.android.sdk.autotrack.Helper;

@TrackTitle(title = "我-反馈与建议")
public class UserFeedbackActivity extends BaseSoftKeyboardActivity {

    private EditText feedback_content;
    private BaseTextView edNumb;
    private BaseTextView commitBtn;
    private RelativeLayout edit_layout;
    private RelativeLayout commit_layout;
    private LinearLayout success_layout;
    /**
     * mBookData is created in initViews and used only by commitFeedback.
     */
    private BookData mBookData;

    @Override
    protected void receiveParam() {

    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_user_feedback_acativity);
        TopView feedback_topView = findViewById(R.id.feedback_topView);
        feedback_topView.showBottomLine(false);
        feedback_topView.setAppTitle(R.string.user_feedback);
        feedback_topView.setLeftImageResource(R.drawable.back);
        // The back arrow only finishes this screen.
        feedback_topView.getLeftImg().setOnClickListener(view -> {
            Helper.trackViewOnClick(view);
            finish();
        });

        feedback_content = findViewById(R.id.feedback_content);
        edNumb = findViewById(R.id.feedback_edit_numb);
        commitBtn = findViewById(R.id.commit_feedback);
        edit_layout = findViewById(R.id.edit_layout);
        commit_layout = findViewById(R.id.commit_layout);
        success_layout = findViewById(R.id.success_layout);
        commitBtn.setOnClickListener(view -> {
            Helper.trackViewOnClick(view);
            commitFeedback();
        });

        mBookData = new BookData();
    }

    @Override
    protected void initData() {
        feedback_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Moves the cursor after the last character on every change.
                feedback_content.setSelection(charSequence.toString().length());
                // The counter shows the current length against the same cap set on the filter
                // below. For example, 35 typed characters read "35/200" outside the English
                // version.
                edNumb.setText(String.format(AppConfig.isEnglishVersion() ? "%d/2000" : "%d/200", charSequence.length()));
            }

            @Override
            public void afterTextChanged(Editable editable) {
                    // The background switches to feedback_commit_text_bg2 as soon as any character
                    // is present, and back when the field is emptied.
                    commitBtn.setBackground(editable.length() > 0 ?
                            getResources().getDrawable(R.drawable.feedback_commit_text_bg2) :
                            getResources().getDrawable(R.drawable.feedback_commit_text_bg));
            }
        });
        // The LengthFilter keeps typed text within the cap that the counter's denominator shows.
        feedback_content.setFilters(new InputFilter[]{new InputFilter.LengthFilter(AppConfig.isEnglishVersion() ? 2000 : 200)});
    }

    private void commitFeedback() {
        // The text is trimmed for this check, so whitespace-only feedback is not sent.
        if (TextUtils.isEmpty(feedback_content.getText().toString().trim())) {
            ToastUtils.showText(R.string.feedback_toast);
            return;
        }
        // The check above uses trimmed text, but the full untrimmed text is what gets sent.
        mBookData.commitFeedback(this, feedback_content.getText().toString(), new BookData.IBookFeedbackListener() {
            @Override
            public void onBookFeedbackSuccess() {
                // Hiding both the edit and commit layouts removes the button, so this screen
                // cannot submit a second time.
                edit_layout.setVisibility(View.GONE);
                commit_layout.setVisibility(View.GONE);
                success_layout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onBookFeedbackFailed(int errno, String errMsg) {
                // A failure leaves the typed text in place so the user can send it again.
                if (!TextUtils.isEmpty(errMsg)) {
                    ToastUtils.showText(errMsg);
                }
            }
        });
    }
}
