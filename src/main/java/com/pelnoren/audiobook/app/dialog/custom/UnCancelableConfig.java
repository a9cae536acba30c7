package com.pelnoren.audiobook.app.dialog.custom;

import com.pelnoren.audiobook.app.dialog.DialogConfig;

/**
 * Only the dialog's own buttons close it; back press and outside touches are ignored.
 */
public class UnCancelableConfig extends DialogConfig {
    public UnCancelableConfig() {
        super(false, false);
    }
}
