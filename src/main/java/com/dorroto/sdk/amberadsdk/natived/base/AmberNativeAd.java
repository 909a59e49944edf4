package com.dorroto.sdk.amberadsdk.natived.base;

import android.view.View;
import android.view.ViewGroup;

import com.dorroto.sdk.amberadsdk.AmberAdSdkImpl;
import com.dorroto.sdk.amberadsdk.manager.adapter.IAd;
import com.dorroto.sdk.amberadsdk.natived.helper.AmberNativeViewHolder;
import com.dorroto.sdk.amberadsdk.natived.helper.AmberViewBinder;

import java.util.List;

/**
 * A native ad: its parts are put into a view made from an AmberViewBinder layout. getAdView
 * creates the view (createAdView), fills it (renderAdView) and makes it clickable (prepare).
 */
public abstract class AmberNativeAd implements IAd {

    public abstract void loadAd();

    public abstract void initAd();

    @Override
    public abstract View getAdView(ViewGroup container);

    @Override
    public abstract int getPlatform();

    @Override
    public String getPlatformName() {
        // The name is looked up from the platform code that getPlatform returns.
        return AmberAdSdkImpl.getPlatformName(getPlatform());
    }

    protected abstract View createAdView(ViewGroup container);

    protected abstract void prepare(View clickView);

    /**
     * prepare(View) chooses the click views and passes them here, while clickView remains the view
     * tracked for impressions.
     */
    protected abstract void prepare(View clickView, List<View> clickViews);

    /**
     * The holder is returned so callers can reach the filled views.
     */
    protected abstract AmberNativeViewHolder renderAdView(View amberAdView);

    public abstract void setViewBinder(AmberViewBinder viewBinder);
}
