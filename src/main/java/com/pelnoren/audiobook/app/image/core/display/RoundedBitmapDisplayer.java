package com.pelnoren.audiobook.app.image.core.display;

import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

/**
 * Shows the bitmap with rounded corners of the given radius in view pixels.
 */
public class RoundedBitmapDisplayer implements BitmapDisplayer {
    private final int cornerRadiusPixels;

    public RoundedBitmapDisplayer(int cornerRadiusPixels) {
        this.cornerRadiusPixels = cornerRadiusPixels;
    }

    @Override
    public void display(Bitmap bitmap, ImageView imageView) {
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(imageView.getResources(), bitmap);
        // The drawable is scaled with the view, so the radius is converted to bitmap pixels.
        float scale = 1f;
        int width = imageView.getWidth(), height = imageView.getHeight();
        if (width > 0 && height > 0)
            scale = Math.min(bitmap.getWidth() / (float) width, bitmap.getHeight() / (float) height);
        drawable.setCornerRadius(cornerRadiusPixels * scale);
        drawable.setAntiAlias(true);
        imageView.setImageDrawable(drawable);
    }
}
