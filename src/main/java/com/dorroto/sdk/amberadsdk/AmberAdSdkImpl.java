package com.dorroto.sdk.amberadsdk;

/**
 * SDK-wide constants: the debug switch and the names of the platform codes.
 */
public class AmberAdSdkImpl {
    /**
     * When true the controllers replace the configured ids with the networks' test ids.
     */
    public static boolean DEBUG = false;

    public static String getPlatformName(int platform) {
        switch (platform) {
            case 50001:
                return "facebook";
            case 50002:
                return "admob";
            case 50003:
                return "mopub";
            case 50010:
                return "flow";
            case 50011:
                return "pubnative";
            case 50012:
                return "smaato";
            case 50013:
                return "ironsource";
            default:
                return "unknown";
        }
    }
}
