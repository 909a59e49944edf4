// Stand-in for Google Mobile Ads (NativeAd): only its nested image type is used.
package com.google.android.gms.ads.formats;

/**
 * Image has no getters here, unlike the real NativeAd.Image.
 */
public abstract class NativeAd {
    public abstract static class Image {
    }
}
