/*
 * Robolectric tests for the SDK's settings, each run on the application that startSdk returns.
 * Unit choices and refresh intervals are written through the managers and read back through a new
 * SDKContentProvider.ContentProviderHelper. WeatherData.CurrentConditions must convert its raw
 * values by the unit stored at the moment a show method is called. resetMainApp must put a content
 * observer on the main app's data URI, and startWork must refresh only cities whose weather is
 * older than the stored interval.
 */
package com.renrafen.lib.weatherdata.core;

import static com.ixvoro.iweather.Device.city;
import static com.renrafen.lib.weatherdata.WeatherDataTestSupport.startSdk;
import static com.renrafen.lib.weatherdata.WeatherDataTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.Uri;

import com.renrafen.lib.weatherdata.base.R;
import com.renrafen.lib.weatherdata.core.config.SDKConfigManager;
import com.renrafen.lib.weatherdata.core.config.SDKConfigManagerImpl;
import com.renrafen.lib.weatherdata.core.config.SDKConfigUnit;
import com.renrafen.lib.weatherdata.core.module.cityWeather.CityWeather;
import com.renrafen.lib.weatherdata.core.module.cityWeather.CityWeatherManager;
import com.renrafen.lib.weatherdata.core.module.weather.WeatherData;
import com.renrafen.lib.weatherdata.core.module.weather.WeatherDataUnit;
import com.renrafen.lib.weatherdata.core.module.weather.WeatherDataUnitManager;
import com.renrafen.lib.weatherdata.core.module.weather.WeatherDataUnitUtil;
import com.renrafen.lib.weatherdata.core.sync.SDKSyncInfo;
import com.renrafen.lib.weatherdata.core.sync.SDKSyncManagerImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdkConfigJobsTest {
    /**
     * One hour in milliseconds (3,600,000); HOUR / 2 is 1,800,000 and HOUR / 6 is ten minutes.
     */
    private static final long HOUR = 60 * 60 * 1000L;

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = startSdk();
    }

    @Test
    public void unitsPersistThroughTheProviderAndConvertValues() {
        WeatherDataUnitManager units = SDKContext.getInstance().getWeatherConfig();
        SDKContentProvider.ContentProviderHelper helper = new SDKContentProvider.ContentProviderHelper(app);
        // Nothing stored yet: the reader keeps its own defaults.
        assertNull(helper.getUnitConfig(app).getTemp());
        // The raw fields are set once and never changed; each show call reads the unit setting
        // when it runs, so the same object shows 20, then 68, then 20 again as the temperature
        // unit changes.
        WeatherData.CurrentConditions current = new WeatherData(app).currentConditions;
        current.temperature = 20;
        current.windSpeed = 10;
        current.visibility = 10;
        current.pressure = 101.3f;
        current.precipitationOverSix = 10;
        assertEquals(20, current.showTemperature(app));
        assertEquals("°C", app.getString(WeatherDataUnitUtil.getTempRes(app)));

        units.setTempUnit(WeatherDataUnitManager.TEMP_UNIT_F);
        units.setSpeedUnit(WeatherDataUnitManager.SPEED_UNIT_KPH);
        units.setDistanceUnit(WeatherDataUnitManager.DISTANCE_UNIT_MILE);
        units.setPresUnit(WeatherDataUnitManager.PRES_UNIT_HPA);
        units.setPrecUnit(WeatherDataUnitManager.PREC_UNIT_IN);
        WeatherDataUnit stored = new SDKContentProvider.ContentProviderHelper(app).getUnitConfig(app);
        assertEquals(WeatherDataUnitManager.TEMP_UNIT_F, stored.getTemp());
        assertEquals(WeatherDataUnitManager.SPEED_UNIT_KPH, stored.getSpeed());
        assertEquals(WeatherDataUnitManager.DISTANCE_UNIT_MILE, stored.getDistance());
        assertEquals(WeatherDataUnitManager.PRES_UNIT_HPA, stored.getPres());
        assertEquals(WeatherDataUnitManager.PREC_UNIT_IN, stored.getPrec());

        // Worked conversions from the raw values: 20 °C gives 20 × 9 / 5 + 32 = 68 °F; wind 10
        // shows as 36.0 kph (10 × 3.6); visibility 10 shows as 6.2 miles (about 10 × 0.621);
        // pressure 101.3 shows as 1013.0 hPa (times 10); precipitation 10 shows as 10 / 25.4 ≈
        // 0.39 in.
        assertEquals(68, current.showTemperature(app));
        assertEquals("°F", app.getString(WeatherDataUnitUtil.getTempRes(app)));
        assertEquals("36.0", current.showWindSpeed(app));
        assertEquals("6.2", current.showVisibility(app));
        assertEquals("1013.0", current.showPressure(app));
        assertEquals(0.39f, current.showPrecipitationOverSix(app), 0.001f);
        units.setSpeedUnit(WeatherDataUnitManager.SPEED_UNIT_MPH);
        // Under mph the same raw wind of 10 shows as 22.4, about 10 × 2.237.
        assertEquals("22.4", current.showWindSpeed(app));

        units.setTempUnit(WeatherDataUnitManager.TEMP_UNIT_C);
        assertEquals(WeatherDataUnitManager.TEMP_UNIT_C,
                new SDKContentProvider.ContentProviderHelper(app).getUnitConfig(app).getTemp());
        assertEquals(20, current.showTemperature(app));

        // A config read from the provider is written back with only its update time changed, and
        // the next read must return 1234567.
        WeatherDataUnit timed = helper.getUnitConfig(app);
        timed.setUpdateTime(1234567L);
        helper.updateUnitConfig(app, timed, true);
        assertEquals(1234567L, helper.getUnitConfig(app).getUpdateTime());
    }

    @Test
    public void resetMainAppMovesTheCityObserverToTheNewMainApp() throws Exception {
        // The anonymous SDKSyncManagerImpl names another package as the main sync app, so
        // resetMainApp has a different main app to move to.
        SDKContext.getInstance().setSDKSyncManager(new SDKSyncManagerImpl() {
            @Override
            public SDKSyncInfo getMainSyncInfo(Context context) {
                return new SDKSyncInfo("com.example.main");
            }
        });
        SDKContext.getInstance().resetMainApp();
        final Uri mainCities = new SDKContentProvider.ContentProviderUriUtil.ContentProviderConfig("com.example.main").mDataObserverUri;
        // waitFor polls until Robolectric's shadow resolver lists an observer on that package's
        // data observer URI, so the test does not require the registration to finish inside
        // resetMainApp.
        waitFor(() -> !shadowOf(app.getContentResolver()).getContentObservers(mainCities).isEmpty());
    }

    @Test
    public void intervalsPersistAndTheUpdateHandlerRefreshesStaleCities() throws Exception {
        SDKConfigManager config = SDKContext.getInstance().getSDKConfig();
        // Defaults before anything is stored: 900,000 ms (15 minutes) for location and 10,800,000
        // ms (3 hours) for weather.
        assertEquals(15 * 60 * 1000L, config.getAutoLocationConfig(app));
        assertEquals(3 * HOUR, config.getAutoUpdateWeatherConfig(app));

        // The location setter takes no Context while the weather setter does; setting 6 hours and
        // then 1 hour checks that the later write replaces the earlier one.
        config.setAutoLocationConfig(HOUR / 2);
        config.setAutoUpdateWeatherConfig(app, 6 * HOUR);
        config.setAutoUpdateWeatherConfig(app, HOUR);
        SDKConfigUnit stored = new SDKContentProvider.ContentProviderHelper(app).getSDKConfig(app);
        assertEquals(HOUR / 2, stored.getAutoLocationTime());
        assertEquals(HOUR, stored.getUpdateWeatherTime());
        // A new SDKConfigManagerImpl also reads HOUR, so the value comes from the provider, not
        // from state held in one manager instance.
        assertEquals(HOUR, new SDKConfigManagerImpl().getAutoUpdateWeatherConfig(app));

        // Weather two hours old is stale under the one-hour interval; ten minutes old is not.
        CityWeatherManager manager = CityWeatherManager.getInstance();
        CityWeather fresh = withWeatherAge(city("Cairo", 30.04, 31.24), HOUR / 6);
        CityWeather stale = withWeatherAge(city("Mumbai", 19.08, 72.88), 2 * HOUR);
        final int freshId = manager.addCityWeatherSync(fresh).cityId;
        final int staleId = manager.addCityWeatherSync(stale).cityId;
        final long freshTime = manager.getCityWeathersByIdSync(freshId).weatherData.updateTime;

        // stopWork is in finally so the background work is stopped even when the wait times out
        // and the test fails.
        SDKContext.getInstance().startWork();
        try {
            waitFor(() -> manager.getCityWeathersByIdSync(staleId).weatherData.canUse);
        } finally {
            SDKContext.getInstance().stopWork();
        }
        // Only the stale city was refreshed: it now holds the 30-degree reply, while the fresh
        // city's update time is unchanged.
        assertEquals(30, manager.getCityWeathersByIdSync(staleId).weatherData.currentConditions.temperature);
        assertEquals(freshTime, manager.getCityWeathersByIdSync(freshId).weatherData.updateTime);
    }

    /**
     * Builds a CityWeather whose new WeatherData is dated age milliseconds ago; age 2 × HOUR gives
     * an updateTime two hours before now, past the one-hour interval.
     */
    private CityWeather withWeatherAge(com.renrafen.lib.weatherdata.core.module.city.CityData cityData, long age) {
        CityWeather cityWeather = new CityWeather(cityData);
        cityWeather.weatherData = new WeatherData(app);
        cityWeather.weatherData.updateTime = System.currentTimeMillis() - age;
        return cityWeather;
    }
}
