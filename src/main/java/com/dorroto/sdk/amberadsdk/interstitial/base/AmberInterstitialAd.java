package com.dorroto.sdk.amberadsdk.interstitial.base;

/**
 * An interstitial ad: loaded first, then shown full screen by its owner.
 */
public abstract class AmberInterstitialAd {

    public abstract void showAd();

    public abstract boolean isAdLoad();

    public abstract void destroy();

    /**
     * A platform code from AdFactory, named by AmberAdSdkImpl.getPlatformName.
     */
    public abstract int getPlatform();

    protected abstract void loadAd();

    protected abstract void initAd();
}
