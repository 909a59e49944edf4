// Stand-in for Smaato SOMA (Interstitial): a load answers on the main looper (a failure when the
// publisher or ad space id is not set); show reports will-show, then will-close, at once.
package com.smaato.soma.interstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.smaato.soma.AdSettings;

public class Interstitial {
    private final AdSettings adSettings = new AdSettings();
    private InterstitialAdListener listener;
    private boolean ready;

    public Interstitial(Context context) {
    }

    public AdSettings getAdSettings() {
        return adSettings;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void asyncLoadNewBanner() {
        final boolean failed = adSettings.getPublisherId() < 0 || adSettings.getAdspaceId() < 0;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            if (failed) {
                listener.onFailedToLoadAd();
            } else {
                ready = true;
                listener.onReadyToShow();
            }
        });
    }

    public boolean isInterstitialReady() {
        return ready;
    }

    public void show() {
        if (!ready) {
            return;
        }
        ready = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            InterstitialAdListener l = listener;
            if (l != null) {
                l.onWillShow();
                l.onWillClose();
            }
        });
    }

    public void destroy() {
        listener = null;
        ready = false;
    }
}
