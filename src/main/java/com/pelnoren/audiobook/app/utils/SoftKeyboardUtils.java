/*
 * Shows, hides or toggles the soft keyboard through the system InputMethodManager. Hiding needs a
 * window token, taken either from a given EditText or from the focused view of an Activity. Most
 * methods return quietly when the Context, the token or the manager is missing.
 */
package com.pelnoren.audiobook.app.utils;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class SoftKeyboardUtils {

    /**
     * Takes the Context from the EditText itself, so the EditText must not be null here.
     */
    public static void closeSoftKeyBoard(EditText editText) {
        closeSoftKeyBoard(editText.getContext(), editText);
    }

    public static void closeSoftKeyBoard(Context context, EditText editText) {
        if (context == null || editText == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // A view that is not attached to a window has no token, and then nothing is hidden.
        IBinder token = editText.getWindowToken();
        if (imm != null && token != null) {
            imm.hideSoftInputFromWindow(token, 0);
        }
    }

    public static void closeSoftKeyBoard(Context context) {
        // Only an Activity has a focused view to take the token from; any other Context does
        // nothing.
        if (context instanceof Activity) {
            View currentFocus = ((Activity) context).getCurrentFocus();
            if (currentFocus != null) {
                IBinder token = currentFocus.getWindowToken();
                if (token != null) {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(token, 0);
                    }
                }
            }
        }
    }

    public static void toggleSoftInput(Context context) {
        if (context == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // With 0 as the show flag and HIDE_NOT_ALWAYS, the keyboard is shown if it is hidden
            // and hidden if it is shown, except when it was opened with SHOW_FORCED.
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public static void showSoftInput(Context context, View view) {
        if (context == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // SHOW_FORCED keeps the keyboard open until it is hidden explicitly.
            imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
        }
    }
}
