/*
 * Shows a cancelable, centred loading spinner whose image spins endlessly while the dialog is up,
 * and implements the DialogHint interfaces so its cancel behaviour and cancel listener can be
 * changed after construction. show() refuses when the activity is gone or the dialog is already
 * up, and it clears the dismiss guard. dismiss() lets only one call through per showing, and it
 * only dismisses while the owner activity is still alive.
 */
package com.pelnoren.audiobook.app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.pelnoren.audiobook.R;

import java.lang.ref.WeakReference;

public class LoadingDialog implements DialogHint.BizarreTypeDialog, DialogHint.AutoPriorityProvider,
        DialogHint.RedefinableDialog, DialogHint.Able2ListenCancelDialog {
    private Dialog mDialog;
    private View mLoadingView;
    /**
     * Set by the first dismiss() that gets past the showing check and cleared by show(). Until
     * then, every later dismiss() returns early.
     */
    private volatile boolean isPerformingDismiss;
    private WeakReference<Activity> mActivity;
    /**
     * The activity is held weakly and is also set as the dialog's owner, which dismiss() checks; a
     * null cancel listener leaves the dialog's default in place.
     */
    public LoadingDialog(Activity activity,
                         DialogInterface.OnCancelListener onCancelListener) {
        super(); this.mActivity = new WeakReference<>(activity);
        buildViews(activity, onCancelListener);
    }

    private void buildViews(Activity activity, DialogInterface.OnCancelListener onCancelListener) {
        mDialog = new Dialog(activity, R.style.dialog_loading);
        mDialog.setOwnerActivity(activity);
        mDialog.setContentView(R.layout.dialog_loading);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setCancelable(true);
        if (null != onCancelListener)
            mDialog.setOnCancelListener(onCancelListener);

        mLoadingView = mDialog.findViewById(R.id.loadingDialog_iv_loading);
        Window dialogWindow = mDialog.getWindow();
        if (null != dialogWindow) {
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.gravity = Gravity.CENTER;
            lp.width = lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(lp);
        }
    }

    @Override public void show() {
        final Activity activity = mActivity.get();
        if (null == activity || activity.isFinishing()) return;
        if (null == mDialog || mDialog.isShowing()) return;
        isPerformingDismiss = false;
        mDialog.show();
        // start rotate animation of loading view
        if (null != mLoadingView) {
            final RotateAnimation rotateAnimation = new RotateAnimation(0, 360f,
                    Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
            rotateAnimation.setDuration(1200);
            rotateAnimation.setFillAfter(true);
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            mLoadingView.startAnimation(rotateAnimation);
        }
    }

    @Override public void dismiss() {
        // The guard is checked last, so it is only claimed while the dialog is actually showing;
        // once claimed, later calls return even if the owner-activity check below skipped the
        // dismiss.
        if (null == mDialog || !mDialog.isShowing() || isPerformingDismiss()) return;
        final Activity activity = mDialog.getOwnerActivity();
        // Activity.isDestroyed() only exists from API 17, so older devices fall back to
        // isFinishing().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (null != activity && !activity.isDestroyed())
                mDialog.dismiss();
        } else {
            if (null != activity && !activity.isFinishing())
                mDialog.dismiss();
        }
    }

    @Override public boolean isShowing() { return null != mDialog && mDialog.isShowing(); }

    @Override public Activity provideActivity() { return mActivity.get(); }

    /**
     * Synchronized test-and-set: the first caller sees false and sets the flag, and every later
     * caller sees true until show() clears it.
     */
    private synchronized boolean isPerformingDismiss() {
        if (!isPerformingDismiss) {
            isPerformingDismiss = true;
            return false;
        } return true;
    }

    @Override public void redefineCancelable(boolean cancelable) { if (null != mDialog) mDialog.setCancelable(cancelable); }

    @Override public void redefineCancelableOutsideTouch(boolean cancelableOutsideTouch) {
        if (null != mDialog) mDialog.setCanceledOnTouchOutside(cancelableOutsideTouch);
    }

    @Override public void setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
        if (null != mDialog) mDialog.setOnCancelListener(onCancelListener);
    }

    @Override public int providePriority() { return -2; }
}
