/*
 * Maps a weather code to an icon resource id, with or without a day/night choice.
 */
package com.renrafen.lib.weatherdata.core.module.weather.icon;

import android.content.Context;

/**
 * 天气代码到图标资源的映射
 */
public interface IWeatherIconAdapter {
    /**
     * @param isLight 是否白天
     */
    int getIconRes(Context context, int code, boolean isLight);

    int getIconRes(Context context, int code);
}
