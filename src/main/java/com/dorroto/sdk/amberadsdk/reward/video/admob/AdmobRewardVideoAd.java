/*
 * Wraps the Google Mobile Ads rewarded video object for one placement and translates its callbacks
 * into AmberRewardVideoAdListener events. The constructor calls initAd, which fetches the rewarded
 * video object and attaches the listener, so the callbacks are in place before loadAd sends a
 * request. Load success and load failure share the hasCallback flag, so only whichever arrives
 * first is reported. Playback, close, click and reward events are forwarded each time they occur.
 */
package com.dorroto.sdk.amberadsdk.reward.video.admob;

import android.content.Context;
import android.os.Bundle;

import com.renrafen.lib.statistical.privacy.PrivacyManager;
import com.dorroto.sdk.amberadsdk.manager.AdFactory;
import com.dorroto.sdk.amberadsdk.reward.video.base.AmberRewardVideoAdImpl;
import com.dorroto.sdk.amberadsdk.utils.AmberAdLog;
import com.dorroto.sdk.amberadsdk.video.base.AmberRewardVideoAdListener;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.lang.ref.WeakReference;

public class AdmobRewardVideoAd extends AmberRewardVideoAdImpl {

    private final String TAG = AdmobRewardVideoAd.class.getSimpleName() + ":";

    private RewardedVideoAd mRewardedVideoAd;

    public AdmobRewardVideoAd(int step, Context context, String amberAppId, String amberAdUnitId,
                              String sdkAppId,
                              String sdkPlacementId,
                              AmberRewardVideoAdListener adListener,
                              WeakReference<Context> activityContext) {
        super(step, context, amberAppId, amberAdUnitId,
                sdkAppId, sdkPlacementId, adListener, activityContext);

        initAd();
    }

    @Override
    protected void loadAd() {
        AmberAdLog.v(TAG + " loadAd");
        startRequestTime = System.currentTimeMillis();

        AdRequest.Builder adBuilder = new AdRequest.Builder();
        // When the user has refused data collection, the request carries an AdMob extras bundle
        // with npa set to 1, which asks for non-personalized ads; otherwise a plain request is
        // built.
        boolean isUserRefused = PrivacyManager.getInstance().isUserRefusedAuthorizeDataCollection(context);
        AdRequest adRequest;
        if(isUserRefused){
            Bundle bundle = new Bundle();
            bundle.putString("npa", "1");
            adRequest = adBuilder.addNetworkExtrasBundle(AdMobAdapter.class, bundle).build();
        }else {
            adRequest = adBuilder.build();
        }
        AmberAdLog.i(TAG + " placementId = " + mSdkPlacementId);
        mRewardedVideoAd.loadAd(mSdkPlacementId, adRequest);
        // This is reported once the library call returns; the outcome arrives later through the
        // callbacks set in initAd.
        mAdListener.onAdRequest(AdmobRewardVideoAd.this);
    }

    @Override
    public void showAd() {
        // If the video has not finished loading, nothing is shown and no callback is raised.
        if (mRewardedVideoAd.isLoaded()) {
            mRewardedVideoAd.show();
        }
    }

    @Override
    public void destroy() {
        mRewardedVideoAd.destroy();
    }

    @Override
    public boolean isAdLoad() {
        return mRewardedVideoAd.isLoaded();
    }

    @Override
    protected void initAd() {
        AmberAdLog.v(TAG + " initAd");
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
        mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                // Once hasCallback is set, any later load or failure callback is dropped.
                if (!hasCallback) {
                    hasCallback = true;
                    mAdListener.onAdLoaded(AdmobRewardVideoAd.this);
                }
            }

            // Opening is not forwarded; the start of playback is reported instead through
            // onRewardedVideoStarted.
            @Override
            public void onRewardedVideoAdOpened() {
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                if (!hasCallback) {
                    hasCallback = true;
                    // The numeric error code is sent as text both to the listener and to
                    // analytics, so code 3 becomes "3".
                    mAdListener.onError(String.valueOf(errorCode));
                    analyticsAdapter.sendAdError(String.valueOf(errorCode));
                }
            }

            @Override
            public void onRewardedVideoStarted() {
                mAdListener.onVideoStarted(AdmobRewardVideoAd.this);
            }

            @Override
            public void onRewardedVideoAdClosed() {
                mAdListener.onAdClose(AdmobRewardVideoAd.this);
            }

            // Leaving the app is the only signal in this listener that is counted as a click.
            @Override
            public void onRewardedVideoAdLeftApplication() {
                mAdListener.onAdClicked(AdmobRewardVideoAd.this);
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                mAdListener.onRewarded(AdmobRewardVideoAd.this);
            }

            @Override
            public void onRewardedVideoCompleted() {
                mAdListener.onVideoCompleted(AdmobRewardVideoAd.this);
            }
        });
    }

    @Override
    public int getPlatform() {
        return AdFactory.PLATFORM_ADMOB;
    }
}
