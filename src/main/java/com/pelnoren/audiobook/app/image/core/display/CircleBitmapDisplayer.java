package com.pelnoren.audiobook.app.image.core.display;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

/**
 * Shows the centre of the bitmap as a circle of the given radius in pixels.
 */
public class CircleBitmapDisplayer implements BitmapDisplayer {
    private final int radiusPixels;

    public CircleBitmapDisplayer(int radiusPixels) {
        this.radiusPixels = radiusPixels;
    }

    @Override
    public void display(Bitmap bitmap, ImageView imageView) {
        int diameter = radiusPixels > 0 ? radiusPixels * 2 : Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap square = ThumbnailUtils.extractThumbnail(bitmap, diameter, diameter);
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(imageView.getResources(), square);
        drawable.setCircular(true);
        drawable.setAntiAlias(true);
        imageView.setImageDrawable(drawable);
    }
}
