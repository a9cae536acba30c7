/*
 * Sizes an image view so its height follows from its width and the drawable's shape, and falls
 * back to the normal ImageView measure when there is nothing to scale by.
 */
package com.pelnoren.audiobook.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView whose height follows its width by the image's aspect ratio, unless the height is
 * fixed exactly.
 */
public class AutoAdaptHeightImageView extends AppCompatImageView {

    public AutoAdaptHeightImageView(Context context) {
        super(context);
    }

    public AutoAdaptHeightImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoAdaptHeightImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        // Falls back when the height is fixed or the drawable has no usable size, which also keeps
        // the division below away from zero.
        if (drawable == null || MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Integer math that rounds down: width 300 with a 600 by 400 image gives 300 * 400 / 600 =
        // 200.
        int height = width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
        setMeasuredDimension(width, height);
    }
}
