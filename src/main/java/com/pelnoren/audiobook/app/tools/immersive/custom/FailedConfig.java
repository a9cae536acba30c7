/*
 * Builds a preset hint style for failure messages by chaining HintTypeConfig setters on itself in
 * the constructor, so an instance is fully configured once created. Colours and dimensions come
 * from the given Context's resources. It shows the failed icon beside left-aligned white text on
 * the alert colour, and gives the optional action button its own background.
 */
package com.pelnoren.audiobook.app.tools.immersive.custom;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;

import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.app.tools.immersive.HintTypeConfig;

public class FailedConfig extends HintTypeConfig {
    public FailedConfig(Context context) {
        super();
        Resources resources = context.getResources();
        // Read once and reused for both the vertical and the horizontal end padding, so the
        // message area gets the same padding on every side.
        int paddingLarge = resources.getDimensionPixelSize(R.dimen.padding_large);
        // The chain works because each setter returns the config. SucceedConfig sets the same
        // values in the same order, except for the background colour and the icon.
        setBackgroundColor(resources.getColor(R.color.alert))
                .setMessageTextSizeSp(12)
                .setMessageTextColor(resources.getColor(R.color.white))
                .setMessageGravity(Gravity.LEFT)
                .setPaddingEndsVertical(paddingLarge)
                .setPaddingEndsHorizontal(paddingLarge)
                .setShowDuration(2000L)
                .setAnimDuration(500L)
                .setIconResId(R.drawable.public_immersed_failed)
                .setIconRightMargin(resources.getDimensionPixelSize(R.dimen.padding_normal))
                .setIconSize(resources.getDimensionPixelSize(R.dimen.icon_small))
                .setShowIcon(true)
                .setActionTextSizeSp(15)
                .setActionPaddingEndsHorizontal(resources.getDimensionPixelSize(R.dimen.padding_normal))
                .setActionPaddingEndsVertical(resources.getDimensionPixelSize(R.dimen.padding_small))
                .setActionBackgroundResId(R.drawable.shape_immersive_hint_action_bg)
                .setActionDismiss(true)
                .setActionLeftMargin(resources.getDimensionPixelSize(R.dimen.padding_small))
                .transmissionTouchEvent(false);
    }
}
