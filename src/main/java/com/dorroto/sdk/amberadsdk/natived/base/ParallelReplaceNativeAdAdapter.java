/*
 * Presents a ParallelReplaceLoadListenerImpl as an AmberNativeAd so callers can treat it like a
 * single native ad. The constructor relays the impl's load success, load failure and show events
 * to the given AmberNativeEventListener, passing this adapter as the ad. getAdView returns the
 * impl's view pager, and getParallelLoadListener exposes the impl as a
 * ParallelReplaceLoadListener. The load, init, prepare, render and binder hooks do nothing here.
 */
package com.dorroto.sdk.amberadsdk.natived.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dorroto.sdk.amberadsdk.manager.ParallelReplaceLoadListener;
import com.dorroto.sdk.amberadsdk.manager.adapter.ParallelReplaceLoadListenerImpl;
import com.dorroto.sdk.amberadsdk.natived.helper.AmberNativeViewHolder;
import com.dorroto.sdk.amberadsdk.natived.helper.AmberViewBinder;

import java.util.List;

public class ParallelReplaceNativeAdAdapter extends AmberNativeAd {

    private ParallelReplaceLoadListenerImpl mParallelReplaceLoadListenerImpl;

    /**
     * context and maxCount go straight to the impl, and a show reported by the impl becomes an
     * impression of this adapter.
     */
    public ParallelReplaceNativeAdAdapter(Context context, int maxCount, final AmberNativeEventListener adListener) {
        mParallelReplaceLoadListenerImpl = new ParallelReplaceLoadListenerImpl(context, maxCount,
                new ParallelReplaceLoadListenerImpl.OnAdListener() {
                    @Override
                    public void onAdLoadSuccess() {
                        adListener.onNativeAdLoaded(ParallelReplaceNativeAdAdapter.this);
                    }

                    @Override
                    public void onAdLoadFailure(String message) {
                        adListener.onNativeAdFailed(message);
                    }

                    @Override
                    public void onAdShow() {
                        adListener.onNativeAdImpression(ParallelReplaceNativeAdAdapter.this);
                    }
                });
    }

    @Override
    public void loadAd() {
    }

    @Override
    public void initAd() {
    }

    /**
     * Ignores the container and returns whatever view pager the impl currently holds.
     */
    @Override
    public View getAdView(ViewGroup container) {
        return mParallelReplaceLoadListenerImpl.getViewPager();
    }

    @Override
    public int getPlatform() {
        return 0;
    }

    @Override
    protected View createAdView(ViewGroup container) {
        return null;
    }

    @Override
    protected void prepare(View clickView) {

    }

    @Override
    protected void prepare(View clickView, List<View> clickViews) {

    }

    @Override
    protected AmberNativeViewHolder renderAdView(View amberAdView) {
        return null;
    }

    @Override
    public void setViewBinder(AmberViewBinder viewBinder) {
    }

    /**
     * The returned object is the one whose callbacks the constructor wired to the event listener.
     */
    public ParallelReplaceLoadListener getParallelLoadListener() {
        return mParallelReplaceLoadListenerImpl;
    }
}
