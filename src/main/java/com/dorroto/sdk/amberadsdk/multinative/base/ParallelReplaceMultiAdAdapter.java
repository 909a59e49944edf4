/*
 * Presents a group of parallel-replace loads as one combined ad. A ParallelReplaceLoadListenerImpl
 * sized by totalAdCount collects the results. Its success, failure and show callbacks reach the
 * given listener as load, failure and impression of this adapter. The type checks report only
 * combined, not native, banner or interstitial.
 */
package com.dorroto.sdk.amberadsdk.multinative.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dorroto.sdk.amberadsdk.manager.ParallelReplaceLoadListener;
import com.dorroto.sdk.amberadsdk.manager.adapter.ParallelReplaceLoadListenerImpl;

public class ParallelReplaceMultiAdAdapter extends AmberMultiNativeAd {

    private ParallelReplaceLoadListenerImpl mParallelReplaceLoadListenerImpl;

    public ParallelReplaceMultiAdAdapter(Context context, int totalAdCount, final AmberMultiNativeAdListener adListener) {
        mParallelReplaceLoadListenerImpl = new ParallelReplaceLoadListenerImpl(context, totalAdCount, new ParallelReplaceLoadListenerImpl.OnAdListener() {
            @Override
            public void onAdLoadSuccess() {
                adListener.onAdLoaded(ParallelReplaceMultiAdAdapter.this);
            }

            @Override
            public void onAdLoadFailure(String errorMsg) {
                adListener.onAdFailed(errorMsg);
            }

            @Override
            public void onAdShow() {
                adListener.onAdImpression(ParallelReplaceMultiAdAdapter.this);
            }
        });
    }

    @Override
    public boolean isCombine() {
        return true;
    }

    @Override
    public boolean isNative() {
        return false;
    }

    @Override
    public boolean isBanner() {
        return false;
    }

    @Override
    public boolean isInterstitial() {
        return false;
    }

    @Override
    public View getAdView(ViewGroup containerView) {
        // The container is ignored; the view is the collector's view pager.
        return mParallelReplaceLoadListenerImpl.getViewPager();
    }

    /**
     * Gives out the collector as a ParallelReplaceLoadListener, the type accepted by
     * AmberMultiNativeController.setParallelReplaceLoadListener.
     */
    public ParallelReplaceLoadListener getParallelLoadListener() {
        return mParallelReplaceLoadListenerImpl;
    }
}
