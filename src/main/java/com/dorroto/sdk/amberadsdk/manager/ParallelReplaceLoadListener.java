/*
 * Receives each parallel controller's result: the controller together with either its loaded ad or
 * its error message.
 */
package com.dorroto.sdk.amberadsdk.manager;

import com.dorroto.sdk.amberadsdk.manager.adapter.IAd;
import com.dorroto.sdk.amberadsdk.manager.adapter.IAdController;

public interface ParallelReplaceLoadListener<Controller extends IAdController, Impl extends IAd> {
  void onAdLoaded(Controller control, Impl ad);
  void onError(Controller control, String errorMsg);
}
