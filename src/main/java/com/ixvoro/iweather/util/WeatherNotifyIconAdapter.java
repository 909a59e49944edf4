/*
 * Maps the same condition codes as WeatherIconAdapter to the smaller icons drawn in notifications,
 * using identical grouping. Clear and cloudy have day and night variants, hail, sleet, hot, cold
 * and storm have icons of their own, and anything else gets the unknown icon.
 */
package com.ixvoro.iweather.util;

import android.content.Context;

import com.renrafen.lib.weatherdata.core.module.weather.icon.IWeatherIconAdapter;
import com.renrafen.lib.weatherdata.utils.DateUtils;
import com.ixvoro.iweather.R;

public class WeatherNotifyIconAdapter implements IWeatherIconAdapter {
    @Override
    public int getIconRes(Context context, int code) {
        // When the caller gives no daylight flag, it comes from DateUtils.isLight.
        return getIconRes(context, code, DateUtils.isLight(context));
    }

    /**
     * @param light 是否明亮(判断是否白天或黑夜，注意是指对场景的视觉而言，而不是实际时间)
     */
    @Override
    public int getIconRes(Context context, int code, boolean light) {
        // These cases must stay in step with WeatherIconAdapter, because both switches group codes
        // the same way.
        switch (code) {
            case 1:
            case 33: {
                // Clear codes 1 and 33 pick a day or night notification icon.
                return light ? R.drawable.ic_notify_weather_clear_d
                        : R.drawable.ic_notify_weather_clear_n;
            }

            case 2:
            case 3:
            case 4:
            case 6:
            case 7:
            case 8:
            case 34:
            case 35:
            case 36:
            case 38: {
                // Cloudy codes also split by light.
                return light ? R.drawable.ic_notify_weather_cloudy_d
                        : R.drawable.ic_notify_weather_cloudy_n;
            }

            case 5:
            case 11:
            case 37: {
                // Codes 5, 11 and 37 share the fog icon.
                return R.drawable.ic_notify_weather_fogy;
            }

            case 12:
            case 13:
            case 14:
            case 15:
            case 18:
            case 39:
            case 40:
            case 41:
            case 42: {
                // Rain codes, including 18, share one icon.
                return R.drawable.ic_notify_weather_rain;
            }

            case 16:
            case 17: {
                return R.drawable.ic_notify_weather_thunder;
            }

            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 43:
            case 44: {
                // Snow covers 19 to 23, 43 and 44.
                return R.drawable.ic_notify_weather_snow;
            }

            case 24:
            case 25: {
                // Hail codes 24 and 25 get their own notification icon.
                return R.drawable.ic_notify_weather_hail;
            }

            case 26:
            case 29: {
                // Sleet codes 26 and 29 get their own notification icon.
                return R.drawable.ic_notify_weather_sleet;
            }

            case 30:
                // Code 30 maps to the hot icon.
                return R.drawable.ic_notify_weather_hot;
            case 31: {
                return R.drawable.ic_notify_weather_cold;
            }
            case 32: {
                // Code 32 maps to the storm icon.
                return R.drawable.ic_notify_weather_storm;
            }
            default:
                // Codes 9, 10, 27 and 28, and any code outside 1 to 44, get the unknown icon.
                return R.drawable.ic_notify_weather_unknown;
        }

    }

}
