/*
 * Shows a house interstitial built from FlowAdData. loadAd downloads the main and icon images on a
 * worker thread and reports the result once, on the main thread. showAd then builds a full-screen
 * dialog from the fetched bitmaps. The dialog's show, dismiss and click events go to the listener
 * as impression, close and click. The main bitmap is also the loaded flag, so a successful load
 * must come before showAd, and a shown ad no longer counts as loaded.
 */
package com.dorroto.sdk.amberadsdk.interstitial.flow;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorroto.sdk.amberadsdk.data.FlowAdData;
import com.dorroto.sdk.amberadsdk.data.FlowMsg;
import com.dorroto.sdk.amberadsdk.interstitial.base.AmberInterstitialAdImpl;
import com.dorroto.sdk.amberadsdk.interstitial.base.AmberInterstitialAdListener;
import com.dorroto.sdk.amberadsdk.manager.AdFactory;
import com.dorroto.sdk.amberadsdk.utils.AmberAdLog;
import com.dorroto.sdk.amberadsdk.utils.FlowAdUtils;
import com.renrafen.lib.net.Method;
import com.renrafen.lib.net.NetManager;

import java.lang.ref.WeakReference;

/**
 * A house ad shown as an interstitial: it loads once its images are fetched, and shows as a
 * full-screen dialog over the activity (main image, icon, title, text, call to action and a close
 * button). A click on the image or the call to action opens its jump link.
 */
public class FlowInterstitialAd extends AmberInterstitialAdImpl {
    /**
     * Kept weakly so that a held ad does not keep its activity alive; showAd reads it and gives up
     * when it has been cleared or is not an Activity.
     */
    private final WeakReference<Context> activityContext;
    private final FlowAdData flowAdData;
    /**
     * Bound to the main looper so that load results and listener calls reach the UI thread,
     * whichever thread started the load.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Bitmap iconImage;
    /**
     * Non-null only between a successful load and the next show; isAdLoad reads it as the loaded
     * flag.
     */
    private Bitmap mainImage;
    /**
     * Kept so that the close button and destroy can dismiss the dialog that showAd opened.
     */
    private Dialog dialog;

    public FlowInterstitialAd(int step, Context context, String amberAppId, String amberAdUnitId, String sdkAppId,
                              String sdkPlacementId, AmberInterstitialAdListener listener, int loadMethod,
                              WeakReference<Context> activityContext, FlowAdData flowAdData) {
        super(step, context, amberAppId, amberAdUnitId, sdkAppId, sdkPlacementId, listener, loadMethod,
                activityContext);
        this.activityContext = activityContext;
        this.flowAdData = flowAdData;
        initAd();
    }

    @Override
    protected void initAd() {
    }

    @Override
    public void loadAd() {
        mAdListener.onAdRequest(this);
        // Both downloads block, so they run on a new thread, the main image first and then the
        // icon, one after the other.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap main = fetchImage(flowAdData.getMainImg());
                final Bitmap icon = fetchImage(flowAdData.getIconImg());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // hasCallback makes the load answer at most once; any later result is
                        // dropped.
                        if (hasCallback) {
                            return;
                        }
                        hasCallback = true;
                        // Only the main image is required: a missing icon still counts as loaded,
                        // and createAdView then leaves the icon out.
                        if (main == null) {
                            AmberAdLog.w("flow interstitial image not loaded");
                            analyticsAdapter.sendAdError("image not loaded");
                            mAdListener.onError("image not loaded");
                            return;
                        }
                        mainImage = main;
                        iconImage = icon;
                        mAdListener.onAdLoaded(FlowInterstitialAd.this);
                    }
                });
            }
        }).start();
    }

    /**
     * Returns null when the request gives no bytes, and decodeByteArray also returns null for
     * bytes it cannot decode, so both cases make a missing main image fail the load.
     */
    private Bitmap fetchImage(String url) {
        byte[] bytes = NetManager.getInstance().fastRequestBytes(context, url, Method.GET, null, null);
        return bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    @Override
    public void showAd() {
        Context activity = activityContext.get();
        // Returns with no callback when no ad is loaded, or when the activity is gone, finishing
        // or not an Activity.
        if (!isAdLoad() || !(activity instanceof Activity) || ((Activity) activity).isFinishing()) {
            return;
        }
        dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        // createAdView reads mainImage, so it must run before mainImage is cleared below.
        dialog.setContentView(createAdView(activity));
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                mAdListener.onLoggingImpression(FlowInterstitialAd.this);
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                mAdListener.onAdClose(FlowInterstitialAd.this);
            }
        });
        // Clearing the main image makes isAdLoad false, so each load can be shown only once.
        mainImage = null;
        dialog.show();
    }

    private View createAdView(Context activity) {
        View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the link with the context given to the constructor, not with the activity.
                FlowAdUtils.openJumpLink(context, flowAdData.getJumpLink());
                mAdListener.onAdClicked(FlowInterstitialAd.this);
            }
        };
        FlowMsg flowMsg = FlowAdUtils.parseFlowMsgFromFlowAdData(flowAdData);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setBackgroundColor(Color.WHITE);

        Button close = new Button(activity);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Weight 0 keeps the close button at its own size, and the gravity set on the next line
        // pins it to the end side.
        root.addView(close, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 0));
        ((LinearLayout.LayoutParams) close.getLayoutParams()).gravity = Gravity.END;

        ImageView main = new ImageView(activity);
        main.setScaleType(ImageView.ScaleType.CENTER_CROP);
        main.setImageBitmap(mainImage);
        main.setOnClickListener(onClick);
        // Height 0 with weight 1 lets the main image take all the height left over by the other
        // views.
        root.addView(main, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        if (iconImage != null) {
            ImageView icon = new ImageView(activity);
            icon.setImageBitmap(iconImage);
            // 64 dp in pixels, for example 128 px at density 2.0.
            int size = (int) (64 * activity.getResources().getDisplayMetrics().density);
            root.addView(icon, new LinearLayout.LayoutParams(size, size));
        }
        // Without a parsed message there is no title, text or call to action, and only the main
        // image opens the link.
        if (flowMsg != null) {
            TextView title = new TextView(activity);
            title.setText(flowMsg.getTitle());
            title.setTextColor(Color.BLACK);
            title.setTextSize(20);
            root.addView(title);
            TextView desc = new TextView(activity);
            desc.setText(flowMsg.getDesc());
            desc.setTextColor(Color.DKGRAY);
            root.addView(desc);
            Button cta = new Button(activity);
            cta.setText(flowMsg.getCallToAction());
            cta.setOnClickListener(onClick);
            root.addView(cta);
        }
        return root;
    }

    @Override
    public boolean isAdLoad() {
        return mainImage != null;
    }

    @Override
    public void destroy() {
        // The listener is swapped before dismissing, so the dismiss below reports no close to the
        // old listener.
        mAdListener = EMPTY_LISTENER;
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public int getPlatform() {
        return AdFactory.PLATFORM_FLOW;
    }
}
