// Stand-in for Google Mobile Ads (NativeAdOptions): holds the options given to the builder.
package com.google.android.gms.ads.formats;

/**
 * Values are kept but offer no getters here, unlike the library's class, which exposes them.
 */
public final class NativeAdOptions {
    private final int adChoicesPlacement;
    private final boolean requestMultipleImages;

    private NativeAdOptions(Builder builder) {
        adChoicesPlacement = builder.adChoicesPlacement;
        requestMultipleImages = builder.requestMultipleImages;
    }

    public static final class Builder {
        private int adChoicesPlacement;
        private boolean requestMultipleImages;

        public Builder setAdChoicesPlacement(int adChoicesPlacement) {
            this.adChoicesPlacement = adChoicesPlacement;
            return this;
        }

        public Builder setRequestMultipleImages(boolean requestMultipleImages) {
            this.requestMultipleImages = requestMultipleImages;
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions(this);
        }
    }
}
