/*
 * Shows a full-height update prompt that the back key and outside taps cannot close, and whose one
 * button sends the user to a page for a given url. The dialog is built once in the constructor,
 * and a weak reference to the Activity lets show() skip when that Activity is gone or finishing. A
 * click runs launchAppDetail, which first tries the Play Store using the url's "id" query
 * parameter. If that fails it falls back to a browser intent for network urls, or to an intent
 * parsed from the url. Launch failures are swallowed, and the dialog stays open either way.
 */
package com.pelnoren.audiobook.controller.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.URLUtil;

import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.app.dialog.DialogHint;
import com.pelnoren.audiobook.widget.WebIntent;

import java.lang.ref.WeakReference;
import java.net.URISyntaxException;

import party.analytics.android.sdk.autotrack.Helper;

public class UpdateAppDialog implements DialogHint.BizarreTypeDialog{

    /**
     * Held weakly so the dialog does not keep the Activity alive; show() and provideActivity() see
     * null once it has been collected.
     */
    private final WeakReference<Activity> mActivity;
    private final Dialog mDialog;
    private final String url;

    public static UpdateAppDialog make(Activity activity, String url){
        return new UpdateAppDialog(activity,url);
    }

    public UpdateAppDialog(Activity activity, String url) {
        this.mDialog = new Dialog(activity, R.style.CustomDialogFragmentWithClipBoard);
        this.mActivity = new WeakReference<>(activity);
        this.url = url;
        initView(activity);
    }

    private void initView(Activity activity) {
        mDialog.setContentView(R.layout.dialog_update_app);
        // Back and outside taps do nothing, and the button does not dismiss, so only dismiss()
        // closes this dialog.
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.findViewById(R.id.update_gonow).setOnClickListener(v -> {
            Helper.trackViewOnClick(v);
            // A click that arrives after dismissal opens nothing.
            if (mDialog.isShowing()) {
                launchAppDetail(activity,url);
            }
        });
        //设置dialog显示参数
        final Window window = mDialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.gravity = Gravity.CENTER_HORIZONTAL;
            // MATCH_PARENT makes the window fill the screen vertically while it stays horizontally
            // centred.
            attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(attributes);
        }
    }

    @Override
    public void show() {
        Activity activity = mActivity.get();
        // Skips showing when the Activity is collected or finishing, so no window is attached to
        // an Activity that is going away.
        if (null == activity || activity.isFinishing()) {
            return;
        }
        // Repeated show() calls while visible are no-ops.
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
        return mActivity.get();
    }

    // Opens the Play Store page for the url's "id" parameter, otherwise opens the url itself
    private void launchAppDetail(Activity activity, String url){
        // A null or empty url returns at once with nothing opened.
        if (activity == null || activity.isFinishing() || TextUtils.isEmpty(url) || url.equals("")){
            return;
        }
        String id = null;
        // getQueryParameter throws for opaque uris such as "mailto:x", and the catch then leaves
        // id null.
        try {
            Uri uri = Uri.parse(url);
            id = uri.getQueryParameter("id");
        } catch (Exception e) {
        }
        // Without an "id" query parameter the store is skipped and the plain url fallback opens.
        boolean launchAppSuccess = false;
        try {
            final PackageManager packageManager = activity.getPackageManager();
            if (packageManager != null && id != null) {
                // A null launch intent is treated as the store app being absent.
                Intent intent1 = packageManager.getLaunchIntentForPackage("com.android.vending");
                if (intent1 != null) {
                    Uri uri = Uri.parse("market://details?id=" + id);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // Pinning the package sends the intent only to the store app, never to another
                    // handler of market links.
                    intent.setPackage("com.android.vending");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("MC_IGNORE_START_ACTIVITY_EXCEPTION", true);
                    activity.startActivity(intent);
                    // Set only after startActivity returns; if it throws, the flag stays false and
                    // the fallback runs.
                    launchAppSuccess = true;
                }
            }
        } catch (Exception ignored) {
        }
        // Reached when there is no id, the store app is absent or starting it threw.
        if (!launchAppSuccess){
            try {
                // http and https urls go to the WebIntent browser intent; anything else, such as
                // an "intent:" or custom-scheme string, goes to parseUri.
                if (URLUtil.isNetworkUrl(url)) {
                    Intent intent = WebIntent.Builder.createExplorerIntent(activity, Uri.parse(url));
                    activity.startActivity(intent);
                } else if (!TextUtils.isEmpty(url)) {
                    // With URI_INTENT_SCHEME, an "intent:" string is decoded into its own action
                    // and extras; any other string becomes an ACTION_VIEW intent on that data.
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    activity.startActivity(intent);
                }
            } catch (ActivityNotFoundException | URISyntaxException ignored) {
            }
        }
    }
}
