// Stand-in for Facebook Audience Network (Ad): the ad an AdListener event comes from.
package com.facebook.ads;

public interface Ad {
}
