/*
 * Static helpers that show dialogs: a non-cancelable download/update dialog built from a custom
 * layout, and confirm-only warning hints built by DialogHint from a string, a resource id or a
 * plural resource.
 */
package com.pelnoren.audiobook.app.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;

import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.app.base.BaseTextView;
import com.pelnoren.audiobook.app.dialog.DialogConfig;
import com.pelnoren.audiobook.app.dialog.DialogHint;

public class DialogUtil {

    /**
     * Returns the dialog already showing, so the caller keeps it in order to dismiss it. Because
     * it is not cancelable, back and outside taps do not close it.
     */
    public static AlertDialog showUpdateDlg(Context context, String title, String content) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.theme_dialog);
        AlertDialog progressDialog = builder.create();
        View view = LayoutInflater.from(context).inflate(R.layout.common_dialog_download, null);
        BaseTextView dialogTitle = (BaseTextView) view.findViewById(R.id.dialog_title);
        BaseTextView messageTextView = (BaseTextView) view.findViewById(R.id.messageTextView);
        dialogTitle.setText(title);
        messageTextView.setText(content);
        progressDialog.setCancelable(false);
        progressDialog.show();
        // The content view is set after show(), once the dialog's own layout exists, so the
        // inflated view replaces it.
        progressDialog.setContentView(view);
        return progressDialog;
    }

    public static void showWarningDlg(Context context, String mContent) {
        // A context that is not an Activity shows nothing, and no error is raised.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            DialogHint.make(DialogConfig.Type.Cancelable, activity, mContent, R.string.confirm, null).show();
        }
    }

    public static void showWarningDlg(Context context, int mContentResId) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            DialogHint.make(DialogConfig.Type.Cancelable, activity, mContentResId, R.string.confirm, null).show();
        }
    }

    public static void showWarningDlgWithPlurals(Context context, int mContentPluralsResId, int quantity, Object... formatArgs){
        if (context instanceof Activity){
            Activity activity = (Activity)context;
            Resources resources = activity.getResources();
            if (resources != null){
                // The quantity picks the plural form and formatArgs fill its placeholders, for
                // example a quantity of 3 with argument 3. Without resources, nothing is shown.
                DialogHint.make(DialogConfig.Type.Cancelable, activity, resources.getQuantityString(mContentPluralsResId,quantity,formatArgs), R.string.confirm, null).show();
            }
        }
    }
}
