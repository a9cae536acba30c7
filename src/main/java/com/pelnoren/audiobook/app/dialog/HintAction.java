/*
 * Callback with no arguments, run when a hint's action fires.
 */
package com.pelnoren.audiobook.app.dialog;

public interface HintAction {
    void onAction();
}
