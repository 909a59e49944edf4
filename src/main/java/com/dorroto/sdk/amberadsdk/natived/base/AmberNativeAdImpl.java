package com.dorroto.sdk.amberadsdk.natived.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorroto.sdk.amberadsdk.analytics.AdEventAnalyticsAdapter;
import com.dorroto.sdk.amberadsdk.analytics.impression.AmberImpressionInterface;
import com.dorroto.sdk.amberadsdk.analytics.impression.AmberImpressionTracker;
import com.dorroto.sdk.amberadsdk.natived.helper.AmberNativeViewHolder;
import com.dorroto.sdk.amberadsdk.natived.helper.AmberViewBinder;
import com.dorroto.sdk.amberadsdk.utils.AmberAdLog;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the network native ads: holds the ids, the listener and the analytics of one ad and the
 * parts a network hands back (title, text, call to action, icon and main image URLs), and renders
 * them into the binder's layout.
 */
public abstract class AmberNativeAdImpl extends AmberNativeAd {
    protected final Context context;
    protected final String mSdkAppId;
    protected final String mSdkPlacementId;
    protected final AmberNativeEventListener mAdListener;
    protected AmberViewBinder viewBinder;
    // Set by the first load result, so a network's later callbacks are not passed on.
    protected boolean hasCallback = false;
    protected final AdEventAnalyticsAdapter analyticsAdapter;
    /**
     * When the request was sent, in milliseconds.
     */
    protected long startRequestTime;

    private String title;
    private String text;
    private String callToAction;
    private String iconImageUrl;
    private String mainImageUrl;
    private boolean impressionRecorded = false;

    protected AmberNativeAdImpl(int step, Context context, String amberAppId, String amberAdUnitId,
                                String sdkAppId, String sdkPlacementId, AmberViewBinder viewBinder,
                                AmberNativeEventListener listener, int loadMethod,
                                WeakReference<Context> activityContext) {
        this.context = context;
        this.mSdkAppId = sdkAppId;
        this.mSdkPlacementId = sdkPlacementId;
        this.viewBinder = viewBinder;
        this.mAdListener = listener;
        this.analyticsAdapter = new AdEventAnalyticsAdapter(context, amberAppId, amberAdUnitId,
                getPlatform(), sdkPlacementId, step, loadMethod);
    }

    public AdEventAnalyticsAdapter getAnalyticsAdapter() {
        return analyticsAdapter;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String text) {
        this.text = text;
    }

    public void setCallToAction(String callToAction) {
        this.callToAction = callToAction;
    }

    public void setIconImageUrl(String iconImageUrl) {
        this.iconImageUrl = iconImageUrl;
    }

    public void setMainImageUrl(String mainImageUrl) {
        this.mainImageUrl = mainImageUrl;
    }

    @Override
    public void setViewBinder(AmberViewBinder viewBinder) {
        this.viewBinder = viewBinder;
    }

    /**
     * A new view on every call; null without a binder.
     */
    @Override
    public View getAdView(ViewGroup container) {
        View adView = createAdView(container);
        if (adView == null) {
            return null;
        }
        renderAdView(adView);
        prepare(adView);
        return adView;
    }

    @Override
    protected View createAdView(ViewGroup container) {
        if (viewBinder == null) {
            return null;
        }
        Context inflateContext = container != null ? container.getContext() : context;
        return LayoutInflater.from(inflateContext).inflate(viewBinder.layoutId, container, false);
    }

    @Override
    protected AmberNativeViewHolder renderAdView(View amberAdView) {
        AmberNativeViewHolder holder = AmberNativeViewHolder.fromViewBinder(amberAdView, viewBinder);
        setText(holder.titleView, title);
        setText(holder.textView, text);
        setText(holder.callToActionView, callToAction);
        loadImage(holder.iconImageView, iconImageUrl);
        loadImage(holder.mainImageView, mainImageUrl);
        return holder;
    }

    /**
     * Makes the binder's registered views clickable, or the whole ad view when none are
     * registered.
     */
    @Override
    protected void prepare(View clickView) {
        List<View> clickViews = new ArrayList<>();
        for (Integer id : viewBinder.getInteractionViewIds()) {
            View view = id == null ? null : clickView.findViewById(id);
            if (view != null) {
                clickViews.add(view);
            }
        }
        if (clickViews.isEmpty()) {
            clickViews.add(clickView);
        }
        prepare(clickView, clickViews);
    }

    /**
     * Registers the click views, and records the impression once the ad view has been half
     * visible for a second.
     */
    @Override
    protected void prepare(View clickView, List<View> clickViews) {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAdClicked();
            }
        };
        for (View view : clickViews) {
            view.setOnClickListener(onClickListener);
        }
        final AmberImpressionTracker impressionTracker = new AmberImpressionTracker(context);
        impressionTracker.addView(clickView, new AmberImpressionInterface() {
            @Override
            public void recordImpression(View view) {
                mAdListener.onNativeAdImpression(AmberNativeAdImpl.this);
            }

            @Override
            public boolean isImpressionRecorded() {
                return impressionRecorded;
            }

            @Override
            public void setImpressionRecorded() {
                impressionRecorded = true;
            }

            @Override
            public int getImpressionMinPercentageViewed() {
                return 50;
            }

            @Override
            public int getImpressionMinTimeViewed() {
                return 1000;
            }
        });
    }

    /**
     * Called when a click view is clicked; a network that opens a link on click extends this.
     */
    protected void onAdClicked() {
        mAdListener.onNativeAdClick(this);
    }

    private static void setText(TextView textView, String value) {
        if (textView != null && value != null) {
            textView.setText(value);
        }
    }

    /**
     * Fetches the image on a worker thread and sets it on the main thread.
     */
    private static void loadImage(final ImageView imageView, final String url) {
        if (imageView == null || TextUtils.isEmpty(url)) {
            return;
        }
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    final Bitmap bitmap;
                    try (InputStream in = connection.getInputStream()) {
                        bitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        connection.disconnect();
                    }
                    if (bitmap != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                imageView.setImageBitmap(bitmap);
                            }
                        });
                    }
                } catch (Exception e) {
                    AmberAdLog.w("native ad image " + url + " not loaded: " + e);
                }
            }
        }).start();
    }
}
