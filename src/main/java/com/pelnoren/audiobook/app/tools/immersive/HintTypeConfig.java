package com.pelnoren.audiobook.app.tools.immersive;

import android.graphics.Color;
import android.view.Gravity;

/**
 * Look and timing of one type of immersive hint. Sizes are pixels unless the name says sp; a
 * background resource, when set, wins over the background colour. The action settings are kept
 * for an action button; ImmersiveHint.make(...) builds hints without one.
 */
public class HintTypeConfig {
    int backgroundColor = 0xE6333333;
    int backgroundResource;
    int messageTextSizeSp = 14;
    int messageTextColor = Color.WHITE;
    int messageGravity = Gravity.LEFT;
    int paddingEndsVertical;
    int paddingEndsHorizontal;
    long showDuration = 2000L;
    long animDuration = 300L;
    int iconResId;
    int iconRightMargin;
    int iconSize;
    boolean showIcon;
    int actionTextSizeSp = 15;
    int actionTextColor = Color.WHITE;
    int actionPaddingEndsHorizontal;
    int actionPaddingEndsVertical;
    int actionBackgroundResId;
    boolean actionDismiss = true;
    int actionLeftMargin;
    /** When true, touches on the bar reach the views below it. */
    boolean transmissionTouchEvent;

    public HintTypeConfig() {
    }

    public HintTypeConfig setBackgroundColor(int color) {
        this.backgroundColor = color;
        return this;
    }

    public HintTypeConfig setBackgroundResource(int resId) {
        this.backgroundResource = resId;
        return this;
    }

    public HintTypeConfig setMessageTextSizeSp(int sp) {
        this.messageTextSizeSp = sp;
        return this;
    }

    public HintTypeConfig setMessageTextColor(int color) {
        this.messageTextColor = color;
        return this;
    }

    public HintTypeConfig setMessageGravity(int gravity) {
        this.messageGravity = gravity;
        return this;
    }

    public HintTypeConfig setPaddingEndsVertical(int padding) {
        this.paddingEndsVertical = padding;
        return this;
    }

    public HintTypeConfig setPaddingEndsHorizontal(int padding) {
        this.paddingEndsHorizontal = padding;
        return this;
    }

    public HintTypeConfig setShowDuration(long millis) {
        this.showDuration = millis;
        return this;
    }

    public HintTypeConfig setAnimDuration(long millis) {
        this.animDuration = millis;
        return this;
    }

    public HintTypeConfig setIconResId(int resId) {
        this.iconResId = resId;
        return this;
    }

    public HintTypeConfig setIconRightMargin(int margin) {
        this.iconRightMargin = margin;
        return this;
    }

    public HintTypeConfig setIconSize(int size) {
        this.iconSize = size;
        return this;
    }

    public HintTypeConfig setShowIcon(boolean showIcon) {
        this.showIcon = showIcon;
        return this;
    }

    public HintTypeConfig setActionTextSizeSp(int sp) {
        this.actionTextSizeSp = sp;
        return this;
    }

    public HintTypeConfig setActionTextColor(int color) {
        this.actionTextColor = color;
        return this;
    }

    public HintTypeConfig setActionPaddingEndsHorizontal(int padding) {
        this.actionPaddingEndsHorizontal = padding;
        return this;
    }

    public HintTypeConfig setActionPaddingEndsVertical(int padding) {
        this.actionPaddingEndsVertical = padding;
        return this;
    }

    public HintTypeConfig setActionBackgroundResId(int resId) {
        this.actionBackgroundResId = resId;
        return this;
    }

    public HintTypeConfig setActionDismiss(boolean dismiss) {
        this.actionDismiss = dismiss;
        return this;
    }

    public HintTypeConfig setActionLeftMargin(int margin) {
        this.actionLeftMargin = margin;
        return this;
    }

    public HintTypeConfig transmissionTouchEvent(boolean transmission) {
        this.transmissionTouchEvent = transmission;
        return this;
    }
}
