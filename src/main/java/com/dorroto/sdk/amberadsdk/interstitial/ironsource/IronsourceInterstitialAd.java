/*
 * Wraps the IronSource mediation SDK's interstitial behind the AmberInterstitialAdImpl contract.
 * The constructor takes an Activity from the weak context and calls initAd, which initialises the
 * SDK through the shared IronSourceUtils instance. It also registers an adapter listener that
 * forwards each event to mAdListener with this wrapper in place of the incoming ad. loadAd then
 * either reports an already ready interstitial at once or asks IronSource to load one. The
 * inherited hasCallback flag lets at most one of onAdLoaded or onError reach the caller per
 * instance.
 */
package com.dorroto.sdk.amberadsdk.interstitial.ironsource;

import android.app.Activity;
import android.content.Context;

import com.dorroto.sdk.amberadsdk.interstitial.base.AmberInterstitialAd;
import com.dorroto.sdk.amberadsdk.interstitial.base.AmberInterstitialAdImpl;
import com.dorroto.sdk.amberadsdk.interstitial.base.AmberInterstitialAdListener;
import com.dorroto.sdk.amberadsdk.manager.AdFactory;
import com.dorroto.sdk.amberadsdk.utils.AmberAdLog;
import com.dorroto.sdk.amberadsdk.utils.IronSourceUtils;
import com.ironsource.mediationsdk.IronSource;

import java.lang.ref.WeakReference;

public class IronsourceInterstitialAd extends AmberInterstitialAdImpl {
    private Activity activity;
    private static final String TAG = "IronsourceInterstitialAd：";
    /**
     * Set to this only once initAd gets past the activity check, so loadAd uses it as a marker
     * that initialisation succeeded.
     */
    private IronsourceInterstitialAd interstitialAd;
    private AmberInterstitialAdListener amberInterstitialAdListener;

    public IronsourceInterstitialAd(int step, Context context, String amberAppId,
                                   String amberAdUnitId, String sdkAppId, String sdkPlacementId,
                                   AmberInterstitialAdListener amberInterstitialAdListener, int requestType, WeakReference<Context> activityContext) {
        super(step, context, amberAppId, amberAdUnitId, sdkAppId, sdkPlacementId, amberInterstitialAdListener, requestType, activityContext);

        // A cleared reference or a context that is not an Activity leaves activity null, which
        // initAd turns into an error.
        if (activityContext.get() instanceof Activity) {
            activity = (Activity) activityContext.get();
        }
        initAd();
    }

    @Override
    protected void initAd() {
        AmberAdLog.v(TAG + "initAd");
        if (activity == null) {
            if (!hasCallback) {
                hasCallback = true;
                mAdListener.onError("activity is null");
                analyticsAdapter.sendAdError("activity is null");
            }
            return;
        }

        // init ironsource sdk
        IronSourceUtils.getInstance().initIronSource(activity, mSdkPlacementId);

        interstitialAd = this;

        AmberAdLog.i(TAG + "placementId = " + mSdkPlacementId);

        // Kept in a field so the same listener instance can later be removed from IronSourceUtils
        // on error, close or destroy.
        amberInterstitialAdListener = new AmberInterstitialAdListener() {

            @Override
            public void onAdRequest(AmberInterstitialAd amberInterstitialAd) {
                mAdListener.onAdRequest(IronsourceInterstitialAd.this);
            }

            @Override
            public void onAdLoaded(AmberInterstitialAd amberInterstitialAd) {
                if (!hasCallback) {
                    hasCallback = true;
                    mAdListener.onAdLoaded(IronsourceInterstitialAd.this);
                }
            }

            @Override
            public void onError(String errorMsg) {
                if (!hasCallback) {
                    hasCallback = true;
                    mAdListener.onError(errorMsg);
                    analyticsAdapter.sendAdError(errorMsg);
                }
                // Unregisters even when the error itself was suppressed by hasCallback, so a
                // failed ad stops receiving further SDK events.
                IronSourceUtils.getInstance().removeInterstitialListener(amberInterstitialAdListener);
            }

            @Override
            public void onLoggingImpression(AmberInterstitialAd amberInterstitialAd) {
                mAdListener.onLoggingImpression(IronsourceInterstitialAd.this);
            }

            @Override
            public void onAdClose(AmberInterstitialAd amberInterstitialAd) {
                mAdListener.onAdClose(IronsourceInterstitialAd.this);
                IronSourceUtils.getInstance().removeInterstitialListener(amberInterstitialAdListener);
            }

            @Override
            public void onAdClicked(AmberInterstitialAd amberInterstitialAd) {
                mAdListener.onAdClicked(IronsourceInterstitialAd.this);
            }
        };
        IronSourceUtils.getInstance().addInterstitialListener(amberInterstitialAdListener);
    }

    @Override
    public void loadAd() {
        // The readiness call takes no placement, so an interstitial that is already loaded
        // satisfies this request without starting a new load.
        if (IronSource.isInterstitialReady()) {
            if (!hasCallback) {
                hasCallback = true;
                mAdListener.onAdLoaded(this);
            }
            return;
        }


        // Null when initAd stopped on a missing activity; that error was already reported, so no
        // load is requested.
        if (interstitialAd != null) {
            AmberAdLog.v(TAG + "loadAd");
            IronSource.loadInterstitial();
            mAdListener.onAdRequest(this);
        }
    }

    @Override
    public void showAd() {
        // When nothing is ready, showing is skipped without any callback.
        if (IronSource.isInterstitialReady()) {
            AmberAdLog.v(TAG + "showAd");
            IronSource.showInterstitial();
        }
    }

    @Override
    public void destroy() {
        // Swapping in the empty listener first means events arriving before unregistration are
        // dropped.
        mAdListener = EMPTY_LISTENER;
        IronSourceUtils.getInstance().removeInterstitialListener(amberInterstitialAdListener);
    }

    @Override
    public boolean isAdLoad() {
        return IronSource.isInterstitialReady();
    }

    @Override
    public int getPlatform() {
        return AdFactory.PLATFORM_IRONSOURCE;
    }
}
