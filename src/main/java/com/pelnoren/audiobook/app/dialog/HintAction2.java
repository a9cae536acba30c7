/*
 * Callback run with one typed value when a hint's action fires.
 */
package com.pelnoren.audiobook.app.dialog;

public interface HintAction2<T> {
    void onAction(T t);
}
