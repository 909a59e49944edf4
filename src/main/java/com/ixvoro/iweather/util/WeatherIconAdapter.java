/*
 * Maps weather condition codes to the app's forecast icons for the weatherdata library;
 * setThisAdapterToDefault installs an instance as WeatherData's icon adapter. The two-argument
 * form takes daylight from DateUtils.isLight and delegates to the three-argument switch. Only
 * clear and cloudy codes have separate day and night icons. Unlisted codes get the unknown icon.
 */
package com.ixvoro.iweather.util;

import android.content.Context;

import com.renrafen.lib.weatherdata.core.module.weather.WeatherData;
import com.renrafen.lib.weatherdata.core.module.weather.icon.IWeatherIconAdapter;
import com.renrafen.lib.weatherdata.utils.DateUtils;
import com.ixvoro.iweather.R;

public class WeatherIconAdapter implements IWeatherIconAdapter {
    @Override
    public int getIconRes(Context context, int code) {
        // Delegates so both entry points share one mapping.
        return getIconRes(context, code, DateUtils.isLight(context));
    }

    public static void setThisAdapterToDefault() {
        // Installs a new instance as WeatherData's icon adapter, so icons requested after this
        // call come from this mapping.
        WeatherData.setWeatherIconAdapter(new WeatherIconAdapter());
    }

    /**
     * 是否明亮(判断是否白天或黑夜，注意是指对场景的视觉而言，而不是实际时间)
     */
    @Override
    public int getIconRes(Context context, int code, boolean light) {
        switch (code) {
            case 1:
            case 33: {
                // Clear codes 1 and 33 pick a day or night icon based on light.
                return light ? R.drawable.weatherdata_ic_clear_d : R.drawable.weatherdata_ic_clear_n;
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
                return light ? R.drawable.weatherdata_ic_cloudy_d : R.drawable.weatherdata_ic_cloudy_n;
            }

            case 5:
            case 11:
            case 37: {
                // Codes 5, 11 and 37 share the fog/mist icon.
                return R.drawable.weatherdata_ic_fog_mist;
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
                return R.drawable.weatherdata_ic_rain;
            }

            case 16:
            case 17: {
                return R.drawable.weatherdata_ic_thunder;
            }

            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 43:
            case 44: {
                // Snow here covers 19 to 23, 43 and 44 only.
                return R.drawable.weatherdata_ic_snow;
            }

            case 24:
            case 25: {
                // Unlike the background mapping, hail codes 24 and 25 get their own icon.
                return R.drawable.weatherdata_ic_hail;
            }

            case 26:
            case 29: {
                // Sleet codes 26 and 29 also get their own icon rather than the snow one.
                return R.drawable.weatherdata_ic_sleet;
            }

            case 30:
                // Code 30 shows a hot icon here, while the background for it is clear day.
                return R.drawable.weatherdata_ic_hot;
            case 31: {
                return R.drawable.weatherdata_ic_cold;
            }
            case 32: {
                // Code 32 has a storm icon here but falls to the default in WeatherBgAdapter.
                return R.drawable.weatherdata_ic_storm;
            }

            default:
                // Codes 9, 10, 27 and 28, and any code outside 1 to 44, get the unknown icon.
                return R.drawable.weatherdata_ic_unkown;

        }
    }
}
