package com.pelnoren.audiobook.app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Dialog facade. make(...) builds a one- or two-button hint dialog whose cancel behaviour comes
 * from the DialogConfig registered for its Type, or wraps a custom BizarreTypeDialog. Shown
 * dialogs are tracked so they can be closed per activity (hideOwnDialog) or by priority
 * (hideBelowPriority). Call everything on the main thread.
 */
public class DialogHint {

    /**
     * A custom dialog that DialogHint can show, hide and track.
     */
    public interface BizarreTypeDialog {
        void show();

        void dismiss();

        boolean isShowing();

        Activity provideActivity();
    }

    /**
     * A dialog that brings its own priority; priority(int) still overrides it.
     */
    public interface AutoPriorityProvider {
        int providePriority();
    }

    /**
     * A dialog whose cancel behaviour can be set after it is built.
     */
    public interface RedefinableDialog {
        void redefineCancelable(boolean cancelable);

        void redefineCancelableOutsideTouch(boolean cancelableOutsideTouch);
    }

    /**
     * A dialog that reports back-press and outside-touch cancels.
     */
    public interface Able2ListenCancelDialog {
        void setOnCancelListener(DialogInterface.OnCancelListener onCancelListener);
    }

    /** Priority of dialogs that neither set one nor provide one. */
    private static final int DEFAULT_PRIORITY = 0;

    /** Dialogs shown through DialogHint; entries that are no longer showing are pruned lazily. */
    private static final List<DialogHint> sShown = new ArrayList<>();

    private final BizarreTypeDialog mDialog;
    /** Same object as mDialog for hint dialogs built by make(Type, ...); null for wrapped ones. */
    private final HintDialog mHintDialog;
    private int mPriority;

    private DialogHint(BizarreTypeDialog dialog, HintDialog hintDialog) {
        this.mDialog = dialog;
        this.mHintDialog = hintDialog;
        this.mPriority = dialog instanceof AutoPriorityProvider
                ? ((AutoPriorityProvider) dialog).providePriority() : DEFAULT_PRIORITY;
    }

    public static DialogHint make(BizarreTypeDialog dialog) {
        return new DialogHint(dialog, null);
    }

    public static DialogHint make(DialogConfig.Type type, Activity activity, int contentRes, int buttonTextRes, HintAction action) {
        return create(type, activity, activity.getString(contentRes), activity.getString(buttonTextRes), action, null, null);
    }

    public static DialogHint make(DialogConfig.Type type, Activity activity, String content, int buttonTextRes, HintAction action) {
        return create(type, activity, content, activity.getString(buttonTextRes), action, null, null);
    }

    public static DialogHint make(DialogConfig.Type type, Activity activity, int contentRes,
                                  int sureTextRes, HintAction sureAction, int cancelTextRes, HintAction cancelAction) {
        return create(type, activity, activity.getString(contentRes), activity.getString(sureTextRes), sureAction,
                activity.getString(cancelTextRes), cancelAction);
    }

    public static DialogHint make(DialogConfig.Type type, Activity activity, String content,
                                  int sureTextRes, HintAction sureAction, int cancelTextRes, HintAction cancelAction) {
        return create(type, activity, content, activity.getString(sureTextRes), sureAction,
                activity.getString(cancelTextRes), cancelAction);
    }

    public static DialogHint make(DialogConfig.Type type, Activity activity, String content,
                                  String sureText, HintAction sureAction, int cancelTextRes, HintAction cancelAction) {
        return create(type, activity, content, sureText, sureAction, activity.getString(cancelTextRes), cancelAction);
    }

    /**
     * Wraps a LoadingDialog (priority -2 unless priority(int) is called), cancelable as the
     * Cancelable preset says.
     */
    public static DialogHint makeLoadingDialog(Activity activity) {
        LoadingDialog loadingDialog = new LoadingDialog(activity, null);
        DialogConfig config = DialogHintManager.$().configOf(DialogConfig.Type.Cancelable);
        loadingDialog.redefineCancelable(config.cancelable);
        loadingDialog.redefineCancelableOutsideTouch(config.cancelableOutsideTouch);
        return make(loadingDialog);
    }

    private static DialogHint create(DialogConfig.Type type, Activity activity, CharSequence content,
                                     CharSequence sureText, HintAction sureAction,
                                     CharSequence cancelText, HintAction cancelAction) {
        HintDialog hintDialog = new HintDialog(activity, DialogHintManager.$().configOf(type),
                content, sureText, sureAction, cancelText, cancelAction);
        return new DialogHint(hintDialog, hintDialog);
    }

    /**
     * Closes every tracked dialog that belongs to the activity (or whose activity is gone).
     */
    public static void hideOwnDialog(Activity activity) {
        for (DialogHint hint : snapshot()) {
            Activity owner = hint.mDialog.provideActivity();
            if (null == owner || owner == activity) hint.dismiss();
        }
    }

    /**
     * Closes every tracked dialog whose priority is at most the given one (so -2 also closes the
     * loading dialogs, which have priority -2).
     */
    public static void hideBelowPriority(int priority) {
        for (DialogHint hint : snapshot()) {
            if (hint.mPriority <= priority) hint.dismiss();
        }
    }

    private static List<DialogHint> snapshot() {
        synchronized (sShown) {
            List<DialogHint> copy = new ArrayList<>(sShown.size());
            for (int i = sShown.size() - 1; i >= 0; i--) {
                DialogHint hint = sShown.get(i);
                if (hint.mDialog.isShowing()) copy.add(hint);
                else sShown.remove(i);
            }
            return copy;
        }
    }

    public DialogHint priority(int priority) {
        this.mPriority = priority;
        return this;
    }

    /** Shows a title above the message; wrapped dialogs have no title and ignore it. */
    public DialogHint title(String title) {
        if (null != mHintDialog) mHintDialog.setTitle(title);
        return this;
    }

    /** Listener for back-press and outside-touch cancels, where the dialog supports one. */
    public DialogHint extraSetOutsideCancelListener(DialogInterface.OnCancelListener listener) {
        if (mDialog instanceof Able2ListenCancelDialog)
            ((Able2ListenCancelDialog) mDialog).setOnCancelListener(listener);
        return this;
    }

    public void show() {
        mDialog.show();
        if (mDialog.isShowing()) {
            synchronized (sShown) {
                if (!sShown.contains(this)) sShown.add(this);
            }
        }
    }

    public void dismiss() {
        mDialog.dismiss();
        synchronized (sShown) {
            sShown.remove(this);
        }
    }

    public boolean isShowing() {
        return mDialog.isShowing();
    }

    /** The message TextView of a hint dialog; null for wrapped dialogs. */
    public View getMsgView() {
        return null != mHintDialog ? mHintDialog.msgView : null;
    }

    /** The sure button (a TextView) of a hint dialog; null for wrapped dialogs. */
    public View getSureButtonView() {
        return null != mHintDialog ? mHintDialog.sureView : null;
    }

    /**
     * The hint dialog, built in code: optional title, message, then the sure button with the
     * optional cancel button to its right. Either button closes the dialog, then runs its action.
     */
    private static final class HintDialog implements BizarreTypeDialog, Able2ListenCancelDialog {
        private final WeakReference<Activity> mActivity;
        private final Dialog mDialog;
        private final TextView titleView;
        private final TextView msgView;
        private final TextView sureView;

        HintDialog(Activity activity, DialogConfig config, CharSequence content,
                   CharSequence sureText, final HintAction sureAction,
                   CharSequence cancelText, final HintAction cancelAction) {
            mActivity = new WeakReference<>(activity);
            final float density = activity.getResources().getDisplayMetrics().density;
            final int padding = (int) (20 * density);

            LinearLayout root = new LinearLayout(activity);
            root.setOrientation(LinearLayout.VERTICAL);
            GradientDrawable background = new GradientDrawable();
            background.setColor(Color.WHITE);
            background.setCornerRadius(10 * density);
            root.setBackground(background);

            titleView = new TextView(activity);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            titleView.setTextColor(0xFF333333);
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
            titleView.setGravity(Gravity.CENTER);
            titleView.setPadding(padding, padding, padding, 0);
            titleView.setVisibility(View.GONE);
            root.addView(titleView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            msgView = new TextView(activity);
            msgView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            msgView.setTextColor(0xFF666666);
            msgView.setGravity(Gravity.CENTER);
            msgView.setLineSpacing(4 * density, 1f);
            msgView.setPadding(padding, padding, padding, padding);
            msgView.setText(content);
            root.addView(msgView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            root.addView(divider(activity), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

            LinearLayout buttons = new LinearLayout(activity);
            buttons.setOrientation(LinearLayout.HORIZONTAL);
            root.addView(buttons, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * density)));

            sureView = button(activity, sureText, 0xFF333333, sureAction);
            buttons.addView(sureView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
            if (null != cancelText) {
                buttons.addView(divider(activity), new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
                buttons.addView(button(activity, cancelText, 0xFF999999, cancelAction),
                        new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
            }

            mDialog = new Dialog(activity);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.setOwnerActivity(activity);
            mDialog.setContentView(root);
            mDialog.setCancelable(config.cancelable);
            mDialog.setCanceledOnTouchOutside(config.cancelableOutsideTouch);
            Window window = mDialog.getWindow();
            if (null != window) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.setLayout((int) (activity.getResources().getDisplayMetrics().widthPixels * 0.8f),
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }

        private static View divider(Activity activity) {
            View view = new View(activity);
            view.setBackgroundColor(0xFFE5E5E5);
            return view;
        }

        private TextView button(Activity activity, CharSequence text, int color, final HintAction action) {
            TextView view = new TextView(activity);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            view.setTextColor(color);
            view.setGravity(Gravity.CENTER);
            view.setText(text);
            view.setOnClickListener(v -> {
                dismiss();
                if (null != action) action.onAction();
            });
            return view;
        }

        void setTitle(CharSequence title) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }

        @Override public void show() {
            Activity activity = mActivity.get();
            if (null == activity || activity.isFinishing() || activity.isDestroyed()) return;
            if (!mDialog.isShowing()) mDialog.show();
        }

        @Override public void dismiss() {
            if (!mDialog.isShowing()) return;
            Activity activity = mActivity.get();
            // Dismissing after the activity is destroyed would touch a dead window.
            if (null != activity && !activity.isDestroyed()) mDialog.dismiss();
        }

        @Override public boolean isShowing() { return mDialog.isShowing(); }

        @Override public Activity provideActivity() { return mActivity.get(); }

        @Override public void setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
            mDialog.setOnCancelListener(onCancelListener);
        }
    }
}
