package com.dorroto.sdk.amberadsdk.config;

/**
 * Holds the ad configuration; the per-network ids here are the fallbacks used when a controller is
 * given none.
 */
public class AdConfigManager {
    private static final AdConfigManager sInstance = new AdConfigManager();

    private String appMonetAppId;
    private String ironsourceAppId;
    private String moPubPlacementId;
    private String pubNativeAppId;

    private AdConfigManager() {
    }

    public static AdConfigManager getInstance() {
        return sInstance;
    }

    public String getAppMonetAppId() {
        return appMonetAppId;
    }

    public String getIronsourceAppId() {
        return ironsourceAppId;
    }

    public String getMoPubPlacementId() {
        return moPubPlacementId;
    }

    public String getPubNativeAppId() {
        return pubNativeAppId;
    }
}
