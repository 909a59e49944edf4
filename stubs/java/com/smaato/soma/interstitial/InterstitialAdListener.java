// Stand-in for Smaato SOMA (InterstitialAdListener): interstitial events.
package com.smaato.soma.interstitial;

public interface InterstitialAdListener {
    void onReadyToShow();

    void onFailedToLoadAd();

    void onWillShow();

    void onWillClose();

    void onWillOpenLandingPage();
}
