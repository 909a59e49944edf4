// Stand-in for MoPub (GooglePlayServicesAdapterConfiguration): names the AdMob adapter settings.
package com.mopub.mobileads;

public class GooglePlayServicesAdapterConfiguration {
}
