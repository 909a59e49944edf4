package com.dorroto.sdk.amberadsdk.video.base;

/**
 * Events of a rewarded video ad, from its request to the reward and its close.
 */
public abstract class AmberRewardVideoAdListener {

    /**
     * The listener gets the ad itself on every event except onError.
     */
    public abstract void onAdRequest(AmberRewardVideoAd ad);

    public abstract void onAdLoaded(AmberRewardVideoAd ad);

    /**
     * Carries only a message, so the ad that failed cannot be told apart from here.
     */
    public abstract void onError(String errorMessage);

    public abstract void onAdClose(AmberRewardVideoAd ad);

    public abstract void onAdClicked(AmberRewardVideoAd ad);

    public abstract void onVideoStarted(AmberRewardVideoAd ad);

    public abstract void onVideoCompleted(AmberRewardVideoAd ad);

    public abstract void onRewarded(AmberRewardVideoAd ad);
}
