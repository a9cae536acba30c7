/*
 * Closes the soft keyboard when a touch starts outside the focused text field, if
 * isCloseSoftKeyboardInTouch allows it for that event. The close runs 50 ms later through the
 * focused view and is followed by the onCloseSoftKeyBoard hook, and the touch is always passed on
 * to normal dispatch.
 */
package com.pelnoren.audiobook.controller.activity.base;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.pelnoren.audiobook.app.base.BaseActivity;
import com.pelnoren.audiobook.app.utils.SoftKeyboardUtils;

public abstract class BaseSoftKeyboardActivity extends BaseActivity {
    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev) {
        if (isCloseSoftKeyboardInTouch(ev)) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                final View currentFocusedView = getCurrentFocus();
                if (currentFocusedView != null) {
                    if (currentFocusedView.getWindowToken() != null && currentFocusedView instanceof EditText && !isTouchOnView(ev, currentFocusedView)) {
                        currentFocusedView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                SoftKeyboardUtils.closeSoftKeyBoard(BaseSoftKeyboardActivity.this);
                                onCloseSoftKeyBoard(ev);
                            }
                        },50);
                    }
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    protected void onCloseSoftKeyBoard(MotionEvent ev) {

    }

    /**
     * Compares the event coordinates against the view's rectangle in the window, edges included;
     * for example, a 200 by 50 view at (20, 100) contains points with x from 20 to 220 and y from
     * 100 to 150.
     */
    protected boolean isTouchOnView(MotionEvent ev, View currentFocusedView) {
        final int[] xy = new int[]{0, 0};
        currentFocusedView.getLocationInWindow(xy);
        final int x = xy[0];
        final int y = xy[1];
        final int xWidth = x + currentFocusedView.getWidth();
        final int xHeight = y + currentFocusedView.getHeight();
        return !(ev.getX() < x || ev.getX() > xWidth || ev.getY() < y || ev.getY() > xHeight);
    }
}
