// Stand-in for Google Mobile Ads (NativeMediationAdRequest): a native request from mediation.
package com.google.android.gms.ads.mediation;

public interface NativeMediationAdRequest extends MediationAdRequest {
    boolean isUnifiedNativeAdRequested();
}
