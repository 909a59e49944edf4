/*
 * Holds the native or banner ad that filled a multi-native slot and forwards view, platform code
 * and platform name to it. When both ads are set, the native ad always wins.
 */
package com.dorroto.sdk.amberadsdk.multinative.base;

import android.view.View;
import android.view.ViewGroup;

import com.dorroto.sdk.amberadsdk.banner.base.AmberBannerAd;
import com.dorroto.sdk.amberadsdk.manager.adapter.IAd;
import com.dorroto.sdk.amberadsdk.natived.base.AmberNativeAd;

/**
 * The ad of a multi-native slot: wraps the native or the banner ad that filled it and passes calls
 * on to it.
 */
public class AmberMultiNativeAd implements IAd {
    private AmberNativeAd amberNativeAd;
    private AmberBannerAd amberBannerAd;

    /**
     * Neither setter clears the other ad, so a slot can hold both, and then isNative and isBanner
     * both return true.
     */
    public void setAmberNativeAd(AmberNativeAd amberNativeAd) {
        this.amberNativeAd = amberNativeAd;
    }

    public void setAmberBannerAd(AmberBannerAd amberBannerAd) {
        this.amberBannerAd = amberBannerAd;
    }

    public AmberNativeAd getAmberNativeAd() {
        return amberNativeAd;
    }

    public AmberBannerAd getAmberBannerAd() {
        return amberBannerAd;
    }

    public boolean isEmpty() {
        return amberNativeAd == null && amberBannerAd == null;
    }

    public boolean isNative() {
        return amberNativeAd != null;
    }

    public boolean isBanner() {
        return amberBannerAd != null;
    }

    /**
     * Always false, since a slot holds only a native or a banner ad.
     */
    public boolean isInterstitial() {
        return false;
    }

    public boolean isCombine() {
        return false;
    }

    /**
     * With neither ad set, this gives a null view, and the two methods below give platform 0 and
     * an empty name.
     */
    @Override
    public View getAdView(ViewGroup containerView) {
        if (amberNativeAd != null) {
            return amberNativeAd.getAdView(containerView);
        }
        if (amberBannerAd != null) {
            return amberBannerAd.getAdView(containerView);
        }
        return null;
    }

    @Override
    public int getPlatform() {
        if (amberNativeAd != null) {
            return amberNativeAd.getPlatform();
        }
        if (amberBannerAd != null) {
            return amberBannerAd.getPlatform();
        }
        return 0;
    }

    @Override
    public String getPlatformName() {
        if (amberNativeAd != null) {
            return amberNativeAd.getPlatformName();
        }
        if (amberBannerAd != null) {
            return amberBannerAd.getPlatformName();
        }
        return "";
    }
}
