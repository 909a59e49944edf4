/*
 * Maps a weather condition icon code and a day/night flag to a full-screen background drawable
 * (getBgRes) or to its thumbnail variant (getBgTumbleRes). Both switches group codes the same way:
 * clear, cloudy, rain, snow, fog, thunder and cold. Only the clear and cloudy groups split by
 * isLight. Codes not listed, including negative ones, fall back to the clear-day image.
 */
package com.ixvoro.iweather.util;

import com.ixvoro.iweather.R;

public class WeatherBgAdapter{
    /**
     * isLight only matters for the clear and cloudy groups; every other group has a single image.
     */
    public static int getBgRes(int iconId, boolean isLight) {
        switch (iconId) {
            case 1:
            // Codes 1 and 33 form the clear group.
            case 33:
                return isLight ? R.drawable.weather_bg_clear_d : R.drawable.weather_bg_clear_n;
            case 2:
            case 3:
            case 4:
            case 6:
            case 7:
            case 8:
            case 34:
            case 35:
            case 36:
            case 38:
                // Ten codes share the cloudy group, each with a day and a night image.
                return isLight ? R.drawable.weather_bg_cloudy_d : R.drawable.weather_bg_cloudy_n;
            case 12:
            case 13:
            case 14:
            case 15:
            case 39:
            case 40:
            case 41:
            case 42:
            // Code 18 belongs to the rain group even though it is listed after 42.
            case 18:
                return R.drawable.weather_bg_rain;
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 29:
            case 43:
            case 44:
                // Hail codes (24, 25) and sleet codes (26, 29) share the snow background; there
                // are no separate images for them here.
                return R.drawable.weather_bg_snow;
            case 30:
                // Code 30 always gets the clear-day image, whatever isLight is.
                return R.drawable.weather_bg_clear_d;
            case 5:
            case 11:
            case 37:
                // Codes 5, 11 and 37 use the fog background.
                return R.drawable.weather_bg_fog;
            case 16:
            case 17:
                // Codes 16 and 17 use the thunder background.
                return R.drawable.weather_bg_thunder;
            case 31:
                // Only code 31 uses the cold background.
                return R.drawable.weather_bg_cold;
            default:
                // Unlisted codes end up here, such as 9, 10, 27, 28, 32 and the -999 that
                // TransitionHandler uses for its default.
                return R.drawable.weather_bg_clear_d;
        }
    }

    /**
     * Same code grouping as getBgRes, but returning thumbnail resources. The two switches must be
     * kept in step when codes are added.
     */
    public static int getBgTumbleRes(int iconId, boolean isLight) {
        switch (iconId) {
            case 1:
            case 33:
                // Clear codes 1 and 33 split into day and night thumbnails.
                return isLight ? R.drawable.weather_bg_thumble_clear_d : R.drawable.weather_bg_thumble_clear_n;
            case 2:
            case 3:
            case 4:
            case 6:
            case 7:
            case 8:
            case 34:
            case 35:
            case 36:
            case 38:
                // Cloudy codes split into day and night thumbnails.
                return isLight ? R.drawable.weather_bg_thumble_cloudy_d : R.drawable.weather_bg_thumble_cloudy_n;
            case 12:
            case 13:
            case 14:
            case 15:
            case 39:
            case 40:
            case 41:
            case 42:
            case 18:
                // Rain codes, including 18, share one thumbnail.
                return R.drawable.weather_bg_thumble_rain;
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 29:
            case 43:
            case 44:
                // Snow, hail and sleet codes share the snow thumbnail.
                return R.drawable.weather_bg_thumble_snow;
            case 30:
                // Code 30 always gets the clear-day thumbnail.
                return R.drawable.weather_bg_thumble_clear_d;
            case 5:
            case 11:
            case 37:
                return R.drawable.weather_bg_thumble_fog;
            case 16:
            case 17:
                return R.drawable.weather_bg_thumble_thunder;
            case 31:
                return R.drawable.weather_bg_thumble_cold;
            default:
                // Any unlisted code falls back to the clear-day thumbnail.
                return R.drawable.weather_bg_thumble_clear_d;
        }
    }

}
