/*
 * Wraps one PubNative banner or medium-rectangle view as an AmberBannerAdImpl. The constructor
 * keeps the hosting Activity when the weak context holds one and then calls initAd. initAd builds
 * the view and, given an Activity, registers a lifecycle listener that destroys the view when that
 * activity is destroyed. loadAd requests the placement and sends the first of loaded or failed to
 * mAdListener, using the shared hasCallback flag. Clicks are passed on every time.
 */
package com.dorroto.sdk.amberadsdk.banner.pubnative;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.dorroto.sdk.amberadsdk.banner.base.AmberBannerAdImpl;
import com.dorroto.sdk.amberadsdk.banner.base.AmberBannerAdListener;
import com.dorroto.sdk.amberadsdk.manager.AdFactory;
import com.dorroto.sdk.amberadsdk.utils.AdActivityUtils;
import com.dorroto.sdk.amberadsdk.utils.AmberAdLog;

import java.lang.ref.WeakReference;

import net.pubnative.lite.sdk.views.PNAdView;
import net.pubnative.lite.sdk.views.PNBannerAdView;
import net.pubnative.lite.sdk.views.PNMRectAdView;

public class PubNativeBannerAd extends AmberBannerAdImpl {

    /**
     * Created in initAd and handed to setAdView only after a successful load.
     */
    private PNAdView mAdView;
    private static final String TAG = "PubNativeBannerAd";
    /**
     * Null when the weak context was cleared or held a non-Activity context; in that case no
     * lifecycle listener is registered.
     */
    private Activity activity;


    protected PubNativeBannerAd(int step, Context context, String amberAppId, String amberAdUnitId, String sdkAppId, String sdkPlacementId, AmberBannerAdListener adListener, int loadMethod, int bannerSize,
                                WeakReference<Context> activityContext) {
        super(step, context, amberAppId, amberAdUnitId, sdkAppId, sdkPlacementId, adListener, loadMethod, bannerSize, activityContext);
        // A cleared reference gives null, which fails instanceof, so activity stays null.
        if(activityContext.get() instanceof Activity){
            activity=(Activity)activityContext.get();
        }
        initAd();
    }

    @Override
    protected void initAd() {
        AmberAdLog.v("PubNativeBannerAdinitAd");
        // Destroys any earlier view, so calling initAd again does not leave the old one alive.
        if (mAdView != null) {
            mAdView.destroy();
            mAdView = null;
        }
        // 1003 is the medium rectangle size
        if (bannerSize != 1003) {
            // Every size other than 1003, including 1001, falls to the standard banner view.
            mAdView = new PNBannerAdView(mContext);
        } else {
            mAdView = new PNMRectAdView(mContext);
        }
        AmberAdLog.i("PubNativeBannerAd placementId = " + mSdkPlacementId);
        // Release the ad view when the hosting activity is destroyed
        if(activity!=null) {
            AdActivityUtils.getInstance().addListener(activity, new AdActivityUtils.AdActivityListener() {

                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                }

                @Override
                public void onActivityStarted(Activity activity) {

                }

                @Override
                public void onActivityResumed(Activity activity) {

                }

                @Override
                public void onActivityPaused(Activity activity) {

                }

                @Override
                public void onActivityStopped(Activity activity) {

                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    destroy();
                    // The listener removes itself inside its own callback, so the destroy hook
                    // runs once for this ad.
                    AdActivityUtils.getInstance().removeListener(this);
                }
            });
        }
    }

    @Override
    protected void loadAd() {
        AmberAdLog.v("PubNativeBannerAd loadAd");
        // startRequestTime is a base-class field, stamped just before the request is sent.
        startRequestTime = System.currentTimeMillis();
        mAdView.load(mSdkPlacementId, new PNAdView.Listener() {
            @Override
            public void onAdLoaded() {
                // hasCallback makes load and failure exclusive: whichever arrives first is
                // reported, and any later one is dropped.
                if (!hasCallback) {
                    hasCallback = true;
                    // The view is attached to the ad only on success, before the listener sees the
                    // ad.
                    setAdView(mAdView);
                    mAdListener.onAdLoaded(PubNativeBannerAd.this);
                }
            }

            @Override
            public void onAdLoadFailed(Throwable throwable) {
                if (!hasCallback) {
                    hasCallback = true;
                    mAdListener.onError(throwable.getMessage());
                    // Failures go both to the listener and to analytics; getMessage() may be null
                    // and is passed through unchanged.
                    analyticsAdapter.sendAdError(throwable.getMessage());
                }
            }

            @Override
            public void onAdImpression() {
            }

            @Override
            public void onAdClick() {
                // Not guarded by hasCallback, so every click is forwarded.
                mAdListener.onAdClicked(PubNativeBannerAd.this);
            }
        });
        // The request is reported right after the load call returns, not when a response arrives.
        mAdListener.onAdRequest(this);
    }

    @Override
    public void destroy() {
        if (mAdView != null) {
            // Called both by the activity-destroy hook and by outside callers.
            mAdView.destroy();
        }
    }

    @Override
    public int getPlatform() {
        return AdFactory.PLATFORM_PUBNATIVE;
    }
}
