/*
 * Wraps one AdMob AdView as a banner ad of this SDK. The constructor builds and configures the
 * view through initAd, and loadAd then sends a request. The view's listener turns the first load
 * or failure into a single callback on the listener it was given. Opening the ad is reported as a
 * click and closing is passed on, while the loaded view is handed to the base class only on
 * success.
 */
package com.dorroto.sdk.amberadsdk.banner.admob;

import android.content.Context;
import android.os.Bundle;

import com.renrafen.lib.statistical.privacy.PrivacyManager;
import com.dorroto.sdk.amberadsdk.banner.base.AmberBannerAdImpl;
import com.dorroto.sdk.amberadsdk.banner.base.AmberBannerAdListener;
import com.dorroto.sdk.amberadsdk.manager.AdFactory;
import com.dorroto.sdk.amberadsdk.utils.AmberAdLog;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.lang.ref.WeakReference;

public class AdmobBannerAd extends AmberBannerAdImpl {
    private final String TAG = AdmobBannerAd.class.getSimpleName();
    private AdView adView;

    /**
     * initAd runs here so that adView exists before loadAd is called, since loadAd uses it without
     * a null check.
     */
    protected AdmobBannerAd(int step, Context context, String appId, String adUnit, String sdkAppId, String sdkCodeId,
                            AmberBannerAdListener adListener, int loadMethod, int bannerSize, WeakReference<Context> activityContext) {
        super(step, context, appId, adUnit, sdkAppId, sdkCodeId, adListener, loadMethod, bannerSize, activityContext);
        initAd();
    }

    @Override
    protected void loadAd() {
        AmberAdLog.v(TAG + " loadAd");
        // Stamped before the request is sent. When the controller's adapter listener receives
        // onAdRequest, it stamps the time again.
        startRequestTime = System.currentTimeMillis();
        AdRequest adRequest;
        // When the user has refused data collection, the AdMob adapter extra npa=1 is attached so
        // the request asks for non-personalized ads; otherwise a plain request is built.
        if (PrivacyManager.getInstance().isUserRefusedAuthorizeDataCollection(mContext)) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        } else {
            adRequest = new AdRequest.Builder().build();
        }

        adView.loadAd(adRequest);
        // With the controller's adapter listener, this call records request analytics and, in
        // serial mode, starts the 15 second timeout for this platform.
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
        // Destroys any earlier view, so calling initAd again leaves only one live AdView.
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        AdSize adSize;
        // 1001 and 1003 pick the two sizes, and every other value falls back to the standard
        // banner.
        switch (bannerSize) {
            case 1001:
                adSize = AdSize.BANNER;
                break;
            case 1003:
                adSize = AdSize.MEDIUM_RECTANGLE;
                break;
            default:
                adSize = AdSize.BANNER;
                break;
        }
        adView = new AdView(mContext);
        adView.setAdSize(adSize);
        adView.setAdUnitId(mSdkPlacementId);
        AmberAdLog.i(TAG + " placementId = " + mSdkPlacementId);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // hasCallback lets only the first load or failure through and drops later events
                // from the same view, so the listener gets one result per ad.
                if (!hasCallback) {
                    hasCallback = true;
                    // The view is stored in the base class only on success, and before the
                    // listener is told, so getAdView has something to return.
                    setAdView(adView);
                    mAdListener.onAdLoaded(AdmobBannerAd.this);
                }

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                if (!hasCallback) {
                    hasCallback = true;
                    mAdListener.onError(String.valueOf(errorCode));
                    analyticsAdapter.sendAdError(String.valueOf(errorCode));
                }
            }

            @Override
            public void onAdOpened() {
                // Opening the ad is what counts as a click here, while onAdClicked below reports
                // nothing.
                mAdListener.onAdClicked(AdmobBannerAd.this);
            }


            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdClosed() {
                mAdListener.onAdClose(AdmobBannerAd.this);
            }

            @Override
            public void onAdImpression() {
            }

            @Override
            public void onAdLeftApplication() {
            }
        });


    }

    @Override
    public int getPlatform() {
        return AdFactory.PLATFORM_ADMOB;
    }
}
