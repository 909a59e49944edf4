// Stand-in for Smaato SOMA (BannerView): a plain placeholder banner naming the network; a load
// answers on the main looper, an error when the publisher or ad space id is not set. No network.
package com.smaato.soma;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.smaato.soma.bannerutilities.constant.BannerStatus;

import java.util.ArrayList;
import java.util.List;

public class BannerView extends FrameLayout {
    private final AdSettings adSettings = new AdSettings();
    private final List<AdListenerInterface> adListeners = new ArrayList<>();
    private boolean autoReloadEnabled;
    private boolean locationUpdateEnabled;

    public BannerView(Context context) {
        super(context);
        setBackgroundColor(0xFF5D4037);
        TextView name = new TextView(context);
        name.setText("Smaato");
        name.setTextColor(Color.WHITE);
        name.setGravity(Gravity.CENTER);
        addView(name, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void addAdListener(AdListenerInterface listener) {
        adListeners.add(listener);
    }

    public AdSettings getAdSettings() {
        return adSettings;
    }

    public void setAutoReloadEnabled(boolean enabled) {
        // The flag is only stored and never read; unlike the Smaato SDK, where enabling it reloads
        // the banner on a timer, no reload happens here.
        autoReloadEnabled = enabled;
    }

    public void setLocationUpdateEnabled(boolean enabled) {
        // Also only stored; no location is read or sent with the request.
        locationUpdateEnabled = enabled;
    }

    public void asyncLoadNewBanner() {
        boolean mrec = adSettings.getAdDimension() == AdDimension.MEDIUMRECTANGLE;
        float density = getResources().getDisplayMetrics().density;
        setMinimumWidth(Math.round((mrec ? 300 : 320) * density));
        setMinimumHeight(Math.round((mrec ? 250 : 50) * density));
        final boolean failed = adSettings.getPublisherId() < 0 || adSettings.getAdspaceId() < 0;
        final ReceivedBannerInterface banner = new ReceivedBannerInterface() {
            @Override
            public BannerStatus getStatus() {
                return failed ? BannerStatus.ERROR : BannerStatus.SUCCESS;
            }

            @Override
            public ErrorCode getErrorCode() {
                return failed ? ErrorCode.UNKNOWN_PUBLISHER_OR_ADSPACE_ID : ErrorCode.NO_ERROR;
            }
        };
        new Handler(Looper.getMainLooper()).post(() -> {
            for (AdListenerInterface listener : new ArrayList<>(adListeners)) {
                listener.onReceiveAd(new AdDownloaderInterface() {
                }, banner);
            }
        });
    }

    public void destroy() {
        adListeners.clear();
    }
}
