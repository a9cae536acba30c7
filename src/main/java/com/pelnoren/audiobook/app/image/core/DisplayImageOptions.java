package com.pelnoren.audiobook.app.image.core;

import com.pelnoren.audiobook.app.image.core.display.BitmapDisplayer;

/**
 * How ImageLoader shows one image: placeholder resources (drawable or colour, 0 for none), the
 * displayer applied to the loaded bitmap, and whether a view that already shows (or is loading)
 * the same uri loads it again.
 */
public final class DisplayImageOptions {
    final int imageResOnLoading;
    final int imageResForEmptyUri;
    final int imageResOnFail;
    final BitmapDisplayer displayer;
    final boolean duplicateLoadUriToDisplay;

    private DisplayImageOptions(Builder builder) {
        this.imageResOnLoading = builder.imageResOnLoading;
        this.imageResForEmptyUri = builder.imageResForEmptyUri;
        this.imageResOnFail = builder.imageResOnFail;
        this.displayer = builder.displayer;
        this.duplicateLoadUriToDisplay = builder.duplicateLoadUriToDisplay;
    }

    public static class Builder {
        private int imageResOnLoading;
        private int imageResForEmptyUri;
        private int imageResOnFail;
        private BitmapDisplayer displayer;
        private boolean duplicateLoadUriToDisplay = true;

        public Builder showImageOnLoading(int imageRes) {
            this.imageResOnLoading = imageRes;
            return this;
        }

        public Builder showImageForEmptyUri(int imageRes) {
            this.imageResForEmptyUri = imageRes;
            return this;
        }

        public Builder showImageOnFail(int imageRes) {
            this.imageResOnFail = imageRes;
            return this;
        }

        public Builder displayer(BitmapDisplayer displayer) {
            this.displayer = displayer;
            return this;
        }

        /** false skips the load when the view already shows or awaits the same uri. */
        public Builder setDuplicateLoadUriToDisplay(boolean duplicateLoadUriToDisplay) {
            this.duplicateLoadUriToDisplay = duplicateLoadUriToDisplay;
            return this;
        }

        public DisplayImageOptions build() {
            return new DisplayImageOptions(this);
        }
    }
}
