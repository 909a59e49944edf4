// Stand-in for PubNative HyBid (PNInterstitialAd): a load answers on the main looper (an error when
// the zone id is empty); show reports the impression, then dismissed, as if dismissed at once.
package net.pubnative.lite.sdk.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class PNInterstitialAd {
    private final String zoneId;
    private Listener listener;
    private boolean ready;

    public PNInterstitialAd(Activity activity, String zoneId, Listener listener) {
        this.zoneId = zoneId;
        this.listener = listener;
    }

    public void load() {
        final boolean failed = TextUtils.isEmpty(zoneId);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            if (failed) {
                listener.onInterstitialLoadFailed(new Exception("Invalid zone id provided"));
            } else {
                ready = true;
                listener.onInterstitialLoaded();
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        if (!ready) {
            return;
        }
        ready = false;
        // No ad screen opens, unlike HyBid's show, which displays the interstitial full screen;
        // onInterstitialClick is never called.
        new Handler(Looper.getMainLooper()).post(() -> {
            Listener l = listener;
            if (l != null) {
                l.onInterstitialImpression();
                l.onInterstitialDismissed();
            }
        });
    }

    public void destroy() {
        listener = null;
        ready = false;
    }

    public interface Listener {
        void onInterstitialLoaded();

        void onInterstitialLoadFailed(Throwable error);

        void onInterstitialImpression();

        void onInterstitialDismissed();

        void onInterstitialClick();
    }
}
