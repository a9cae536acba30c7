/*
 * Shows a confirmation dialog whose message is caller-supplied styled text; the back key and
 * outside taps can close it. The right button hands control to the caller's callback, and the left
 * button just closes the dialog. Like the other dialogs of this type, it holds the Activity weakly
 * and skips show() when that Activity is gone or finishing.
 */
package com.pelnoren.audiobook.controller.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.app.base.BaseTextView;
import com.pelnoren.audiobook.app.dialog.DialogHint;

import java.lang.ref.WeakReference;

import party.analytics.android.sdk.autotrack.Helper;

public class UserLogoutDialog implements DialogHint.BizarreTypeDialog{

    private final WeakReference<Activity> mActivity;
    private final Dialog mDialog;
    private final SpannableString mSpannableString;
    /**
     * Called without a null check on a right-button click, so it must not be null.
     */
    private final onDetermineClickListener mOnDetermineClickListener;

    public static UserLogoutDialog make(Activity activity, SpannableString spannableString, onDetermineClickListener onDetermineClickListener){
        return new UserLogoutDialog(activity,spannableString, onDetermineClickListener);
    }

    public UserLogoutDialog(Activity activity, SpannableString spannableString, onDetermineClickListener onDetermineClickListener) {
        this.mDialog = new Dialog(activity, R.style.CustomDialogFragmentWithClipBoard);
        this.mActivity = new WeakReference<>(activity);
        this.mSpannableString = spannableString;
        this.mOnDetermineClickListener = onDetermineClickListener;
        initView();
    }

    private void initView() {
        mDialog.setContentView(R.layout.dialog_user_logout);
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(true);
        BaseTextView basetxtvContent = mDialog.findViewById(R.id.content_text);
        // The text is set once here; showing a different message needs a new instance.
        basetxtvContent.setText(mSpannableString);
        mDialog.findViewById(R.id.user_logout_rightButton).setOnClickListener(v -> {
            Helper.trackViewOnClick(v);
            // The dialog stays open after the callback unless the listener calls dismiss() itself.
            mOnDetermineClickListener.onDetermineClick();
        });
        mDialog.findViewById(R.id.user_logout_leftButton).setOnClickListener(v -> {
            Helper.trackViewOnClick(v);
            // Dismissing only when visible keeps a late second click harmless.
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
        });
        //设置dialog显示参数
        final Window window = mDialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.gravity = Gravity.CENTER_HORIZONTAL;
            // WRAP_CONTENT sizes the window to the layout's height, unlike a full-screen dialog.
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(attributes);
        }
    }

    @Override
    public void show() {
        Activity activity = mActivity.get();
        // When the Activity is collected or finishing, nothing is shown, so no window is attached
        // to a dead Activity.
        if (null == activity || activity.isFinishing()) {
            return;
        }
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    @Override
    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    @Override
    public boolean isShowing() {
        return mDialog.isShowing();
    }

    @Override
    public Activity provideActivity() {
        // Returns null once the Activity has been garbage collected.
        return mActivity.get();
    }

    /**
     * Callback for the right button; this class does nothing on that click besides analytics
     * tracking.
     */
    public interface onDetermineClickListener{
        void onDetermineClick();
    }
}
