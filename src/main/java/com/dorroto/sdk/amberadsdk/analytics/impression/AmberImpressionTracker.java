/*
 * Decides when ad views count as seen. addView registers a view with its impression rule, and a
 * single delayed task on the main looper re-checks all registered views every
 * CHECK_INTERVAL_MILLIS while any remain. For each view, visibleSince records the uptime at which
 * it first passed the percentage test, and losing visibility resets it. Once the view has stayed
 * visible for the rule's minimum time, the rule is marked recorded and recordImpression is called.
 * Both maps hold their views weakly, so a view that is garbage collected drops out without
 * removeView.
 */
package com.dorroto.sdk.amberadsdk.analytics.impression;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Checks the added views on the main thread every 250 ms; once a view has been at least the given
 * percentage visible for the given time, its impression is recorded once and tracking stops.
 */
public class AmberImpressionTracker {
    /**
     * Package-visible so that AmberViewableTracker polls at the same rate.
     */
    static final long CHECK_INTERVAL_MILLIS = 250;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<View, AmberImpressionInterface> trackedViews = new WeakHashMap<>();
    private final Map<View, Long> visibleSince = new WeakHashMap<>();
    /**
     * Keeps checkRunnable from being posted twice; it is true from the post until the runnable
     * starts.
     */
    private boolean scheduled = false;

    private final Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            // Cleared before the check so that the schedule() call at the end of checkViews can
            // post the next round.
            scheduled = false;
            checkViews();
        }
    };

    public AmberImpressionTracker(Context context) {
    }

    public void addView(View view, AmberImpressionInterface impressionInterface) {
        if (view == null || impressionInterface == null || impressionInterface.isImpressionRecorded()) {
            return;
        }
        trackedViews.put(view, impressionInterface);
        // Re-adding a view restarts its visible time from the next check.
        visibleSince.remove(view);
        schedule();
    }

    public void removeView(View view) {
        trackedViews.remove(view);
        visibleSince.remove(view);
    }

    private void schedule() {
        if (!scheduled && !trackedViews.isEmpty()) {
            scheduled = true;
            handler.postDelayed(checkRunnable, CHECK_INTERVAL_MILLIS);
        }
    }

    private void checkViews() {
        long now = SystemClock.uptimeMillis();
        // Iterates over a copy because removeView changes trackedViews during the loop.
        for (View view : new ArrayList<>(trackedViews.keySet())) {
            AmberImpressionInterface impressionInterface = trackedViews.get(view);
            // The entry can be gone by the time of the lookup, for example when the weakly held
            // view was collected.
            if (impressionInterface == null) {
                continue;
            }
            if (impressionInterface.isImpressionRecorded()) {
                removeView(view);
                continue;
            }
            if (!isVisible(view, impressionInterface.getImpressionMinPercentageViewed())) {
                visibleSince.remove(view);
                continue;
            }
            Long since = visibleSince.get(view);
            // The first visible check only starts the timer. With the 250 ms interval and a 1000
            // ms minimum, the impression fires at the fifth consecutive visible check at the
            // earliest (0, 250, 500, 750, 1000).
            if (since == null) {
                visibleSince.put(view, now);
            } else if (now - since >= impressionInterface.getImpressionMinTimeViewed()) {
                // The view is removed and marked before recordImpression runs, so addView ignores
                // a re-add made from inside the callback.
                removeView(view);
                impressionInterface.setImpressionRecorded();
                impressionInterface.recordImpression(view);
            }
        }
        // Reposts only while views remain; a later addView restarts polling.
        schedule();
    }

    /**
     * True when the view is shown on screen with at least minPercentageViewed percent of its area.
     */
    static boolean isVisible(View view, int minPercentageViewed) {
        // Example: a 200x100 view with 150x100 visible gives 15000*100 >= 50*20000 at 50 percent
        // and passes, but fails at 80 percent. Long products keep large views from overflowing
        // int.
        if (view == null || !view.isShown() || view.getParent() == null) {
            return false;
        }
        Rect rect = new Rect();
        if (!view.getGlobalVisibleRect(rect)) {
            return false;
        }
        long totalArea = (long) view.getWidth() * view.getHeight();
        long visibleArea = (long) rect.width() * rect.height();
        // totalArea > 0 excludes zero-size views, which would otherwise pass as 0 >= 0.
        return totalArea > 0 && visibleArea * 100 >= minPercentageViewed * totalArea;
    }
}
