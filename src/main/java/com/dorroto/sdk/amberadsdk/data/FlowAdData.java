package com.dorroto.sdk.amberadsdk.data;

/**
 * A house ("flow") ad held in the ad config: its images, the link it opens, and its texts as JSON
 * (title, desc, cta), read by FlowAdUtils.parseFlowMsgFromFlowAdData.
 */
public class FlowAdData {
    private final String iconImg;
    private final String mainImg;
    private final String jumpLink;
    private final String msg;

    public FlowAdData(String iconImg, String mainImg, String jumpLink, String msg) {
        this.iconImg = iconImg;
        this.mainImg = mainImg;
        this.jumpLink = jumpLink;
        this.msg = msg;
    }

    public String getIconImg() {
        return iconImg;
    }

    public String getMainImg() {
        return mainImg;
    }

    public String getJumpLink() {
        return jumpLink;
    }

    /**
     * JSON text of the config's msg object, or null when the flow entry has none.
     */
    public String getMsg() {
        return msg;
    }
}
