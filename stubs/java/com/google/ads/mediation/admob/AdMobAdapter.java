// Stand-in for Google Mobile Ads (AdMobAdapter): the class network extras are filed under.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
