// Stand-in for Google Mobile Ads (RewardedVideoAd): the shared rewarded video ad of MobileAds.
package com.google.android.gms.ads.reward;

import com.google.android.gms.ads.AdRequest;

public interface RewardedVideoAd {
    void loadAd(String adUnitId, AdRequest adRequest);

    boolean isLoaded();

    void show();

    void destroy();

    void setRewardedVideoAdListener(RewardedVideoAdListener listener);
}
