package com.dorroto.sdk.amberadsdk;

/**
 * Process-wide settings of the ad SDK.
 */
public class AmberAdSdk {
    /**
     * Created once when the class loads, so getInstance needs no locking and never returns null.
     */
    private static final AmberAdSdk sInstance = new AmberAdSdk();

    // Corner of the AdChoices icon on AdMob native ads: 1 is the top right corner.
    private final int adChoicesPlacement = 1;

    private AmberAdSdk() {
    }

    public static AmberAdSdk getInstance() {
        return sInstance;
    }

    public int getAdChoicesPlacement() {
        return adChoicesPlacement;
    }
}
