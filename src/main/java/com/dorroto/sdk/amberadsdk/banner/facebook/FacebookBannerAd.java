/*
 * Wraps one Facebook Audience Network AdView as a banner result for the shared banner base class.
 * The constructor builds the view through initAd, and loadAd then starts the request and reports
 * it to the listener. The view's load and error callbacks share the hasCallback flag, so the
 * listener hears of at most one outcome per object, while clicks are passed on every time. destroy
 * releases the view.
 */
package com.dorroto.sdk.amberadsdk.banner.facebook;

import android.content.Context;

import com.dorroto.sdk.amberadsdk.banner.base.AmberBannerAdImpl;
import com.dorroto.sdk.amberadsdk.banner.base.AmberBannerAdListener;
import com.dorroto.sdk.amberadsdk.manager.AdFactory;
import com.dorroto.sdk.amberadsdk.utils.AmberAdLog;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.lang.ref.WeakReference;

public class FacebookBannerAd extends AmberBannerAdImpl {

    private final String TAG = FacebookBannerAd.class.getSimpleName();

    private AdView adView;

    /**
     * initAd runs straight after the base constructor, so adView is set before any loadAd call;
     * loadAd depends on it being non-null.
     */
    protected FacebookBannerAd(int step, Context context, String amberAppId, String amberAdUid,
            String sdkAppId,
            String sdkPlacementId, AmberBannerAdListener adListener, int loadMethod,
            int bannerSize,
            WeakReference<Context> activityContext) {
        super(step, context, amberAppId, amberAdUid, sdkAppId, sdkPlacementId, adListener,
                loadMethod, bannerSize, activityContext);
        initAd();
    }

    @Override
    protected void loadAd() {
        AmberAdLog.v(TAG + " loadAd");
        // The request start time is stamped before the SDK call, and listeners hear of the request
        // only after the call has been issued.
        startRequestTime = System.currentTimeMillis();
        adView.loadAd();
        mAdListener.onAdRequest(this);
    }

    @Override
    public void destroy() {
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    protected void initAd() {
        AmberAdLog.v(TAG + " initAd");
        AdSize adSize;
        // Maps the size code: 1001 gives a 50-high banner, 1003 a 250-high rectangle, and any
        // other value, for example 1002, falls back to the 50-high banner.
        switch (bannerSize) {
            case 1001:
                adSize = AdSize.BANNER_HEIGHT_50;
                break;
            case 1003:
                adSize = AdSize.RECTANGLE_HEIGHT_250;
                break;
            default:
                adSize = AdSize.BANNER_HEIGHT_50;
        }
        // Destroys a previous view first, so a repeated initAd does not leave an old AdView alive.
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        adView = new AdView(mContext, mSdkPlacementId, adSize);
        AmberAdLog.i(TAG + " placementId = " + mSdkPlacementId);
        adView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Whichever of onError or onAdLoaded fires first sets hasCallback; any later
                // outcome from the same view is ignored.
                if (!hasCallback) {
                    hasCallback = true;
                    mAdListener.onError(adError.getErrorMessage());
                    analyticsAdapter.sendAdError(adError.getErrorMessage());
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (!hasCallback) {
                    hasCallback = true;
                    // The view is handed to the base class before the listener is told, so it is
                    // already attached when onAdLoaded runs.
                    setAdView(adView);
                    mAdListener.onAdLoaded(FacebookBannerAd.this);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Clicks skip the hasCallback guard and are forwarded each time they happen.
                mAdListener.onAdClicked(FacebookBannerAd.this);
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
    }

    @Override
    public int getPlatform() {
        return AdFactory.PLATFORM_FACEBOOK;
    }
}
