/*
 * Gives a controller's step, which the parallel listener compares to rank results.
 */
package com.dorroto.sdk.amberadsdk.manager.adapter;

public interface IAdController {
  int  getAdStep();
}
