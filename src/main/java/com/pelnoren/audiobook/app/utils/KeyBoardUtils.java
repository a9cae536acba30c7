/*
 * Detects the soft keyboard showing and hiding from global layout passes. It compares the root
 * view's height with the window's visible frame and reports through OnKeyBoardListener. The caller
 * keeps the shown/hidden state by calling isKeyBoardSet, and only changes from that state are
 * reported.
 */
package com.pelnoren.audiobook.app.utils;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class KeyBoardUtils {

    private View rootLayout,targetView; //RootLayout视图监听
    private OnKeyBoardListener onkeyBoardListener;
    private boolean isKeyBoardSet = false;

    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            rootLayout.getWindowVisibleDisplayFrame(r);

            int screenHeight = rootLayout.getRootView().getHeight(); //获取屏幕的高度
            // For example, a screen height of 1920 and a visible bottom of 1100 give 820, which is
            // more than 640 (1920 / 3), so the keyboard counts as visible.
            int heightDifference = screenHeight - r.bottom; //获取键盘的高度
            // 判断键盘高度大概在屏幕高度的1/3以上
            boolean visible = heightDifference > screenHeight / 3;
            if(visible){ //显示键盘
                // The listener never sets this flag itself. Unless the caller sets it to true
                // after keyBoardShow, every layout pass while the keyboard is up calls
                // keyBoardShow again.
                if (isKeyBoardSet) return; //键盘显示过，直接返回，不再响应监听
                if (onkeyBoardListener != null) {
                    onkeyBoardListener.keyBoardShow(heightDifference);
                }
            } else { //影藏键盘
                if (!isKeyBoardSet) return; //键盘没显示过，直接返回，不响应监听
                if (onkeyBoardListener != null) {
                    onkeyBoardListener.keyBoardHide();
                }
            }
        }
    };

    public KeyBoardUtils(View baseLayout, View view) {
        this.rootLayout = baseLayout;
        this.targetView = view;
    }

    public interface OnKeyBoardListener {
        void keyBoardShow(int keyboardHeight);
        void keyBoardHide();
    }

    public void addKeyBoardListener (OnKeyBoardListener onkeyBoardListener) {
        // The listener is registered on targetView's tree, but the measuring uses rootLayout. Both
        // must be attached to the same window.
        targetView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);

        this.onkeyBoardListener = onkeyBoardListener;
    }

    public void removeKeyBoardListener () {
        targetView.getViewTreeObserver().removeGlobalOnLayoutListener(onGlobalLayoutListener);
        onkeyBoardListener = null;
        // Resets the state so that a later addKeyBoardListener starts again from "hidden".
        isKeyBoardSet = false;
    }

    public void isKeyBoardSet(boolean isKeyBoardSet) {
        this.isKeyBoardSet = isKeyBoardSet;
    }

    public boolean getKeyBoardSet () {
        return isKeyBoardSet;
    }
}
