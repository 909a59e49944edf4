/*
 * Fans each event out to every registered sink in the order the sinks were first registered.
 * register keys sinks by getType(), so a later sink of the same type replaces the earlier one and
 * takes over its place in the LinkedHashMap order. The singleton and the map are guarded by the
 * same class and instance locks.
 */
package com.renrafen.lib.statistical;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Hands every event to each registered sink; one sink per type.
 */
public class StatisticalManager {
    private static StatisticalManager sInstance;

    private final Map<Integer, AbsEventAble> mEventAbles = new LinkedHashMap<>();

    private StatisticalManager() {
    }

    public static synchronized StatisticalManager getInstance() {
        if (sInstance == null) {
            sInstance = new StatisticalManager();
        }
        return sInstance;
    }

    public synchronized void register(AbsEventAble eventAble) {
        // A type that is already present keeps its original position; only the value is swapped.
        mEventAbles.put(eventAble.getType(), eventAble);
    }

    public void sendAllEvent(Context context, String eventName) {
        // Each sink receives null params from this overload.
        sendAllEvent(context, eventName, null);
    }

    public void sendAllEvent(Context context, String eventName, Map<String, String> params) {
        AbsEventAble[] eventAbles;
        synchronized (this) {
            // The sinks are copied under the lock and sent to outside it, so a slow sink does not
            // block register. A sink registered while sending starts with the next event.
            eventAbles = mEventAbles.values().toArray(new AbsEventAble[0]);
        }
        for (AbsEventAble eventAble : eventAbles) {
            eventAble.sendEvent(context, eventName, params);
        }
    }
}
