/*
 * Decides on each touch whether the parent may take over the gesture. It records the down position
 * and blocks the parent while the finger moves more sideways than vertically, or while the list
 * can still scroll in the dragged direction. It releases the parent on up or cancel.
 */
package com.pelnoren.audiobook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

public class AwardDetailRecyclerView extends RecyclerView {
    private int touchDownX;
    private int touchDownY;

    public AwardDetailRecyclerView(Context context) {
        super(context);
    }


    public AwardDetailRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = (int) e.getX();
                touchDownY = (int) (e.getY());
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_MOVE:
                int moveX = (int) e.getX();
                int moveY = (int) (e.getY());
                // Horizontal-dominant drags always block the parent. For example, down at
                // (100,100) and a move to (160,120) gives |60| > |20|, so the parent is blocked.
                if (Math.abs(moveX - touchDownX) > Math.abs(moveY - touchDownY)) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                } else {
                    // dy is positive when the finger moves up, which is the sign
                    // canScrollVertically uses for scrolling toward the end. A move from y=100 to
                    // y=70 gives dy=30; if the list is already at its bottom, the parent is
                    // allowed to intercept.
                    int dy = touchDownY - moveY;
                    getParent().requestDisallowInterceptTouchEvent(canScrollVertically(dy));
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        return super.dispatchTouchEvent(e);
    }
}
