/*
 * Concrete MoPub banner controller whose only job is to supply a plain MopubBannerAd to the shared
 * load path in BaseMopubBannerController.
 */
package com.dorroto.sdk.amberadsdk.banner.mopub;

import android.content.Context;
import android.view.ViewGroup;

import com.dorroto.sdk.amberadsdk.banner.base.AmberBannerAdListener;

import java.lang.ref.WeakReference;
import java.util.Map;

public class MopubBannerController extends BaseMopubBannerController {

    public MopubBannerController(int step, Context context, String amberAppId,
            Map<String, String> placement, AmberBannerAdListener listener, int loadMethod,
            int bannerSize, ViewGroup adLayout) {
        // Passes bannerSize before adLayout, the order the MoPub base constructor takes; the base
        // reorders them for AmberBannerController.
        super(step, context, amberAppId, placement, listener, loadMethod, bannerSize, adLayout);
    }

    @Override
    MopubBannerAd getMopubBannerAd(int step, Context context, String amberAppId,
            String amberAdUnitId, String sdkAppId,
            String sdkPlacementId, AmberBannerAdListener adListener, int loadMethod,
            int bannerSize, WeakReference<Context> activityContext) {
        // Builds the ad with the controller's own context field instead of the context argument,
        // and passes every other value through unchanged.
        return new MopubBannerAd(step, this.context, amberAppId, amberAdUnitId, sdkAppId, sdkPlacementId,
                adListener, loadMethod, bannerSize, activityContext);
    }

}
