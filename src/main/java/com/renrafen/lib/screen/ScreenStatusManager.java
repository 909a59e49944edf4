/*
 * One lazily made instance keeps a copy-on-write listener list and a single receiver. The receiver
 * is created on the first add and walks the list for each broadcast. GlobalConfig.init must have
 * run before the first add, since the receiver is registered on its global context.
 */
package com.renrafen.lib.screen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.renrafen.lib.config.GlobalConfig;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells every listener when the screen turns on or off. The receiver is registered on the global
 * context when the first listener is added.
 */
public class ScreenStatusManager {
    private static ScreenStatusManager sInstance;

    /**
     * Copy-on-write lets the receiver iterate while listeners are added or removed, since removal
     * is not synchronized.
     */
    private final List<OnScreenStatusListener> mListeners = new CopyOnWriteArrayList<>();
    private BroadcastReceiver mReceiver;

    private ScreenStatusManager() {
    }

    public static synchronized ScreenStatusManager getInstance() {
        if (sInstance == null) {
            sInstance = new ScreenStatusManager();
        }
        return sInstance;
    }

    public synchronized void addScreenStatusListener(OnScreenStatusListener listener) {
        // Duplicates and null are ignored, so adding a listener twice still gives one call per
        // event.
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
        if (mReceiver == null) {
            mReceiver = new ScreenReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            GlobalConfig.getInstance().getGlobalContext().registerReceiver(mReceiver, filter);
        }
    }

    /**
     * Removing the last listener leaves the receiver registered; broadcasts then reach no one.
     */
    public void removeScreenStatusListener(OnScreenStatusListener listener) {
        mListeners.remove(listener);
    }

    private class ScreenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            for (OnScreenStatusListener listener : mListeners) {
                if (Intent.ACTION_SCREEN_ON.equals(action)) {
                    listener.onScreenOn(context);
                } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                    listener.onScreenOff(context);
                }
            }
        }
    }
}
