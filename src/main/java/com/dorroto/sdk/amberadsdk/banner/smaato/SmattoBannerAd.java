/*
 * Wraps a Smaato BannerView as an AmberBannerAdImpl. The constructor saves the hosting Activity if
 * there is one and runs initAd. initAd attaches a receive listener, parses the ids into the ad
 * settings, picks the dimension and registers a destroy hook on the activity. The hasCallback flag
 * is shared by the listener, the parse-error path and loadAd. So at most one load result or error
 * is reported, and a parse failure stops any request from being made.
 */
package com.dorroto.sdk.amberadsdk.banner.smaato;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.dorroto.sdk.amberadsdk.banner.base.AmberBannerAdImpl;
import com.dorroto.sdk.amberadsdk.banner.base.AmberBannerAdListener;
import com.dorroto.sdk.amberadsdk.manager.AdFactory;
import com.dorroto.sdk.amberadsdk.utils.AdActivityUtils;
import com.smaato.soma.AdDimension;
import com.smaato.soma.AdDownloaderInterface;
import com.smaato.soma.AdListenerInterface;
import com.smaato.soma.BannerView;
import com.smaato.soma.ReceivedBannerInterface;
import com.smaato.soma.bannerutilities.constant.BannerStatus;

import java.lang.ref.WeakReference;

public class SmattoBannerAd extends AmberBannerAdImpl {

    /**
     * Built in initAd and passed to setAdView only when a received banner has no ERROR status.
     */
    private BannerView mBannerView;
    private Activity activity;

    protected SmattoBannerAd(int step, Context context, String amberAppId, String amberAdUnitId, String sdkAppId, String sdkPlacementId, AmberBannerAdListener adListener, int loadMethod, int bannerSize,
                             WeakReference<Context> activityContext) {
        super(step, context, amberAppId, amberAdUnitId, sdkAppId, sdkPlacementId, adListener, loadMethod, bannerSize, activityContext);
        if(activityContext.get() instanceof Activity){
            activity=(Activity)activityContext.get();
        }
        initAd();
    }

    @Override
    protected void initAd() {
        mBannerView = new BannerView(mContext);
        // Smaato reports both success and failure through this one callback; the banner status
        // decides which path runs.
        mBannerView.addAdListener(new AdListenerInterface() {
            @Override
            public void onReceiveAd(AdDownloaderInterface adDownloaderInterface, ReceivedBannerInterface receivedBannerInterface) {
                if (!hasCallback) {
                    hasCallback = true;
                    if (receivedBannerInterface.getStatus() != BannerStatus.ERROR) {
                        setAdView(mBannerView);
                        mAdListener.onAdLoaded(SmattoBannerAd.this);
                    } else {
                        // The SDK error code is passed on as its decimal string.
                        mAdListener.onError(String.valueOf(receivedBannerInterface.getErrorCode()));
                    }
                }
            }
        });
        // Both ids must parse as long values; a non-numeric or empty id reports one error, and
        // neither auto reload nor loadAd then requests anything.
        try {
            // Example: "12345" parses to 12345L, while "" or "abc" throws NumberFormatException,
            // which is caught below.
            mBannerView.getAdSettings().setPublisherId(Long.parseLong(mSdkAppId));
            mBannerView.getAdSettings().setAdspaceId(Long.parseLong(mSdkPlacementId));
        } catch (Exception e) {
            if (!hasCallback) {
                hasCallback = true;
                mAdListener.onError("smatto Long parse error");
            }
        }
        mBannerView.setAutoReloadEnabled(!hasCallback);
        mBannerView.setLocationUpdateEnabled(true);
        // 1001 is the standard banner size, 1003 the medium rectangle
        if (bannerSize == 1001) {
            mBannerView.getAdSettings().setAdDimension(AdDimension.DEFAULT);
        } else if (bannerSize == 1003) {
            // Any other bannerSize sets no dimension and leaves whatever the BannerView starts
            // with.
            mBannerView.getAdSettings().setAdDimension(AdDimension.MEDIUMRECTANGLE);
        }
        if(activity!=null){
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
                    // The listener unregisters from inside its own callback, so the hook does not
                    // fire again for this ad.
                    AdActivityUtils.getInstance().removeListener(this);
                }
            });

        }
    }

    @Override
    protected void loadAd() {
        // An id parse error has already ended this load, so nothing is requested.
        if (hasCallback) {
            return;
        }
        if (mBannerView != null) {
            // Loading is asynchronous; the outcome arrives later in onReceiveAd.
            mBannerView.asyncLoadNewBanner();
        }
        // Reached only when no parse error occurred, because the early return skips it.
        mAdListener.onAdRequest(this);
    }

    @Override
    public void destroy() {
        if (mBannerView != null) {
            mBannerView.destroy();
        }
    }

    @Override
    public int getPlatform() {
        return AdFactory.PLATFORM_SMAATO;
    }
}
