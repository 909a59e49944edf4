/*
 * Receives screen-on and screen-off events from ScreenStatusManager with the broadcast's context.
 */
package com.renrafen.lib.screen;

import android.content.Context;

public interface OnScreenStatusListener {
    void onScreenOn(Context context);

    void onScreenOff(Context context);
}
