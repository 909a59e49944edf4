package com.dorroto.sdk.amberadsdk.manager;

/**
 * Interstitial manager; for now only the callback its controls use in parallel loading.
 */
public class AmberInterstitialManagerImpl {

  /**
   * Told by a control when it has delivered the result of a parallel load.
   */
  public interface ParallelLoadListener {
    void onResulted();
  }
}
