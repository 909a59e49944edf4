package com.dorroto.sdk.amberadsdk;

import com.dorroto.sdk.amberadsdk.manager.AdFactory;

/**
 * SDK-wide constants: the debug switch and the names of the platform codes.
 */
public class AmberAdSdkImpl {
    /**
     * When true the controllers replace the configured ids with the networks' test ids.
     */
    public static boolean DEBUG = false;

    /**
     * Gives the lowercase network name used in analytics events. Any code not listed here,
     * including one added to AdFactory later, gives "unknown".
     */
    public static String getPlatformName(int platform) {
        switch (platform) {
            case AdFactory.PLATFORM_FACEBOOK:
                return "facebook";
            case AdFactory.PLATFORM_ADMOB:
                return "admob";
            case AdFactory.PLATFORM_MOPUB:
                return "mopub";
            case AdFactory.PLATFORM_AVAZU:
                return "avazu";
            case AdFactory.PLATFORM_FLOW:
                return "flow";
            case AdFactory.PLATFORM_PUBNATIVE:
                return "pubnative";
            case AdFactory.PLATFORM_SMAATO:
                return "smaato";
            case AdFactory.PLATFORM_IRONSOURCE:
                return "ironsource";
            default:
                return "unknown";
        }
    }
}
