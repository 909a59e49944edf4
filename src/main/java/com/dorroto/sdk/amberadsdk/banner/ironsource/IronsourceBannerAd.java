/*
 * Wraps an IronSource banner layout for the shared banner base class. IronSource needs an
 * Activity, so the constructor keeps one only when the weak context holds an Activity. initAd then
 * either reports an error at once, or sets up IronSource, creates the layout and attaches a
 * listener. loadAd asks IronSource to load into that layout. The load and failure callbacks share
 * the hasCallback flag, so only the first reaches the listener, while clicks are passed on every
 * time.
 */
package com.dorroto.sdk.amberadsdk.banner.ironsource;

import android.app.Activity;
import android.content.Context;

import com.dorroto.sdk.amberadsdk.banner.base.AmberBannerAdImpl;
import com.dorroto.sdk.amberadsdk.banner.base.AmberBannerAdListener;
import com.dorroto.sdk.amberadsdk.manager.AdFactory;
import com.dorroto.sdk.amberadsdk.utils.AmberAdLog;
import com.dorroto.sdk.amberadsdk.utils.IronSourceUtils;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerListener;

import java.lang.ref.WeakReference;

public class IronsourceBannerAd extends AmberBannerAdImpl {

    private final String TAG = IronsourceBannerAd.class.getSimpleName();

    private IronSourceBannerLayout adView;

    /**
     * A strong reference taken from the weak context; it stays null when that context is not an
     * Activity or has already been cleared.
     */
    private Activity activityContext;

    protected IronsourceBannerAd(int step, Context context, String amberAppId, String amberAdUid,
            String sdkAppId,
            String sdkPlacementId, AmberBannerAdListener adListener, int loadMethod,
            int bannerSize,
            WeakReference<Context> activityContext) {
        super(step, context, amberAppId, amberAdUid, sdkAppId, sdkPlacementId, adListener,
                loadMethod, bannerSize, activityContext);
        // If get() returns null, instanceof is false, so a cleared reference is handled the same
        // way as a non-Activity context.
        if (activityContext.get() instanceof Activity) {
            this.activityContext = (Activity) activityContext.get();
        }
        initAd();
    }

    @Override
    protected void loadAd() {
        AmberAdLog.v(TAG + " loadAd");
        // adView stays null when initAd gave up for lack of an Activity; that error has already
        // been reported, so loading just does nothing.
        if (adView == null) {
            return;
        }
        startRequestTime = System.currentTimeMillis();
        IronSource.loadBanner(adView);
        mAdListener.onAdRequest(this);
    }

    @Override
    public void destroy() {
        if (adView != null) {
            adView.destroyDrawingCache();
        }
    }

    @Override
    protected void initAd() {
        AmberAdLog.v(TAG + " initAd");
        // Without an Activity no banner is created: the error is sent once, guarded by
        // hasCallback, and adView is left null.
        if (activityContext == null) {
            if (!hasCallback) {
                hasCallback = true;
                mAdListener.onError("not binding in activity");
            }

            return;
        }
        // IronSource is set up through the shared helper, with this placement id, before
        // createBanner is called.
        IronSourceUtils.getInstance().initIronSource(activityContext, mSdkPlacementId);

        if (adView != null) {
            adView.destroyDrawingCache();
            adView = null;
        }
        // 1001 is the standard banner; every other size uses the rectangle
        ISBannerSize adSize = bannerSize == 1001 ? ISBannerSize.BANNER : ISBannerSize.RECTANGLE;
        // The layout is created from the Activity, not from mContext.
        adView = IronSource.createBanner(activityContext, adSize);
        AmberAdLog.i(TAG + " placementId = " + mSdkPlacementId);

        adView.setBannerListener(new BannerListener() {

            @Override
            public void onBannerAdClicked() {
                // Clicks are not guarded by hasCallback and are forwarded on every call.
                mAdListener.onAdClicked(IronsourceBannerAd.this);
            }

            @Override
            public void onBannerAdScreenPresented() {

            }

            @Override
            public void onBannerAdScreenDismissed() {

            }

            @Override
            public void onBannerAdLoadFailed(IronSourceError error) {
                // The first of failure or load sets hasCallback; after that, both callbacks are
                // ignored.
                if (!hasCallback) {
                    hasCallback = true;
                    mAdListener.onError(error.toString());
                    analyticsAdapter.sendAdError(error.toString());
                }
            }

            @Override
            public void onBannerAdLoaded() {
                if (!hasCallback) {
                    hasCallback = true;
                    // The layout is handed to the base class before the listener hears of the
                    // load.
                    setAdView(adView);
                    mAdListener.onAdLoaded(IronsourceBannerAd.this);
                }
            }

            @Override
            public void onBannerAdLeftApplication() {

            }
        });
    }

    @Override
    public int getPlatform() {
        return AdFactory.PLATFORM_IRONSOURCE;
    }

}
