// Stand-in for Facebook Audience Network (AdView): a plain placeholder banner naming the network;
// a load answers on the main looper, failing when the placement id is empty. No network traffic.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout implements Ad {
    private final String placementId;
    private AdListener adListener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        setBackgroundColor(0xFF1565C0);
        setMinimumHeight(Math.round(adSize.height * getResources().getDisplayMetrics().density));
        TextView name = new TextView(context);
        name.setText("Facebook Audience Network");
        name.setTextColor(Color.WHITE);
        name.setGravity(Gravity.CENTER);
        addView(name, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        final boolean failed = TextUtils.isEmpty(placementId);
        new Handler(Looper.getMainLooper()).post(() -> {
            AdListener listener = adListener;
            if (listener == null) {
                return;
            }
            if (failed) {
                listener.onError(this, new AdError("Invalid placement id"));
            } else {
                listener.onAdLoaded(this);
            }
        });
    }

    /**
     * Here destroy only drops the listener, so a load already posted then reports nothing; the
     * Audience Network AdView's destroy also releases the ad's resources.
     */
    public void destroy() {
        adListener = null;
    }
}
