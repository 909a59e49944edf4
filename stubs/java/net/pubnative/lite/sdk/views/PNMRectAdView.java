// Stand-in for PubNative HyBid (PNMRectAdView): the 300x250 placeholder banner.
package net.pubnative.lite.sdk.views;

import android.content.Context;

public class PNMRectAdView extends PNAdView {
    public PNMRectAdView(Context context) {
        super(context, 300, 250);
    }
}
