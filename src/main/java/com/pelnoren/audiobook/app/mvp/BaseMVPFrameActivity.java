/*
 * Bridges an Android activity to a presenter in a model-view-presenter setup, and adds helpers for
 * drawing under the status bar. onCreate builds the presenter from providePresenter and hands it
 * this view and the model from provideModel. After that, every lifecycle callback, new intent,
 * activity result and permission result is forwarded to the presenter once the framework call
 * returns. Presenter instructions flow back through the IView methods, which start activities,
 * show dialogs and operator tables, set results or finish. The status bar height is cached in a
 * static field that BaseMVPFrameFragment also reads and fills.
 */
package com.pelnoren.audiobook.app.mvp;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelnoren.audiobook.app.base.BaseActivity;
import com.pelnoren.audiobook.app.dialog.DialogConfig;
import com.pelnoren.audiobook.app.dialog.DialogHint;
import com.pelnoren.audiobook.app.dialog.HintAction;
import com.pelnoren.audiobook.app.tools.immersive.ImmersiveConfig;
import com.pelnoren.audiobook.app.tools.operator.OperatorConfig;
import com.pelnoren.audiobook.app.tools.operator.OperatorTable;
import com.pelnoren.audiobook.app.utils.ActivityStack;

public abstract class BaseMVPFrameActivity<P extends MVPFrameContract.IPresenter, M extends MVPFrameContract.IModel> extends BaseActivity implements MVPFrameContract.IView {

    /**
     * Cached status bar height in pixels, with -1 meaning not yet resolved. It is package-visible
     * and static so that every activity and BaseMVPFrameFragment share one lookup.
     */
    static int mStatusBarHeight = -1;

    /**
     * The bundle given to onCreate, kept so receiveParam can pass it to the presenter later.
     */
    private Bundle savedState;
    /**
     * True only when onCreate received a non-null bundle, meaning the activity is being recreated
     * from saved state.
     */
    private boolean isRestored = false;

    /**
     * Root view of whichever setContentView overload ran last, returned by getContentView.
     */
    private View mContentView;

    protected P mPresenter;

    protected final View getContentView() {
        return mContentView;
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // The decor view is passed as the parent only so the layout root's own layout params are
        // resolved; attachToRoot is false, so super.setContentView does the real attaching.
        super.setContentView(mContentView = getLayoutInflater().inflate(layoutResID, (ViewGroup) getWindow().getDecorView(), false));
    }

    @Override
    public void setContentView(View view){
        mContentView = view;
        super.setContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        mContentView = view;
        super.setContentView(view, params);
    }

    protected void onInitFuture() {

    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        // The presenter is created and wired to this view and the model before super.onCreate. The
        // restore state is also stored before it. Anything that reaches the presenter or
        // receiveParam during super.onCreate therefore finds them ready.
        mPresenter = providePresenter();
        mPresenter.setVM(this, provideModel());
        // Hook for subclasses that runs after the presenter is wired but before super.onCreate.
        onInitFuture();
        savedState = savedInstanceState;
        isRestored = (savedInstanceState != null);
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void receiveParam() {
        // Gives the presenter the launch intent together with the restore flag and saved bundle
        // captured in onCreate.
        mPresenter.onIViewReceivedIntent(getIntent(), isRestored, savedState);
    }

    @Override
    protected final void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mPresenter.onIViewCreated();
    }

    @Override
    protected final void onStart() {
        super.onStart();
        mPresenter.onIViewStarted();
    }

    @Override
    protected final void onRestart() {
        super.onRestart();
        mPresenter.onIViewRestarted();
    }

    @Override
    public final void onResume() {
        super.onResume();
        mPresenter.onIViewResumed();
    }

    @Override
    public final void onPause() {
        super.onPause();
        mPresenter.onIViewPaused();
    }

    @Override
    protected final void onStop() {
        super.onStop();
        mPresenter.onIViewStopped();
    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();
        mPresenter.onIViewDestroyed();
    }

    @Override
    protected final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mPresenter.onIViewReceivedNewIntent(intent);
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mPresenter.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mPresenter.handleRequestPermissionResult(requestCode, permissions, grantResults);
    }

    /**
     * Not final, so subclasses can extend it, and onReceivedFinishInstructions goes through it as
     * well. The presenter is told only after super.finish has started finishing the activity.
     */
    @Override
    public void finish() {
        super.finish();
        mPresenter.onIViewFinishing();
    }

    @Override
    public final Activity onProvideActivity() {
        return this;
    }

    @Override
    public final void onPostToUi(Runnable runnable) {
        // A null runnable is dropped. Otherwise runOnUiThread runs it at once when called on the
        // UI thread, or posts it to the UI thread.
        if(runnable == null) return;
        runOnUiThread(runnable);
    }

    @Override
    public final void onReceivedOpenActivityInstructions(Class target, Bundle param, boolean finishSelf) {
        // Builds an explicit intent for the target class and copies any extras from param before
        // delegating to the Intent overload.
        Intent intent = new Intent(this, target);
        if (param != null) {
            intent.putExtras(param);
        }
        onReceivedOpenActivityInstructions(intent, finishSelf);
    }

    @Override
    public final void onReceivedOpenActivityInstructions(Intent intent, boolean isFinishSelf) {
        try {
            startActivity(intent);
            // finish runs only if startActivity returned without throwing. Any exception is caught
            // here, so the caller gets no error and the activity stays open.
            if (isFinishSelf) finish();
        } catch (Exception e) {

        }
    }

    @Override
    public final void onReceivedOpenActivityForResultInstructions(Class target, Bundle param, int requestCode, boolean finishSelf) {
        try {
            Intent intent = new Intent(this, target);
            if (param != null) {
                intent.putExtras(param);
            }
            // Uses the same explicit-intent construction as the plain open overload, then
            // delegates with the request code.
            onReceivedOpenActivityForResultInstructions(intent, requestCode, finishSelf);
        } catch (Exception e) {

        }
    }

    @Override
    public final void onReceivedOpenActivityForResultInstructions(Intent intent, int requestCode, boolean finishSelf) {
        try {
            // The result of a request started here arrives in onActivityResult, which forwards it
            // to the presenter.
            startActivityForResult(intent, requestCode);
            if (finishSelf) {
                finish();
            }
        } catch (Exception e) {

        }
    }


    @Override
    public void onReceivedDisplayLoadingInstructions() {

    }

    @Override
    public void onReceivedDismissLoadingInstructions() {

    }

    @Override
    public final void onReceivedToastNotify(int resId) {
    }

    @Override
    public final void onReceivedToastNotify(String errMsg) {
    }

    /**
     * The immersive hint overloads all funnel into showImmersiveHintOnTop. Two boolean flags tell
     * it whether the time and colour arguments should be applied; when a flag is false the paired
     * value is zero.
     */
    @Override
    public final void onReceivedImmersiveHintNotify(ImmersiveConfig.Type type, int content) {
        // The string resource is resolved here, so showImmersiveHintOnTop always receives text.
        showImmersiveHintOnTop(type, false, 0, false, 0, getString(content), null, null);
    }

    @Override
    public final void onReceivedImmersiveHintNotify(ImmersiveConfig.Type type, String content) {
        showImmersiveHintOnTop(type, false, 0, false, 0, content, null, null);
    }

    @Override
    public final void onReceivedImmersiveHintNotify(ImmersiveConfig.Type type, String content, String actionText, HintAction action) {
        showImmersiveHintOnTop(type, false, 0, false, 0, content, actionText, action);
    }

    @Override
    public final void onReceivedImmersiveHintNotifyByCustomTime(ImmersiveConfig.Type type, long showTime, String content) {
        showImmersiveHintOnTop(type, true, showTime, false, 0, content, null, null);
    }

    @Override
    public final void onReceivedImmersiveHintNotifyByCustomTime(ImmersiveConfig.Type type, long showTime, String content, String actionText, HintAction action) {
        showImmersiveHintOnTop(type, true, showTime, false, 0, content, actionText, action);
    }

    @Override
    public final void onReceivedImmersiveHintNotifyByCustomColor(ImmersiveConfig.Type type, int color, String content) {
        showImmersiveHintOnTop(type, false, 0, true, color, content, null, null);
    }

    private void showImmersiveHintOnTop(ImmersiveConfig.Type type, boolean redefineTime, long time, boolean redefineColor, int color, String content, String actionText, HintAction action) {
    }

    @Override
    public final void onReceivedSingleDialogNotify(DialogConfig.Type type, int priority, String message, int btnText, HintAction action) {
        // The priority is applied on the DialogHint builder before show. How dialogs of different
        // priority interact is decided by DialogHint.
        DialogHint.make(type, this, message, btnText, action).priority(priority).show();
    }

    @Override
    public final void onReceivedSingleDialogNotify(DialogConfig.Type type, int priority, int resId, int btnText, final HintAction action) {
        DialogHint.make(type, this, resId, btnText, action).priority(priority).show();
    }

    @Override
    public void onReceivedSingleDialogNotify(DialogConfig.Type type, int priority, int title, String content, int btnText, HintAction action) {
        // The title arrives as a resource id and is resolved with getString before it goes to the
        // builder.
        DialogHint.make(type, this, content, btnText, action).priority(priority).title(getString(title)).show();
    }

    @Override
    public void onReceivedSingleDialogNotify(DialogConfig.Type type, int priority, int title, int content, int btnText, HintAction action) {
        DialogHint.make(type, this, content, btnText, action).priority(priority).title(getString(title)).show();
    }

    @Override
    public final void onReceivedMultiDialogNotify(DialogConfig.Type type, int priority, int contentResId, int sureText, int cancelText, final HintAction sureAction, final HintAction cancelAction) {
        DialogHint.make(type, this, contentResId, sureText, sureAction, cancelText, cancelAction).priority(priority).show();
    }

    @Override
    public void onReceivedMultiDialogNotify(DialogConfig.Type type, int priority, String content, int sureText, int cancelText, HintAction sureAction, HintAction cancelAction) {
        DialogHint.make(type, this, content, sureText, sureAction, cancelText, cancelAction).priority(priority).show();
    }

    @Override
    public void onReceivedMultiDialogNotify(DialogConfig.Type type, int priority, int sureText, int cancelText, HintAction sureAction, HintAction cancelAction, int content, Object... contentFormatArgs) {
    }

    @Override
    public final void onReceivedSingleDialogNotifyOnTop(DialogConfig.Type type, int priority, int resId, int btnText, final HintAction action) {
        // The dialog is attached to the activity on top of ActivityStack instead of this one, so
        // it can appear even when this activity is in the background.
        DialogHint.make(type, ActivityStack.getTop(), resId, btnText, action).priority(priority).show();
    }

    @Override
    public final void onReceivedCloseAllDialogHintInstructions() {
        // Hides the dialogs that DialogHint associates with this activity.
        DialogHint.hideOwnDialog(this);
    }

    @Override
    public final void onReceivedOneItemOperatorTable(OperatorConfig.Type<OperatorConfig.OneItem<?>> type, OperatorConfig.OneItem<?>... items) {
        // The typed overloads build an OperatorTable of the given type on this activity, add the
        // items in the order given, and show it.
        OperatorTable.make(type, this).addItems(items).show();
    }

    @Override
    public final void onReceivedTwoItemOperatorTable(OperatorConfig.Type<OperatorConfig.TwoItem<?>> type, OperatorConfig.TwoItem<?>... items) {
        OperatorTable.make(type, this).addItems(items).show();
    }

    @Override
    public final void onReceivedOneItemOperatorTable(OperatorConfig.OneItem<?>... items) {

    }

    @Override
    public final void onReceivedTwoItemOperatorTable(OperatorConfig.TwoItem<?>... items) {

    }

    @Override
    public void onReceivedConfigureResultInstructions(int resultCode, Intent result) {
        // This only sets the result. It reaches the caller when the activity finishes later.
        setResult(resultCode, result);
    }

    @Override
    public final void onReceivedFinishInstructions() {
        finish();
    }

    @Override
    public final void onReceivedFinishInstructions(int resultCode, Intent result) {
        // setResult must come before finish so the result is delivered to the activity that
        // started this one.
        setResult(resultCode, result);
        finish();
    }

    /**
     * Lays content out behind a transparent status bar. When darkText is true and the device runs
     * API 23 or later, it also asks for dark status bar icons.
     */
    protected final void supportStatusBar(boolean darkText) {
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Translucent flags are cleared because the transparent colour set below only takes
            // effect without them.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            // LAYOUT_FULLSCREEN lets content extend under the status bar. LAYOUT_STABLE keeps the
            // insets fixed when system bars change.
            int flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            if (darkText && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {
                flag = flag | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(flag);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            // From API 28, content may also extend into a display cutout along the short edges.
            if (Build.VERSION.SDK_INT >= 28) {
                WindowManager.LayoutParams attributes = window.getAttributes();
                if (attributes != null) {
                    attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                    window.setAttributes(attributes);
                }
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On KitKat the only option is a translucent status bar, which also lets content draw
            // underneath it.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Flips only the light-status-bar bit and keeps every other visibility flag. For example, when
     * the current flags are LAYOUT_STABLE and darkText is true, the result is LAYOUT_STABLE plus
     * LIGHT_STATUS_BAR. Below API 23 nothing changes.
     */
    private final void changeStatusBarLight(boolean darkText) {
        Window window = getWindow();
        if (window != null) {
            View decorView = window.getDecorView();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int systemUiVisibility = decorView.getSystemUiVisibility();
                decorView.setSystemUiVisibility(
                        darkText ? (systemUiVisibility | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) : (systemUiVisibility & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR));
            }
        }
    }

    /**
     * Grows a title bar so that it also covers the area under the status bar. A fixed height gets
     * the status bar height added, for example 144 px plus 72 px gives 216 px. With
     * configPaddingTop, the top padding grows by the same amount so the content stays below the
     * bar.
     */
    protected final void supportTitleView(View title, boolean configPaddingTop) {
        if (title == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ViewGroup.LayoutParams lp = title.getLayoutParams();
            if (lp != null) {
                // WRAP_CONTENT and MATCH_PARENT are negative sentinel values, so they are left
                // unchanged.
                if (lp.height != ViewGroup.LayoutParams.WRAP_CONTENT && lp.height != ViewGroup.LayoutParams.MATCH_PARENT) {
                    lp.height = lp.height + getStatusBarHeight();
                }
            }
            title.setFitsSystemWindows(false);
            if (configPaddingTop) {
                title.setPadding(title.getPaddingLeft(), title.getPaddingTop() + getStatusBarHeight(), title.getPaddingRight(), title.getPaddingBottom());
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ViewGroup.LayoutParams lp = title.getLayoutParams();
            if (lp != null) {
                if (lp.height != ViewGroup.LayoutParams.WRAP_CONTENT && lp.height != ViewGroup.LayoutParams.MATCH_PARENT) {
                    lp.height = lp.height + getStatusBarHeight();
                }
            }
            title.setFitsSystemWindows(false);
            if (configPaddingTop) {
                title.setPadding(title.getPaddingLeft(), title.getPaddingTop() + getStatusBarHeight(), title.getPaddingRight(), title.getPaddingBottom());
            }
        } else {
            // Before KitKat, content does not draw under the status bar, so no extra height or
            // padding is added.
            title.setFitsSystemWindows(false);
        }
    }

    /**
     * A ViewGroup stops clipping to its padding so its children can scroll under the status bar.
     * Any other view instead gets its top padding increased by the status bar height.
     */
    protected final void supportContentView(View contentView) {
        if (contentView == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            contentView.setFitsSystemWindows(false);
            if (contentView instanceof ViewGroup) {
                ((ViewGroup) contentView).setClipToPadding(false);
            } else {
                contentView.setPadding(contentView.getPaddingLeft(), contentView.getPaddingTop() + getStatusBarHeight(), contentView.getPaddingRight(), contentView.getPaddingBottom());
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            contentView.setFitsSystemWindows(false);

            if (contentView instanceof ViewGroup) {
                ((ViewGroup) contentView).setClipToPadding(false);
            } else {
                contentView.setPadding(contentView.getPaddingLeft(), contentView.getPaddingTop() + getStatusBarHeight(), contentView.getPaddingRight(), contentView.getPaddingBottom());
            }
        } else {
            // Before KitKat, the view fits system windows again and clips to its padding, which is
            // the ordinary layout.
            contentView.setFitsSystemWindows(true);
            if (contentView instanceof ViewGroup) {
                ((ViewGroup) contentView).setClipToPadding(true);
            }
        }
    }

    /**
     * Reads the platform dimension status_bar_height once and caches it in the shared static
     * field. It uses double-checked locking on this class, and the fragment uses the same lock.
     */
    protected final int getStatusBarHeight() {
        if (mStatusBarHeight == -1) {
            synchronized (BaseMVPFrameActivity.class) {
                if (mStatusBarHeight == -1) {
                    Resources resources = getResources();
                    int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
                    // If the resource is not found, the cache stays -1. This call then returns -1,
                    // and the next call tries the lookup again.
                    if (resourceId > 0) {
                        mStatusBarHeight = resources.getDimensionPixelSize(resourceId);
                    }
                }
            }
        }
        return mStatusBarHeight;
    }

    protected abstract M provideModel();

    protected abstract P providePresenter();

}
