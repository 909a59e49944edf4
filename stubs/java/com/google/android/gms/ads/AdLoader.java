// Stand-in for Google Mobile Ads (AdLoader): a unified native load answers on the main looper, an
// error when no ad unit id was given, else a placeholder ad holding only the network's name.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.Collections;
import java.util.List;

public class AdLoader {
    private final String adUnitId;
    private final UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeListener;
    private final AdListener adListener;

    private AdLoader(Builder builder) {
        adUnitId = builder.adUnitId;
        nativeListener = builder.nativeListener;
        adListener = builder.adListener;
    }

    /**
     * The request is ignored here, and the result depends only on the ad unit id, whereas Google
     * Mobile Ads sends the request's targeting and network extras with the load.
     */
    public void loadAd(AdRequest adRequest) {
        final boolean failed = TextUtils.isEmpty(adUnitId);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (failed) {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                }
            } else if (nativeListener != null) {
                nativeListener.onUnifiedNativeAdLoaded(new PlaceholderNativeAd());
            }
        });
    }

    public static class Builder {
        private final String adUnitId;
        private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeListener;
        private AdListener adListener;
        private NativeAdOptions nativeAdOptions;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            nativeListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        /**
         * The options are kept but never read here; in Google Mobile Ads they shape the native ad
         * request, for example image loading.
         */
        public Builder withNativeAdOptions(NativeAdOptions options) {
            nativeAdOptions = options;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }

    private static class PlaceholderNativeAd extends UnifiedNativeAd {
        private final Bundle extras = new Bundle();

        @Override
        public String getHeadline() {
            return "AdMob";
        }

        @Override
        public String getBody() {
            return null;
        }

        @Override
        public String getCallToAction() {
            return null;
        }

        @Override
        public String getStore() {
            return null;
        }

        @Override
        public String getAdvertiser() {
            return null;
        }

        @Override
        public String getPrice() {
            return null;
        }

        @Override
        public Double getStarRating() {
            return null;
        }

        @Override
        public NativeAd.Image getIcon() {
            return null;
        }

        @Override
        public List<NativeAd.Image> getImages() {
            return Collections.emptyList();
        }

        @Override
        public Bundle getExtras() {
            return extras;
        }
    }
}
