/*
 * Immutable holder for a house ad's title, description and call-to-action text, all set once in
 * the constructor.
 */
package com.dorroto.sdk.amberadsdk.data;

/**
 * The texts of a house ad.
 */
public class FlowMsg {
    private final String title;
    private final String desc;
    private final String callToAction;

    public FlowMsg(String title, String desc, String callToAction) {
        this.title = title;
        this.desc = desc;
        this.callToAction = callToAction;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getCallToAction() {
        return callToAction;
    }
}
