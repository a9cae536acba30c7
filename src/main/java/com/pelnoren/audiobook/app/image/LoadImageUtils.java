package com.pelnoren.audiobook.app.image;

import android.content.Context;

import com.pelnoren.audiobook.app.image.core.DisplayImageOptions;
import com.pelnoren.audiobook.app.image.core.ImageLoader;

/**
 * Entry points for the in-house image loader: start-up and option builders.
 */
public class LoadImageUtils {

    public static void initImageLoader(Context context) {
        ImageLoader.getInstance().init(context);
    }

    /** A builder with no placeholders, no displayer and duplicate loads allowed. */
    public static DisplayImageOptions.Builder getBuilder() {
        return new DisplayImageOptions.Builder();
    }

    /** A builder that shows defaultImageRes while loading, for an empty uri and on failure. */
    public static DisplayImageOptions.Builder getBuilder(int defaultImageRes) {
        return getBuilder()
                .showImageOnLoading(defaultImageRes)
                .showImageForEmptyUri(defaultImageRes)
                .showImageOnFail(defaultImageRes);
    }
}
