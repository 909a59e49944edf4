/*
 * Reports viewability transitions of views instead of a single impression. addView registers a
 * view with its callback, and checks run on the main looper at the same interval as
 * AmberImpressionTracker, reusing its isVisible test. Per view, visibleSince holds when the view
 * last became visible and viewable holds the last state reported, so onViewableChanged fires once
 * per change rather than on every check. A view leaves tracking only when its weakly held key is
 * collected, and polling continues while any view is tracked.
 */
package com.dorroto.sdk.amberadsdk.analytics.impression;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Reports when an added view becomes viewable (at least the given percentage visible for the given
 * time) and when it stops being viewable; views are checked on the main thread while they live.
 */
public class AmberViewableTracker {

    public interface IAmberImpression {
        void onViewableChanged(View view, boolean isVisible);

        int getImpressionMinPercentageViewed();

        int getImpressionMinTimeViewed();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<View, IAmberImpression> trackedViews = new WeakHashMap<>();
    private final Map<View, Long> visibleSince = new WeakHashMap<>();
    /**
     * Absent or false means not viewable; only changes between the two trigger callbacks.
     */
    private final Map<View, Boolean> viewable = new WeakHashMap<>();
    private boolean scheduled = false;

    private final Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            scheduled = false;
            checkViews();
        }
    };

    public AmberViewableTracker(Context context) {
    }

    public void addView(View view, IAmberImpression impression) {
        if (view == null || impression == null) {
            return;
        }
        trackedViews.put(view, impression);
        visibleSince.remove(view);
        // Re-adding resets the state, so a view added while it was viewable gets a fresh true
        // report after the minimum time, with no false report first.
        viewable.remove(view);
        schedule();
    }

    private void schedule() {
        if (!scheduled && !trackedViews.isEmpty()) {
            scheduled = true;
            handler.postDelayed(checkRunnable, AmberImpressionTracker.CHECK_INTERVAL_MILLIS);
        }
    }

    private void checkViews() {
        long now = SystemClock.uptimeMillis();
        for (View view : new ArrayList<>(trackedViews.keySet())) {
            IAmberImpression impression = trackedViews.get(view);
            if (impression == null) {
                continue;
            }
            boolean wasViewable = Boolean.TRUE.equals(viewable.get(view));
            if (!AmberImpressionTracker.isVisible(view, impression.getImpressionMinPercentageViewed())) {
                visibleSince.remove(view);
                // Dropping below the percentage reports false only if true was reported before;
                // otherwise it just resets the timer.
                if (wasViewable) {
                    viewable.put(view, false);
                    impression.onViewableChanged(view, false);
                }
                continue;
            }
            Long since = visibleSince.get(view);
            if (since == null) {
                visibleSince.put(view, now);
            } else if (!wasViewable && now - since >= impression.getImpressionMinTimeViewed()) {
                viewable.put(view, true);
                impression.onViewableChanged(view, true);
            }
        }
        // Reposts only while views remain tracked.
        schedule();
    }
}
