/*
 * Turns a numeric weather condition code into a drawable resource id from the realistic icon set.
 * The two-argument form reads the current local hour through DateUtils.isLight and passes the
 * result on to the three-argument form. There, one switch groups codes onto icons. Groups that
 * have a night variant pick it when isLight is false, and the other groups ignore the flag.
 */
package com.renrafen.lib.weatherdata.icon.realism;

import android.content.Context;

import com.renrafen.lib.weatherdata.core.module.weather.icon.IWeatherIconAdapter;
import com.renrafen.lib.weatherdata.utils.DateUtils;

/**
 * 写实风格的天气图标，天气代码 1-44 对应到 20 个图标
 */
public class RealismWeatherIconAdapter implements IWeatherIconAdapter {

    public RealismWeatherIconAdapter() {
    }

    @Override
    public int getIconRes(Context context, int code) {
        // Day or night comes from the device clock at call time, so code 1 gives the sunny icon at
        // 10:00 and the moon icon at 20:00.
        return getIconRes(context, code, DateUtils.isLight(context));
    }

    @Override
    public int getIconRes(Context context, int code, boolean isLight) {
        // Several codes share one icon; for example, 1 and 33 both give sunny by day and moon by
        // night.
        switch (code) {
            case 1:
            case 33:
                return isLight ? R.drawable._lib_weatherdatalib_ic_sunny : R.drawable._lib_weatherdatalib_ic_moon;

            case 2:
            case 3:
            case 4:
            case 6:
            case 34:
            case 35:
            case 36:
            case 38:
                return isLight ? R.drawable._lib_weatherdatalib_ic_cloudy : R.drawable._lib_weatherdatalib_ic_cloudy_n;

            // Codes 7 and 8, and the thunder, hail, sleet, hot, cold and storm groups below,
            // return one icon whatever isLight is.
            case 7:
            case 8:
                return R.drawable._lib_weatherdatalib_ic_big_cloudy;

            case 5:
            case 11:
            case 37:
                return isLight ? R.drawable._lib_weatherdatalib_ic_fog : R.drawable._lib_weatherdatalib_ic_mist_n;

            case 12:
            case 13:
            case 14:
            case 39:
            case 40:
                return isLight ? R.drawable._lib_weatherdatalib_ic_rain_d : R.drawable._lib_weatherdatalib_ic_rain_n;

            case 18:
                return isLight ? R.drawable._lib_weatherdatalib_ic_big_rain : R.drawable._lib_weatherdatalib_ic_big_rain_n;

            case 15:
            case 16:
            case 17:
            case 41:
            case 42:
                return R.drawable._lib_weatherdatalib_ic_thunder;

            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 43:
            case 44:
                return isLight ? R.drawable._lib_weatherdatalib_ic_snow_d : R.drawable._lib_weatherdatalib_ic_snow_n;

            case 24:
            case 25:
                return R.drawable._lib_weatherdatalib_ic_hail;

            case 26:
            case 29:
                return R.drawable._lib_weatherdatalib_ic_sleet;

            case 30:
                return R.drawable._lib_weatherdatalib_ic_hot;

            case 31:
                return R.drawable._lib_weatherdatalib_ic_cold;

            case 32:
                return R.drawable._lib_weatherdatalib_ic_storm;

            // Any code without a case lands here and gets the unknown icon rather than an error,
            // for example 9, 10, 27, 28, 0 or a negative value.
            default:
                return R.drawable._lib_weatherdatalib_ic_unknow;
        }
    }
}
