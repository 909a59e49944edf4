/*
 * Acts as a single banner ad for replace mode. It wraps a ParallelReplaceLoadListenerImpl built
 * for adCount ads, whose success, failure and show callbacks become onAdLoaded, onError and
 * onLoggingImpression on the given listener, with this adapter as the ad. The impl is exposed
 * through getParallelLoadListener so controllers can report into it, and its view pager serves as
 * the ad's view.
 */
package com.dorroto.sdk.amberadsdk.banner.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dorroto.sdk.amberadsdk.manager.ParallelReplaceLoadListener;
import com.dorroto.sdk.amberadsdk.manager.adapter.ParallelReplaceLoadListenerImpl;

public class ParallelReplaceBannerAdAdapter extends AmberBannerAd {
    private ParallelReplaceLoadListenerImpl mParallelReplaceLoadListenerImpl;

    public ParallelReplaceBannerAdAdapter(Context context, int adCount, final AmberBannerAdListener adListener) {
        mParallelReplaceLoadListenerImpl = new ParallelReplaceLoadListenerImpl(context, adCount, new ParallelReplaceLoadListenerImpl.OnAdListener() {
            @Override
            public void onAdLoadSuccess() {
                adListener.onAdLoaded(ParallelReplaceBannerAdAdapter.this);
            }

            @Override
            public void onAdLoadFailure(String message) {
                adListener.onError(message);
            }

            @Override
            public void onAdShow() {
                adListener.onLoggingImpression(ParallelReplaceBannerAdAdapter.this);
            }
        });
    }

    @Override
    public View getAdView(ViewGroup container) {
        // The container argument is ignored, and the view comes from the wrapped impl.
        return mParallelReplaceLoadListenerImpl.getViewPager();
    }

    @Override
    public void destroy() {

    }

    @Override
    public int getPlatform() {
        // Returns 0 as the platform, while load, init and destroy do nothing in this adapter.
        return 0;
    }

    public ParallelReplaceLoadListener getParallelLoadListener() {
        return mParallelReplaceLoadListenerImpl;
    }

    @Override
    protected void loadAd() {

    }

    @Override
    protected void initAd() {

    }
}
