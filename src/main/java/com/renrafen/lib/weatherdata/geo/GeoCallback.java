package com.renrafen.lib.weatherdata.geo;

/**
 * 定位结果回调，onSuccess 或 onError 之后回调 onComplete
 */
public interface GeoCallback {
    /**
     * GeoLocationManager calls this last, once, after either onSuccess or onError.
     */
    void onComplete();

    void onSuccess(GeoLocation location);

    void onError(int code, String message);
}
