/*
 * Forwards the Application's activity lifecycle events to listeners, each tied to one Activity.
 * The single instance registers one callback set per Application the first time an Activity of
 * that Application is added, and it keeps a map from each listener to its Activity. Each event
 * looks up the listeners whose Activity is the same instance as the one reported and calls them in
 * the order they were added. A listener keeps receiving events until removeListener is called.
 */
package com.dorroto.sdk.amberadsdk.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Passes the lifecycle events of one Activity to the listeners added for it.
 */
public class AdActivityUtils {
    /**
     * Shared by every caller, so all listeners live in one map and each Application is registered
     * at most once.
     */
    private static final AdActivityUtils sInstance = new AdActivityUtils();

    /**
     * Keyed by listener, so adding the same listener again moves it to the new Activity instead of
     * adding a second entry. Insertion order sets the call order.
     */
    private final Map<AdActivityListener, Activity> listeners = new LinkedHashMap<>();
    /**
     * Remembers which Applications already carry the callbacks; registering twice would deliver
     * each event twice.
     */
    private final List<Application> registered = new ArrayList<>();

    public interface AdActivityListener {
        void onActivityCreated(Activity activity, Bundle savedInstanceState);

        void onActivityStarted(Activity activity);

        void onActivityResumed(Activity activity);

        void onActivityPaused(Activity activity);

        void onActivityStopped(Activity activity);

        void onActivitySaveInstanceState(Activity activity, Bundle outState);

        void onActivityDestroyed(Activity activity);
    }

    /**
     * Empty implementations, so a listener overrides only the events it needs.
     */
    public static class SimpleAdActivityListener implements AdActivityListener {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

    private AdActivityUtils() {
    }

    public static AdActivityUtils getInstance() {
        return sInstance;
    }

    public synchronized void addListener(Activity activity, AdActivityListener listener) {
        Application application = activity.getApplication();
        // With a null Application nothing is registered, yet the listener is still stored; it then
        // hears events only if that Application was registered before.
        if (application != null && !registered.contains(application)) {
            registered.add(application);
            application.registerActivityLifecycleCallbacks(new LifecycleCallbacks());
        }
        listeners.put(listener, activity);
    }

    public synchronized void removeListener(AdActivityListener listener) {
        listeners.remove(listener);
    }

    // A copy is walked, since listeners remove themselves while being called.
    private synchronized List<AdActivityListener> listenersOf(Activity activity) {
        List<AdActivityListener> result = new ArrayList<>();
        for (Map.Entry<AdActivityListener, Activity> entry : listeners.entrySet()) {
            // Compared by identity, so a recreated Activity, which is a new instance, does not
            // match the old entry.
            if (entry.getValue() == activity) {
                result.add(entry.getKey());
            }
        }
        return result;
    }

    private class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // Listeners run outside the lock, on the copy, so they may add or remove listeners
            // while being called.
            for (AdActivityListener listener : listenersOf(activity)) {
                listener.onActivityCreated(activity, savedInstanceState);
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            for (AdActivityListener listener : listenersOf(activity)) {
                listener.onActivityStarted(activity);
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            for (AdActivityListener listener : listenersOf(activity)) {
                listener.onActivityResumed(activity);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            for (AdActivityListener listener : listenersOf(activity)) {
                listener.onActivityPaused(activity);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            for (AdActivityListener listener : listenersOf(activity)) {
                listener.onActivityStopped(activity);
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            for (AdActivityListener listener : listenersOf(activity)) {
                listener.onActivitySaveInstanceState(activity, outState);
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            for (AdActivityListener listener : listenersOf(activity)) {
                listener.onActivityDestroyed(activity);
            }
        }
    }
}
