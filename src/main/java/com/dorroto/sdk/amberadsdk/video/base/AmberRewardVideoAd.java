package com.dorroto.sdk.amberadsdk.video.base;

/**
 * A rewarded video ad: loaded first, then shown full screen by its owner.
 */
public abstract class AmberRewardVideoAd {

    public abstract void showAd();

    public abstract boolean isAdLoad();

    public abstract void destroy();

    /**
     * Called from the AmberRewardVideoAdImpl constructor, before the subclass's fields are set.
     */
    public abstract int getPlatform();

    protected abstract void loadAd();

    protected abstract void initAd();
}
