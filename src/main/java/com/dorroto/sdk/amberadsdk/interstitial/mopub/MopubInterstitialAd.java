/*
 * Adapts a MoPubInterstitial to the AmberInterstitialAdImpl contract. The constructor takes an
 * Activity from the weak context and calls initAd, which builds the MoPubInterstitial for the
 * placement. It attaches a listener mapping MoPub's loaded, failed, shown, dismissed and clicked
 * events to the matching mAdListener calls, passing this wrapper instead of the MoPub object.
 * Callers then use loadAd and, once loaded, showAd; destroy releases the MoPub object and silences
 * the listener.
 */
package com.dorroto.sdk.amberadsdk.interstitial.mopub;

import android.app.Activity;
import android.content.Context;

import com.dorroto.sdk.amberadsdk.interstitial.base.AmberInterstitialAdImpl;
import com.dorroto.sdk.amberadsdk.interstitial.base.AmberInterstitialAdListener;
import com.dorroto.sdk.amberadsdk.manager.AdFactory;
import com.dorroto.sdk.amberadsdk.utils.AmberAdLog;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

import java.lang.ref.WeakReference;

public class MopubInterstitialAd extends AmberInterstitialAdImpl {
    private Activity activity;
    private static final String TAG = "MopubInterstitialAd：";
    /**
     * Stays null when no Activity was available, so loadAd and showAd do nothing and isAdLoad
     * returns false.
     */
    private MoPubInterstitial interstitialAd;

    public MopubInterstitialAd(int step, Context context, String amberAppId,
                               String amberAdUnitId, String sdkAppId, String sdkPlacementId,
                               AmberInterstitialAdListener amberInterstitialAdListener, int requestType, WeakReference<Context> activityContext) {
        super(step, context, amberAppId, amberAdUnitId, sdkAppId, sdkPlacementId, amberInterstitialAdListener, requestType, activityContext);

        if (activityContext.get() instanceof Activity) {
            activity = (Activity) activityContext.get();
        }
        initAd();
    }


    @Override
    protected void initAd() {
        AmberAdLog.v(TAG + "initAd");
        // Without an Activity no MoPubInterstitial can be built, so one error goes to the listener
        // and to analytics.
        if (activity == null) {
            if (!hasCallback) {
                hasCallback = true;
                mAdListener.onError("activity is null");
                analyticsAdapter.sendAdError("activity is null");
            }
            return;
        }

        interstitialAd = new MoPubInterstitial(activity, mSdkPlacementId);
        AmberAdLog.i(TAG + "placementId = " + mSdkPlacementId);
        interstitialAd.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
            @Override
            public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                // hasCallback makes loaded and failed mutually exclusive: whichever arrives first
                // is forwarded and the other is dropped.
                if (!hasCallback) {
                    hasCallback = true;
                    mAdListener.onAdLoaded(MopubInterstitialAd.this);
                }
            }

            @Override
            public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
                if (!hasCallback) {
                    hasCallback = true;
                    // The error code's string form serves as both the listener message and the
                    // analytics error.
                    mAdListener.onError(errorCode.toString());
                    analyticsAdapter.sendAdError(errorCode.toString());
                }
            }

            @Override
            public void onInterstitialShown(MoPubInterstitial interstitial) {
                mAdListener.onLoggingImpression(MopubInterstitialAd.this);
            }

            @Override
            public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                mAdListener.onAdClose(MopubInterstitialAd.this);
            }

            @Override
            public void onInterstitialClicked(MoPubInterstitial interstitial) {
                mAdListener.onAdClicked(MopubInterstitialAd.this);
            }
        });
    }

    @Override
    public void loadAd() {
        if (interstitialAd != null) {
            AmberAdLog.v(TAG + "loadAd");
            interstitialAd.load();
            // onAdRequest fires right after load() is started, not when MoPub acknowledges the
            // request.
            mAdListener.onAdRequest(this);
        }
    }

    @Override
    public void showAd() {
        if (interstitialAd != null) {
            AmberAdLog.v(TAG + "showAd");
            interstitialAd.show();
        }
    }

    @Override
    public void destroy() {
        if (interstitialAd!=null){
            interstitialAd.destroy();
        }
        // Replacing mAdListener after destroy() sends any MoPub callback still in flight to the
        // empty listener.
        mAdListener = EMPTY_LISTENER;
    }

    @Override
    public boolean isAdLoad() {
        return interstitialAd!=null&&interstitialAd.isReady();
    }

    @Override
    public int getPlatform() {
        return AdFactory.PLATFORM_MOPUB;
    }
}
