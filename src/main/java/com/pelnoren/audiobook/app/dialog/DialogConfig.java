package com.pelnoren.audiobook.app.dialog;

/**
 * Behaviour preset of a hint dialog: whether back press and a touch outside the window cancel it.
 * One preset is registered per Type through DialogHintManager.
 */
public abstract class DialogConfig {
    public enum Type {
        Cancelable, UnCancelable
    }

    final boolean cancelable;
    final boolean cancelableOutsideTouch;

    protected DialogConfig(boolean cancelable, boolean cancelableOutsideTouch) {
        this.cancelable = cancelable;
        this.cancelableOutsideTouch = cancelableOutsideTouch;
    }
}
