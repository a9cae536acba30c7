/*
 * Long-click listener that returns false, leaving the long press unconsumed.
 */
package com.pelnoren.audiobook.app.base;

import android.view.View;

/**
 * 说明：长按事件
 */

public class OnBaseLongClickListener implements View.OnLongClickListener{
    @Override
    public boolean onLongClick(View v) {
        return false;
    }
}
