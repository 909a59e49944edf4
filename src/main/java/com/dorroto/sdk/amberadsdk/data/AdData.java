package com.dorroto.sdk.amberadsdk.data;

/**
 * One ad source of a unit, as the ad config lists it: the network (platform code), the ad kind
 * (style 2 is a banner), the ids the network is asked with, and the house ad data of a flow source.
 */
public class AdData {
    private final int platform;
    private final int adStyle;
    private final String amberAppId;
    private final String sdkAppId;
    private final String sdkPlacementId;
    private final FlowAdData flowAdData;

    public AdData(int platform, int adStyle, String amberAppId, String sdkAppId, String sdkPlacementId,
                  FlowAdData flowAdData) {
        this.platform = platform;
        this.adStyle = adStyle;
        this.amberAppId = amberAppId;
        this.sdkAppId = sdkAppId;
        this.sdkPlacementId = sdkPlacementId;
        this.flowAdData = flowAdData;
    }

    public int getPlatform() {
        return platform;
    }

    public int getAdStyle() {
        return adStyle;
    }

    /**
     * The config file's app_id, the same for every source read in one load.
     */
    public String getAmberAppId() {
        return amberAppId;
    }

    public String getSdkAppId() {
        return sdkAppId;
    }

    public String getSdkPlacementId() {
        return sdkPlacementId;
    }

    /**
     * Null unless the source has a "flow" object in the config.
     */
    public FlowAdData getFlowAdData() {
        return flowAdData;
    }
}
