/*
 * A loaded ad's platform identity and a view that shows it.
 */
package com.dorroto.sdk.amberadsdk.manager.adapter;

import android.view.View;
import android.view.ViewGroup;

public interface IAd {
  String getPlatformName();

  int getPlatform();

  View getAdView(ViewGroup parent);
}
