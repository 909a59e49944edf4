/*
 * Fills a detail panel, inflated from weather_bottom_layout into this ConstraintLayout, with
 * values from one WeatherData. bindData looks up its text views on each call. It picks the
 * forecast day whose 24-hour span holds the data's local current time, to get that day's high,
 * low, sunrise and sunset. It then writes the current conditions, each reading followed by its
 * unit string. init must run before bindData, because the views exist only after inflation, and
 * every constructor calls it.
 */
package com.ixvoro.iweather.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.renrafen.lib.weatherdata.core.module.weather.WeatherData;
import com.renrafen.lib.weatherdata.core.module.weather.WeatherDataUnitUtil;
import com.renrafen.lib.weatherdata.utils.DateUtils;
import com.ixvoro.iweather.R;

import java.util.concurrent.TimeUnit;

public class WeatherBottomLayout extends ConstraintLayout {
    public WeatherBottomLayout(Context context) {
        super(context);
        init(context);
    }

    public WeatherBottomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);

    }

    public WeatherBottomLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Inflating with this as the root attaches the layout's views directly under this
     * ConstraintLayout, where the later findViewById calls find them.
     */
    private void init(Context context) {
        inflate(context, R.layout.weather_bottom_layout, this);
    }

    public void bindData(WeatherData data) {
        TextView weatherSunRise = findViewById(R.id.weatherSunRise);
        TextView weatherSunSet = findViewById(R.id.weatherSunSet);
        TextView weatherFeelLike = findViewById(R.id.weatherFeelLike);
        TextView weatherHumidity = findViewById(R.id.weatherHumidity);
        TextView weatherWind = findViewById(R.id.weatherWind);
        TextView weatherVisibility = findViewById(R.id.weatherVisibility);
        TextView weatherPrecip = findViewById(R.id.weatherPrecip);
        TextView weatherPressure = findViewById(R.id.weatherPressure);
        TextView weatherDesc = findViewById(R.id.weatherDesc);

        Context context = getContext();
        WeatherData.CurrentConditions currentConditions = data.currentConditions;
        long currentTime = data.getLocalCurrentTimeMills();
        // These are placeholders for the description when no forecast day contains the current
        // time. In that case the sunrise and sunset views also keep whatever text they held
        // before.
        String highText = getResources().getString(R.string.default_weather_text);
        String lowText = getResources().getString(R.string.default_weather_text);
        // Use the forecast day that contains the current time
        for (WeatherData.Day day : data.dayForecast) {
            // Both ends are inclusive, so an instant exactly on a day boundary matches the earlier
            // day and the break keeps it.
            if (day.localMills <= currentTime && currentTime <= day.localMills + TimeUnit.DAYS.toMillis(1)) {
                highText = String.valueOf(day.dayTime.showHighTemperature(context));
                lowText = String.valueOf(day.dayTime.showLowTemperature(context));
                // The true argument is passed to DateUtils.getClockOnFormatString along with the
                // day's local sunrise time.
                weatherSunRise.setText(DateUtils.getClockOnFormatString(context, true, day.localSunriseMills));
                weatherSunSet.setText(DateUtils.getClockOnFormatString(context, true, day.localSunsetMills));
                break;
            }
        }
        // The weather_desc format string receives three arguments in order: the current weather
        // text, then the high, then the low.
        weatherDesc.setText(getResources().getString(R.string.weather_desc, currentConditions.showWeatherText(context), highText, lowText));
        weatherFeelLike.setText(String.valueOf(currentConditions.showRealFeel(context)));
        weatherHumidity.setText(currentConditions.showHumidity(context));
        // Each reading is joined to its unit with one space, so a value "12" and a unit string
        // "km/h" give "12 km/h". The same pattern is used for visibility, precipitation and
        // pressure below.
        weatherWind.setText(String.format("%s %s", currentConditions.showWindSpeed(context), WeatherDataUnitUtil.getSpeedUnit(context)));
        weatherVisibility.setText(String.format("%s %s", currentConditions.showVisibility(context), WeatherDataUnitUtil.getDistanceUnit(context)));
        weatherPrecip.setText(String.format("%s %s", currentConditions.showPrecipitationOverSix(context), WeatherDataUnitUtil.getPrecUnit(context)));
        weatherPressure.setText(String.format("%s %s", currentConditions.showPressure(context), WeatherDataUnitUtil.getPresUnit(context)));
    }
}
