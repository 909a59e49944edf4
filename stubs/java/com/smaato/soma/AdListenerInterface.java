// Stand-in for Smaato SOMA (AdListenerInterface): told of each banner received.
package com.smaato.soma;

public interface AdListenerInterface {
    void onReceiveAd(AdDownloaderInterface adDownloader, ReceivedBannerInterface receivedBanner);
}
