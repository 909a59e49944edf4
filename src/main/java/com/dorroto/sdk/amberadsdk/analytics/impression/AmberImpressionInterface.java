package com.dorroto.sdk.amberadsdk.analytics.impression;

import android.view.View;

/**
 * An ad view's impression rule for AmberImpressionTracker: how much of it must be seen, and for
 * how long, before recordImpression is called once.
 */
public interface AmberImpressionInterface {
    /**
     * The tracker calls this on the main thread, right after setImpressionRecorded.
     */
    void recordImpression(View view);

    boolean isImpressionRecorded();

    void setImpressionRecorded();

    int getImpressionMinPercentageViewed();

    int getImpressionMinTimeViewed();
}
