package com.dorroto.sdk.amberadsdk.banner.base;

import android.view.View;
import android.view.ViewGroup;

import com.dorroto.sdk.amberadsdk.AmberAdSdkImpl;
import com.dorroto.sdk.amberadsdk.manager.adapter.IAd;

/**
 * A banner ad: a network's view, loaded once and destroyed by its owner.
 */
public abstract class AmberBannerAd implements IAd {
    /**
     * When the request was sent, in milliseconds.
     */
    protected long startRequestTime;

    @Override
    public abstract View getAdView(ViewGroup container);

    public abstract void destroy();

    @Override
    public abstract int getPlatform();

    /**
     * Taken from getPlatform, so subclasses only supply the code. A code that is not listed shows
     * as "unknown" in logs and events.
     */
    @Override
    public String getPlatformName() {
        return AmberAdSdkImpl.getPlatformName(getPlatform());
    }

    protected abstract void loadAd();

    protected abstract void initAd();
}
