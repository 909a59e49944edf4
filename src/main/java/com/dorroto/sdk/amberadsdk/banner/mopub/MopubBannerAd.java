/*
 * Wraps a MoPubView as a banner result for the shared banner base class. When the weak context
 * holds an Activity, the constructor registers a hook for that Activity's destruction, then builds
 * the view in initAd with auto-refresh off. A viewability tracker later switches auto-refresh on
 * and off as the view is seen or hidden. loadAd requests an ad, and the load and failure callbacks
 * share the hasCallback flag, so only the first reaches the listener, while clicks pass on each
 * time. The view is destroyed either by destroy or when the Activity goes away.
 */
package com.dorroto.sdk.amberadsdk.banner.mopub;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.dorroto.sdk.amberadsdk.analytics.impression.AmberViewableTracker;
import com.dorroto.sdk.amberadsdk.banner.base.AmberBannerAdImpl;
import com.dorroto.sdk.amberadsdk.banner.base.AmberBannerAdListener;
import com.dorroto.sdk.amberadsdk.manager.AdFactory;
import com.dorroto.sdk.amberadsdk.utils.AdActivityUtils;
import com.dorroto.sdk.amberadsdk.utils.AmberAdLog;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

import java.lang.ref.WeakReference;

public class MopubBannerAd extends AmberBannerAdImpl {

    private final String TAG = "MoPubBannerAd::";

    private MoPubView adView;

    protected MopubBannerAd(int step, Context context, String amberAppId, String amberAdUid,
            String sdkAppId, String sdkPlacementId, AmberBannerAdListener adListener,
            int loadMethod, int bannerSize, WeakReference<Context> activityContext) {
        super(step, context, amberAppId, amberAdUid, sdkAppId, sdkPlacementId, adListener, loadMethod,
                bannerSize, activityContext);
        // Only an Activity context gets the destroy hook; otherwise the view lives until destroy
        // is called.
        if (activityContext.get() instanceof Activity) {
            Activity activity = (Activity) activityContext.get();
            if (activity != null) {
                AdActivityUtils.getInstance().addListener(activity,
                        new AdActivityUtils.SimpleAdActivityListener() {
                            @Override
                            public void onActivityDestroyed(Activity activity) {
                                if (adView != null) {
                                    adView.destroy();
                                }
                                AdActivityUtils.getInstance().removeListener(this);
                            }
                        });
            }
        }
        // initAd runs after the hook is registered, and adView is null until then, which is why
        // the hook checks it for null.
        initAd();
    }

    @Override
    protected void loadAd() {
        startRequestTime = System.currentTimeMillis();
        AmberAdLog.v(TAG + " loadAd");
        // Depends on initAd having set adView in the constructor.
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
        // A previous view is destroyed first, so repeated initAd calls keep only one live view.
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        adView = new MoPubView(mContext);
        adView.setAdUnitId(mSdkPlacementId);
        // Refresh starts off, and only the viewability callback below turns it on.
        adView.setAutorefreshEnabled(false);
        AmberAdLog.v(TAG + " placementId = " + mSdkPlacementId);
        // Must come after adView is assigned, because the tracker is given the view and the
        // callback compares against the field.
        setViewableListener();
        adView.setBannerAdListener(new MoPubView.BannerAdListener() {
            @Override
            public void onBannerLoaded(MoPubView banner) {
                AmberAdLog.v(TAG + " MoPub onBannerLoaded");
                // The first of load or failure sets hasCallback; any later one is only logged.
                if (!hasCallback) {
                    hasCallback = true;
                    setAdView(adView);
                    mAdListener.onAdLoaded(MopubBannerAd.this);
                }
            }

            @Override
            public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
                AmberAdLog.v(TAG + " MoPub onBannerFailed " + errorCode.toString());
                if (!hasCallback) {
                    hasCallback = true;
                    mAdListener.onError(errorCode.toString());
                    analyticsAdapter.sendAdError(errorCode.toString());
                }
            }

            @Override
            public void onBannerClicked(MoPubView banner) {
                // Clicks are not guarded by hasCallback and reach the listener each time.
                mAdListener.onAdClicked(MopubBannerAd.this);
            }

            @Override
            public void onBannerExpanded(MoPubView banner) {
            }

            @Override
            public void onBannerCollapsed(MoPubView banner) {
            }
        });
    }

    private void setViewableListener() {
        // Auto refresh only while the banner is actually visible
        AmberViewableTracker.IAmberImpression iImpression = new AmberViewableTracker.IAmberImpression() {
            @Override
            public void onViewableChanged(View view, boolean isVisible) {
                // Only events for the current view change refresh, so a view replaced by a later
                // initAd is ignored.
                if (view == adView) {
                    adView.setAutorefreshEnabled(isVisible);
                    AmberAdLog.v("MoPubBannerAd:: onViewableChanged:" + isVisible);
                }
            }

            @Override
            public int getImpressionMinPercentageViewed() {
                return 1;
            }

            @Override
            public int getImpressionMinTimeViewed() {
                return 1000;
            }
        };
        // A new tracker is made on each call, and only this local variable holds it here.
        AmberViewableTracker impressionTracker = new AmberViewableTracker(mContext);
        impressionTracker.addView(adView, iImpression);
    }

    @Override
    public int getPlatform() {
        return AdFactory.PLATFORM_MOPUB;
    }
}
