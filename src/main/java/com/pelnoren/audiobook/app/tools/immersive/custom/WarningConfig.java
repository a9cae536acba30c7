/*
 * Builds the warning style in its constructor from the given Context's resources, using the same
 * alert background as FailedConfig. It differs from that preset in two ways: the message is
 * centred rather than left-aligned, and no icon is configured, so the message stands alone with
 * the optional action beside it. Timing, paddings and action styling match the other presets.
 */
package com.pelnoren.audiobook.app.tools.immersive.custom;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;

import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.app.tools.immersive.HintTypeConfig;

public class WarningConfig extends HintTypeConfig {
    public WarningConfig(Context context) {
        super();
        Resources resources = context.getResources();
        int paddingLarge = resources.getDimensionPixelSize(R.dimen.padding_large);
        setBackgroundColor(resources.getColor(R.color.alert))
                .setMessageTextSizeSp(12)
                .setMessageTextColor(resources.getColor(R.color.white))
                .setMessageGravity(Gravity.CENTER)
                .setPaddingEndsVertical(paddingLarge)
                .setPaddingEndsHorizontal(paddingLarge)
                .setShowDuration(2000L)
                .setAnimDuration(500L)
                .setActionTextSizeSp(15)
                .setActionPaddingEndsHorizontal(resources.getDimensionPixelSize(R.dimen.padding_normal))
                .setActionPaddingEndsVertical(resources.getDimensionPixelSize(R.dimen.padding_small))
                .setActionBackgroundResId(R.drawable.shape_immersive_hint_action_bg)
                .setActionDismiss(true)
                .setActionLeftMargin(resources.getDimensionPixelSize(R.dimen.padding_small))
                .transmissionTouchEvent(false);
    }
}
