package com.pelnoren.audiobook.app.dialog.custom;

import com.pelnoren.audiobook.app.dialog.DialogConfig;

/**
 * Back press and a touch outside the window both close the dialog.
 */
public class CancelableConfig extends DialogConfig {
    public CancelableConfig() {
        super(true, true);
    }
}
