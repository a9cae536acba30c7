package com.pelnoren.audiobook.app.image.core.display;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Puts a loaded bitmap into an ImageView, possibly reshaped. Called on the main thread.
 */
public interface BitmapDisplayer {
    void display(Bitmap bitmap, ImageView imageView);
}
