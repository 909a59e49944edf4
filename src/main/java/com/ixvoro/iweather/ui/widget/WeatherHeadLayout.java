/*
 * Shows the header of a city's weather screen and animates it as an app bar collapses. init
 * inflates weather_head_layout and caches seven text views in fields. bindData fills them from a
 * CityWeather: the city name, the current weather text and temperature, the weekday name, and the
 * high and low of the forecast day that spans the local current time. As an AppBarLayout offset
 * listener, onOffsetChanged fades and shifts the same cached views. The fields are set in init,
 * which every constructor calls first.
 */
package com.ixvoro.iweather.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renrafen.lib.weatherdata.core.module.cityWeather.CityWeather;
import com.renrafen.lib.weatherdata.core.module.weather.WeatherData;
import com.ixvoro.iweather.R;
import com.google.android.material.appbar.AppBarLayout;

import java.util.concurrent.TimeUnit;

public class WeatherHeadLayout extends FrameLayout implements AppBarLayout.OnOffsetChangedListener {
    private TextView weatherCityName;
    private TextView weatherText;
    private TextView weatherTemp;
    private TextView weatherWeekName;
    private TextView weatherToday;
    private TextView weatherHighTemp;
    private TextView weatherLowTemp;

    public WeatherHeadLayout(Context context) {
        super(context);
        init(context);
    }

    public WeatherHeadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WeatherHeadLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Caching the views here lets onOffsetChanged, which can run often during a scroll, use them
     * without repeated lookups.
     */
    private void init(Context context) {
        inflate(context, R.layout.weather_head_layout, this);
        weatherCityName = findViewById(R.id.weatherCityName);
        weatherText = findViewById(R.id.weatherText);
        weatherTemp = findViewById(R.id.weatherTemp);
        weatherWeekName = findViewById(R.id.weatherWeekName);
        weatherToday = findViewById(R.id.weatherToday);
        weatherHighTemp = findViewById(R.id.weatherHighTemp);
        weatherLowTemp = findViewById(R.id.weatherLowTemp);
    }

    public void bindData(CityWeather cityWeather) {
        WeatherData weatherData = cityWeather.weatherData;
        WeatherData.CurrentConditions currentConditions = weatherData.currentConditions;
        weatherCityName.setText(cityWeather.cityData.showAddressName);
        Context context = getContext();
        // Made visible on every bind, whatever state it was left in before.
        weatherToday.setVisibility(VISIBLE);
        weatherText.setText(currentConditions.showWeatherText(context));
        weatherTemp.setText(String.valueOf(currentConditions.showTemperature(context)));
        // "EEEE" is passed as the date pattern, which in standard date formatting means the full
        // weekday name, such as Monday.
        weatherWeekName.setText(weatherData.getLocalCurrentDate("EEEE"));
        long currentTime = weatherData.getLocalCurrentTimeMills();
        // Use the forecast day that contains the city's local time
        for (WeatherData.Day day : weatherData.dayForecast) {
            // If no day matches, the high and low views keep the text they held before this call.
            if (day.localMills <= currentTime && currentTime <= day.localMills + TimeUnit.DAYS.toMillis(1)) {
                weatherHighTemp.setText(String.valueOf(day.dayTime.showHighTemperature(context)));
                weatherLowTemp.setText(String.valueOf(day.dayTime.showLowTemperature(context)));
                break;
            }
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

        // Fade out and shift the header views as the app bar collapses
        int offset = Math.abs(verticalOffset);
        // Alpha falls linearly from 1 at offset 0 to 0 once the offset reaches the view height
        // divided by 2.34. For example, a height of 468 and an offset of 100 give 1 - 234/468 =
        // 0.5.
        float alpha = 1f - (offset * 2.34f / getHeight());
        // The city name and weather text move by 85% of the offset, and the temperature moves by
        // 68%. An offset of 100 gives 85 and 68 pixels after the int cast.
        double cityTranslation = offset - 0.15 * offset;
        double weatherTempTranslation = offset - 0.32 * offset;
        weatherCityName.setTranslationY((int) cityTranslation);
        weatherText.setTranslationY((int) cityTranslation);
        weatherTemp.setTranslationY((int) weatherTempTranslation);
        weatherTemp.setAlpha(alpha);
        weatherWeekName.setAlpha(alpha);
        weatherHighTemp.setAlpha(alpha);
        // The low temperature is dimmed to half the shared alpha, so 0.5 above becomes 0.25.
        weatherLowTemp.setAlpha(alpha / 2);
        weatherToday.setAlpha(alpha);
    }
}
