// Stand-in for PubNative HyBid (PNAdView): a plain placeholder banner naming the network; a load
// answers on the main looper, failing when the zone id is empty. No network traffic.
package net.pubnative.lite.sdk.views;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public abstract class PNAdView extends FrameLayout {
    private Listener listener;

    PNAdView(Context context, int width, int height) {
        super(context);
        setBackgroundColor(0xFFAD1457);
        float density = getResources().getDisplayMetrics().density;
        setMinimumWidth(Math.round(width * density));
        setMinimumHeight(Math.round(height * density));
        TextView name = new TextView(context);
        name.setText("PubNative");
        name.setTextColor(Color.WHITE);
        name.setGravity(Gravity.CENTER);
        addView(name, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void load(String zoneId, Listener listener) {
        this.listener = listener;
        final boolean failed = TextUtils.isEmpty(zoneId);
        new Handler(Looper.getMainLooper()).post(() -> {
            Listener l = this.listener;
            if (l == null) {
                return;
            }
            if (failed) {
                l.onAdLoadFailed(new Exception("Invalid zone id provided"));
            } else {
                // Only the load result is reported; unlike HyBid, which also reports
                // onAdImpression once the banner shows, neither onAdImpression nor onAdClick ever
                // comes.
                l.onAdLoaded();
            }
        });
    }

    public void destroy() {
        listener = null;
    }

    public interface Listener {
        void onAdLoaded();

        void onAdLoadFailed(Throwable error);

        void onAdImpression();

        void onAdClick();
    }
}
