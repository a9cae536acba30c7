/*
 * Builds the neutral hint style in its constructor, through chained setters on itself, with
 * dimensions and white resolved from the given Context's resources. Unlike the failed, succeed and
 * warning presets, it uses a drawable background rather than a plain colour. It configures no icon
 * and sets the action text colour explicitly. The action reuses that same hint background
 * drawable.
 */
package com.pelnoren.audiobook.app.tools.immersive.custom;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;

import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.app.tools.immersive.HintTypeConfig;

public class HintConfig extends HintTypeConfig {
    public HintConfig(Context context) {
        super();
        Resources resources = context.getResources();
        int paddingLarge = resources.getDimensionPixelSize(R.dimen.padding_large);
        // Resolved once because both the message text and the action text use it.
        int white = resources.getColor(R.color.white);
        setBackgroundResource(R.drawable.shape_immersive_hint_bg)
                .setMessageTextSizeSp(12)
                .setMessageTextColor(white)
                .setMessageGravity(Gravity.LEFT)
                .setPaddingEndsVertical(paddingLarge)
                .setPaddingEndsHorizontal(paddingLarge)
                .setShowDuration(2000L)
                .setAnimDuration(500L)
                .setActionTextColor(white)
                .setActionTextSizeSp(15)
                .setActionPaddingEndsHorizontal(resources.getDimensionPixelSize(R.dimen.padding_normal))
                .setActionPaddingEndsVertical(resources.getDimensionPixelSize(R.dimen.padding_small))
                .setActionBackgroundResId(R.drawable.shape_immersive_hint_bg)
                .setActionLeftMargin(resources.getDimensionPixelSize(R.dimen.padding_small))
                .transmissionTouchEvent(false)
                .setActionDismiss(true);
    }
}
