// Stand-in for PubNative HyBid (PNBannerAdView): the 320x50 placeholder banner.
package net.pubnative.lite.sdk.views;

import android.content.Context;

public class PNBannerAdView extends PNAdView {
    public PNBannerAdView(Context context) {
        super(context, 320, 50);
    }
}
