package com.dorroto.sdk.amberadsdk.manager;

/**
 * Banner manager; for now only the callback its controllers use in parallel loading.
 */
public class AmberBannerManagerImpl {

  /**
   * Told by a controller when it has delivered the result of a parallel load.
   */
  public interface ParallelLoadListener {
    void onResulted();
  }
}
