/*
 * Maps an AdData's platform code to the controller class for banner, native or interstitial ads.
 * Each controller gets the step, context, app id, listener and load method, plus a map of ids
 * built by createExtras. The step is the source's place in the chain. The managers that call this
 * skip a null result and number steps by the controllers built so far, so an unsupported platform
 * leaves no gap. Only the Flow controllers also receive the source's FlowAdData.
 */
package com.dorroto.sdk.amberadsdk.manager;

import android.content.Context;
import android.view.ViewGroup;

import com.dorroto.sdk.amberadsdk.banner.admob.AdmobBannerController;
import com.dorroto.sdk.amberadsdk.banner.base.AmberBannerAdListener;
import com.dorroto.sdk.amberadsdk.banner.base.AmberBannerController;
import com.dorroto.sdk.amberadsdk.banner.facebook.FacebookBannerController;
import com.dorroto.sdk.amberadsdk.banner.ironsource.IronsourceBannerController;
import com.dorroto.sdk.amberadsdk.banner.mopub.MopubBannerController;
import com.dorroto.sdk.amberadsdk.banner.pubnative.PubNativeBannerController;
import com.dorroto.sdk.amberadsdk.banner.smaato.SmattoBannerController;
import com.dorroto.sdk.amberadsdk.data.AdData;
import com.dorroto.sdk.amberadsdk.interstitial.base.AmberInterstitialAdListener;
import com.dorroto.sdk.amberadsdk.interstitial.base.AmberInterstitialControl;
import com.dorroto.sdk.amberadsdk.interstitial.flow.FlowInterstitialControl;
import com.dorroto.sdk.amberadsdk.interstitial.ironsource.IronsourceInterstitialControl;
import com.dorroto.sdk.amberadsdk.interstitial.mopub.MopubInterstitialControl;
import com.dorroto.sdk.amberadsdk.interstitial.pubnative.PubNativeInterstitialControl;
import com.dorroto.sdk.amberadsdk.interstitial.smaato.SmaatoControl;
import com.dorroto.sdk.amberadsdk.natived.avazu.AvazuController;
import com.dorroto.sdk.amberadsdk.natived.base.AmberController;
import com.dorroto.sdk.amberadsdk.natived.base.AmberNativeEventListener;
import com.dorroto.sdk.amberadsdk.natived.flow.FlowController;
import com.dorroto.sdk.amberadsdk.natived.helper.AmberViewBinder;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the controller of one ad source for its platform; null when the platform has no
 * controller of that ad kind.
 */
public class AdFactory {
    /**
     * Platform codes, compared against AdData.getPlatform(); ad classes such as FlowInterstitialAd
     * return them from getPlatform().
     */
    public static final int PLATFORM_FACEBOOK = 50001;
    public static final int PLATFORM_ADMOB = 50002;
    public static final int PLATFORM_MOPUB = 50003;
    public static final int PLATFORM_AVAZU = 50004;
    /**
     * Flow is the only platform here with both a native and an interstitial controller, and it has
     * no banner controller.
     */
    public static final int PLATFORM_FLOW = 50010;
    public static final int PLATFORM_PUBNATIVE = 50011;
    public static final int PLATFORM_SMAATO = 50012;
    public static final int PLATFORM_IRONSOURCE = 50013;

    /**
     * Only Avazu and Flow sources get a native controller, and every other platform returns null;
     * amberAdUnitId reaches the controller only through the extras.
     */
    public static AmberController createNativeAd(int step, AdData adData, Context context, String amberAdUnitId,
                                                 AmberViewBinder viewBinder, AmberNativeEventListener listener,
                                                 int loadMethod) {
        // Built before the switch, so the map is made even when the platform then returns null.
        Map<String, String> extras = createExtras(adData, amberAdUnitId);
        switch (adData.getPlatform()) {
            case PLATFORM_AVAZU:
                return new AvazuController(step, context, adData.getAmberAppId(), viewBinder, extras, listener,
                        loadMethod);
            case PLATFORM_FLOW:
                return new FlowController(step, context, adData.getAmberAppId(), viewBinder, extras, listener,
                        loadMethod, adData.getFlowAdData());
            default:
                return null;
        }
    }

    /**
     * Six platforms have banner controllers, Avazu and Flow give null, and container and
     * bannerSize are handed to each controller.
     */
    public static AmberBannerController createBannerAd(int step, AdData adData, Context context, String amberAdUnitId,
                                                       AmberBannerAdListener listener, int loadMethod,
                                                       ViewGroup container, int bannerSize) {
        Map<String, String> extras = createExtras(adData, amberAdUnitId);
        String amberAppId = adData.getAmberAppId();
        switch (adData.getPlatform()) {
            case PLATFORM_FACEBOOK:
                return new FacebookBannerController(step, context, amberAppId, extras, listener, loadMethod,
                        bannerSize, container);
            case PLATFORM_ADMOB:
                return new AdmobBannerController(step, context, amberAppId, extras, listener, loadMethod,
                        bannerSize, container);
            case PLATFORM_MOPUB:
                return new MopubBannerController(step, context, amberAppId, extras, listener, loadMethod,
                        bannerSize, container);
            case PLATFORM_PUBNATIVE:
                // PubNative's constructor takes the container before bannerSize, unlike the other
                // five, so keep this order when editing.
                return new PubNativeBannerController(step, context, amberAppId, extras, listener, loadMethod,
                        container, bannerSize);
            case PLATFORM_SMAATO:
                return new SmattoBannerController(step, context, amberAppId, extras, listener, loadMethod,
                        bannerSize, container);
            case PLATFORM_IRONSOURCE:
                return new IronsourceBannerController(step, context, amberAppId, extras, listener, loadMethod,
                        bannerSize, container);
            default:
                return null;
        }
    }

    /**
     * Five platforms have interstitial controls; Facebook, Admob and Avazu sources give null here.
     */
    public static AmberInterstitialControl createInterstitialAd(int step, AdData adData, Context context,
                                                                String amberAdUnitId,
                                                                AmberInterstitialAdListener listener,
                                                                int loadMethod) {
        Map<String, String> extras = createExtras(adData, amberAdUnitId);
        String amberAppId = adData.getAmberAppId();
        switch (adData.getPlatform()) {
            case PLATFORM_MOPUB:
                return new MopubInterstitialControl(step, context, amberAppId, extras, listener, loadMethod);
            case PLATFORM_FLOW:
                return new FlowInterstitialControl(step, context, amberAppId, extras, listener, loadMethod,
                        adData.getFlowAdData());
            case PLATFORM_PUBNATIVE:
                return new PubNativeInterstitialControl(step, context, amberAppId, extras, listener, loadMethod);
            case PLATFORM_SMAATO:
                return new SmaatoControl(step, context, amberAppId, extras, listener, loadMethod);
            case PLATFORM_IRONSOURCE:
                return new IronsourceInterstitialControl(step, context, amberAppId, extras, listener, loadMethod);
            default:
                return null;
        }
    }

    /**
     * The ids as the base controllers read them.
     */
    private static Map<String, String> createExtras(AdData adData, String amberAdUnitId) {
        // The unit id is the caller's amber unit id, while the app id and placement id are the
        // platform SDK's ids from the AdData; each call builds a new HashMap, so controllers never
        // share one map.
        Map<String, String> extras = new HashMap<>();
        extras.put("ad_extras_key_unit_id", amberAdUnitId);
        extras.put("ad_extras_key_app_id", adData.getSdkAppId());
        extras.put("ad_extras_key_placement_id", adData.getSdkPlacementId());
        return extras;
    }
}
