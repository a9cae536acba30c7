/*
 * WebViewActivity subclass whose getActivityForResult returns this activity itself.
 */
package com.pelnoren.audiobook.controller.activity;

import android.content.Context;

public class SetActivityForResult extends WebViewActivity {
    @Override
    protected Context getActivityForResult() {
        return this;
    }
}
