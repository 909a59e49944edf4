/*
 * Robolectric tests for the city and weather jobs of CityWeatherManager and the parsers behind it,
 * run on the SDK started by startSdk with DeviceGeocoder as a shadow. Asynchronous calls answer
 * through callbacks of the form (context, code, data, extra). Each test stores the code or data in
 * an atomic or synchronized holder, polls with waitFor until it changes, and then asserts on what
 * was stored, often reading the city back with getCityWeathersByIdSync. Among the results the
 * tests pin down are -1 for a successful call, observer events for add, update and delete, and
 * weather filled from the XML source when the first source answers nothing.
 */
package com.renrafen.lib.weatherdata.core.module.cityWeather;

import static com.ixvoro.iweather.Device.city;
import static com.renrafen.lib.weatherdata.WeatherDataTestSupport.startSdk;
import static com.renrafen.lib.weatherdata.WeatherDataTestSupport.startSilentFor;
import static com.renrafen.lib.weatherdata.WeatherDataTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;

import com.ixvoro.iweather.Device;
import com.ixvoro.iweather.DeviceGeocoder;
import com.renrafen.lib.weatherdata.base.R;
import com.renrafen.lib.weatherdata.core.SDKContext;
import com.renrafen.lib.weatherdata.core.module.city.CityData;
import com.renrafen.lib.weatherdata.core.module.city.CityDataSource;
import com.renrafen.lib.weatherdata.core.module.weather.WeatherData;
import com.renrafen.lib.weatherdata.core.module.weather.WeatherDataFactory;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceGeocoder.class)
public class CityWeatherJobsTest {
    private Application app;
    private CityWeatherManager manager;

    @Before
    public void setUp() throws Exception {
        app = startSdk();
        manager = CityWeatherManager.getInstance();
    }

    @Test
    public void searchFindsCitiesByName() throws Exception {
        final AtomicReference<List<CityData>> found = new AtomicReference<>();
        final AtomicInteger code = new AtomicInteger();
        // The callback's code goes to code and its list to found; the wait ends on a non-null
        // list, which works for the no-match case only because an empty list, not null, is
        // delivered.
        CityDataSource.get(app, "san", null, (context, c, datas, extra) -> {
            code.set(c);
            found.set(datas);
        });
        waitFor(() -> found.get() != null);
        assertEquals(-1, code.get());
        assertEquals(2, found.get().size());
        assertEquals("San Francisco", found.get().get(0).cityName);
        assertEquals("San Diego, US", found.get().get(1).showAddressName);
        assertEquals(-117.16, found.get().get(1).lng, 0.001);

        found.set(null);
        CityDataSource.get(app, "Atlantis", null, (context, c, datas, extra) -> {
            code.set(c);
            found.set(datas);
        });
        waitFor(() -> found.get() != null);
        // A name with no match still reports -1, with an empty list rather than an error code.
        assertEquals(-1, code.get());
        assertTrue(found.get().isEmpty());
    }

    @Test
    public void addListSetCurrentAndDelete() throws Exception {
        // city(...) gives a CityData from a name, lat and lng (Cairo's lng of 31.24 is checked
        // below), and addCityWeatherSync returns the stored CityWeather whose cityId the later
        // calls use.
        CityWeather cairo = manager.addCityWeatherSync(city("Cairo", 30.04, 31.24));
        CityWeather sydney = manager.addCityWeatherSync(city("Sydney", -33.87, 151.21));
        assertNotNull(cairo);
        assertNotNull(sydney);

        final AtomicReference<List<CityWeather>> all = new AtomicReference<>();
        manager.getAllCityWeathers((context, code, data, extra) -> all.set(data));
        waitFor(() -> all.get() != null);
        // There are three entries, not two: an entry with cityId 0 is listed before the added
        // cities, which follow in the order they were added.
        assertEquals(3, all.get().size());
        assertEquals(0, all.get().get(0).cityId);
        assertEquals("Cairo", all.get().get(1).cityData.cityName);
        assertEquals("Sydney", all.get().get(2).cityData.cityName);
        assertEquals(31.24, all.get().get(1).cityData.lng, 0.001);

        // Making Sydney current must also clear isCurrent on the location city.
        assertTrue(manager.setCurrentCityWeatherSync(sydney));
        assertEquals(sydney.cityId, manager.getCurrentCityWeatherSync().cityId);
        assertFalse(manager.getLocationCityWeatherSync().isCurrent);

        final List<Integer> codes = Collections.synchronizedList(new ArrayList<>());
        // Deleting the same city twice gives -1 the first time and 1 the second; each waitFor
        // makes the codes arrive in call order before the list is compared.
        manager.deleteCityWeather(cairo, (context, code, data, extra) -> codes.add(code));
        waitFor(() -> codes.size() == 1);
        manager.deleteCityWeather(cairo, (context, code, data, extra) -> codes.add(code));
        waitFor(() -> codes.size() == 2);
        assertEquals(Arrays.asList(-1, 1), codes);
        // Updating the deleted city changes no row, so it gives no city back.
        assertNull(manager.updateCityWeatherSync(cairo));
        // deleteCityWeatherByIdSync(0) does not remove the id-0 entry: two cities stay, id 0 first
        // and Sydney second, and Cairo is gone.
        manager.deleteCityWeatherByIdSync(0);
        List<CityWeather> left = manager.getAllCityWeathersSync();
        assertEquals(2, left.size());
        assertEquals(0, left.get(0).cityId);
        assertEquals(sydney.cityId, left.get(1).cityId);
    }

    @Test
    public void updateStoresForecastCurrentConditionsAndAqi() throws Exception {
        CityWeather sanFrancisco = manager.addCityWeatherSync(city("San Francisco", 37.77, -122.42));
        CityWeather sydney = manager.addCityWeatherSync(city("Sydney", -33.87, 151.21));

        final AtomicInteger code = new AtomicInteger();
        manager.updateCityWeather(sanFrancisco, true, (context, c, data, extra) -> code.set(c));
        // code starts at 0, so this wait relies on the callback never passing 0.
        waitFor(() -> code.get() != 0);
        assertEquals(-1, code.get());
        // The record read back by id must hold the whole reply: both forecasts, the current
        // conditions, the AQI and the location id.
        WeatherData weather = manager.getCityWeathersByIdSync(sanFrancisco.cityId).weatherData;
        assertTrue(weather.canUse);
        assertEquals(7, weather.dayForecast.size());
        assertEquals(24, weather.hourForecast.size());
        assertEquals(16, weather.currentConditions.temperature);
        assertEquals(5.1, weather.currentConditions.windSpeed, 0.01);
        assertEquals(38, weather.currentConditions.aqi.aqi, 0.01);
        assertEquals(18, weather.dayForecast.get(0).dayTime.highTemperature);
        assertEquals(1001, manager.getCityWeathersByIdSync(sanFrancisco.cityId).cityData.getLId(app));

        // The SDK's start-up task refreshes every city whose weather is missing or stale.
        final List<Integer> progress = Collections.synchronizedList(new ArrayList<>());
        // San Francisco already has fresh weather and Sydney was never updated, so Sydney is the
        // city the start-up task must fill; the wait needs both the 775 progress code and Sydney's
        // usable weather.
        SDKContext.getInstance().init((context, c, data, extra) -> progress.add(c));
        waitFor(() -> progress.contains(775)
                && manager.getCityWeathersByIdSync(sydney.cityId).weatherData.canUse);
        assertEquals(774, (int) progress.get(0));
        WeatherData sydneyWeather = manager.getCityWeathersByIdSync(sydney.cityId).weatherData;
        assertEquals(23, sydneyWeather.currentConditions.temperature);
        assertEquals(7, sydneyWeather.dayForecast.size());
        assertEquals(25, sydneyWeather.currentConditions.aqi.aqi, 0.01);
    }

    @Test
    public void xmlSourceFillsWeatherWhenSourceZeroAnswersNothing() throws Exception {
        CityWeather reykjavik = manager.addCityWeatherSync(city("Reykjavik", 64.15, -21.94));
        // The current lib.net.server value is kept so finally can put it back; meanwhile the
        // property points at a local server that answers nothing for the first source.
        String stubServer = System.getProperty("lib.net.server");
        HttpServer silentSourceZero = startSilentFor("w.ws.dorroto.com");
        System.setProperty("lib.net.server", "http://127.0.0.1:" + silentSourceZero.getAddress().getPort());
        try {
            assertNotNull(manager.updateCityWeatherSync(reykjavik));
        } finally {
            // Restoring the property and stopping the silent server in finally keeps later tests
            // on the previous server even if the update throws.
            System.setProperty("lib.net.server", stubServer);
            silentSourceZero.stop(0);
        }
        // The weather counts as usable although the first source gave nothing, so the XML source
        // alone filled the conditions, both forecasts and the AQI.
        WeatherData weather = manager.getCityWeathersByIdSync(reykjavik.cityId).weatherData;
        assertTrue(weather.canUse);
        assertEquals("Overcast and light snow", weather.currentConditions.weatherText);
        assertEquals(-1, weather.currentConditions.temperature);
        assertFalse(weather.dayForecast.isEmpty());
        assertFalse(weather.hourForecast.isEmpty());
        assertEquals(12, weather.currentConditions.aqi.aqi, 0.01);
    }

    @Test
    public void twelveHourRepliesAndAqiWithAMissingPollutant() {
        // The two hourly entries straddle midnight: 11:00 PM on 03/04 and 12:00 AM on 03/05, with
        // a GMT offset of 0.
        String xml = "<adc_database><local><currentGmtOffset>0</currentGmtOffset></local><forecast><hourly>"
                + "<hour time=\"11:00 PM\"><obsdate>03/04/2020</obsdate></hour>"
                + "<hour time=\"12:00 AM\"><obsdate>03/05/2020</obsdate></hour>"
                + "</hourly></forecast></adc_database>";
        WeatherData weather = WeatherDataFactory.creatorData(app, city("Cairo", 30.04, 31.24), 1, 0, xml);
        // 12:00 AM is shown as 00:00 on the 24-hour clock, and its gmtMills is exactly 3,600,000
        // ms after 11:00 PM on the day before, so the date rolls over.
        assertEquals("00:00", weather.hourForecast.get(1).time);
        assertEquals(60 * 60 * 1000L, weather.hourForecast.get(1).gmtMills - weather.hourForecast.get(0).gmtMills);

        // The overall aqi is 40, but detail_aqi holds only pm25.
        String aqi = "{\"status\":\"ok\",\"data\":{\"name\":\"Cairo\",\"aqi\":40,\"detail_aqi\":{\"pm25\":40}}}";
        // addAqiData returns false for this reply, yet it still records the overall value, so the
        // aqi field is 40.
        assertFalse(WeatherDataFactory.addAqiData(app, weather, aqi));
        assertEquals(40, weather.currentConditions.aqi.aqi, 0.01);
    }

    @Test
    public void locationCityIsNamedFromTheDeviceFixAndGetsWeather() throws Exception {
        // Fine location permission is granted first; with no device fix the update then ends with
        // code 1025 rather than -1.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        final AtomicInteger code = new AtomicInteger();
        manager.updateLocationCityWeather(true, (context, c, data, extra) -> code.set(c));
        waitFor(() -> code.get() != 0);
        assertEquals(1025, code.get());

        // Device.locate supplies a fix at lat 1.30, lng 103.84 along with place names, and the
        // second update turns it into a location city named Singapore.
        Device.locate(app, 1.30, 103.84, "Singapore", null, "Singapore");

        // code is reset to 0 so the second wait sees only the new callback.
        code.set(0);
        final AtomicReference<CityWeather> result = new AtomicReference<>();
        manager.updateLocationCityWeather(true, (context, c, data, extra) -> {
            code.set(c);
            result.set(data);
        });
        waitFor(() -> code.get() != 0);
        assertEquals(-1, code.get());
        CityWeather location = manager.getLocationCityWeatherSync();
        assertEquals("Singapore", location.cityData.cityName);
        assertEquals(1.30, location.cityData.lat, 0.001);
        assertEquals(31, location.weatherData.currentConditions.temperature);
        assertEquals(7, location.weatherData.dayForecast.size());
    }

    @Test
    public void observerHearsAddUpdateAndDelete() throws Exception {
        final List<String> heard = Collections.synchronizedList(new ArrayList<>());
        // heard collects every city and weather event as a "kind op id" string, and this observer
        // returns false from onWeatherWarning.
        manager.registerCityWeatherObserver(app, new RecordingObserver(heard, false));
        // An observer that leaves when first told.
        final List<String> heardOnce = Collections.synchronizedList(new ArrayList<>());
        manager.registerCityWeatherObserver(app, new RecordingObserver(heardOnce, false) {
            @Override
            public void onCityChange(Context context, List<CityWeather> cityWeathers, int op, CityWeather cityWeather) {
                super.onCityChange(context, cityWeathers, op, cityWeather);
                // It unregisters from inside its own callback; the test expects this to work, so
                // heardOnce keeps only the add event.
                manager.unregisterCityWeatherObserver(context, this);
            }
        });
        CityWeather cairo = manager.addCityWeatherSync(city("Cairo", 30.04, 31.24));
        // Each wait targets one event: an add gives op 1 on onCityChange, an update gives op 3 on
        // onWeatherChange, and a delete gives op 2 on onCityChange.
        waitFor(() -> heard.contains("city 1 " + cairo.cityId));
        manager.updateCityWeatherSync(cairo);
        waitFor(() -> heard.contains("weather 3 " + cairo.cityId));
        manager.deleteCityWeatherSync(cairo);
        waitFor(() -> heard.contains("city 2 " + cairo.cityId));
        // Exactly three events reach the first observer, so none of the three calls raises a
        // second city or weather event.
        assertEquals(3, heard.size());
        assertEquals(Arrays.asList("city 1 " + cairo.cityId), heardOnce);
    }

    @Test
    public void weatherWarningIsOfferedOnce() throws Exception {
        final List<String> heard = Collections.synchronizedList(new ArrayList<>());
        manager.registerCityWeatherObserver(app, new RecordingObserver(heard, true));
        CityWeather singapore = manager.addCityWeatherSync(city("Singapore", 1.29, 103.85));
        manager.updateCityWeatherSync(singapore);
        waitFor(() -> heard.contains("warning " + singapore.cityId));
        WeatherData.WeatherWarning warning = manager.getCityWeathersByIdSync(singapore.cityId).weatherData.weatherWarning;
        assertEquals(app.getString(R.string.wearther_warning_th), warning.type);
        assertEquals("O", warning.grade);
        assertFalse(warning.isWarningTimeOut());
        assertEquals(1004, manager.getCityWeathersByIdSync(singapore.cityId).cityData.getLId(app));

        // After heard is cleared, a second update of the same city raises the weather event but
        // does not call onWeatherWarning again; waiting on the weather event first gives the
        // absence check meaning.
        heard.clear();
        manager.updateCityWeatherSync(singapore);
        waitFor(() -> heard.contains("weather 3 " + singapore.cityId));
        assertFalse(heard.contains("warning " + singapore.cityId));
    }

    /**
     * Records each callback as "kind op cityId" in the list it is given, ignores
     * onCityWeatherChange, and answers onWeatherWarning with the showWarning flag fixed at
     * construction.
     */
    private static class RecordingObserver implements CityWeatherManager.CityWeatherObserver {
        private final List<String> heard;
        private final boolean showWarning;

        RecordingObserver(List<String> heard, boolean showWarning) {
            this.heard = heard;
            this.showWarning = showWarning;
        }

        @Override
        public void onCityWeatherChange(Context context, List<CityWeather> cityWeathers, int data, int op, CityWeather cityWeather) {
        }

        @Override
        public void onCityChange(Context context, List<CityWeather> cityWeathers, int op, CityWeather cityWeather) {
            heard.add("city " + op + " " + cityWeather.cityId);
        }

        @Override
        public void onWeatherChange(Context context, List<CityWeather> cityWeathers, int op, CityWeather cityWeather) {
            heard.add("weather " + op + " " + cityWeather.cityId);
        }

        @Override
        public boolean onWeatherWarning(Context context, CityWeather cityWeather) {
            heard.add("warning " + cityWeather.cityId);
            // The flag goes back to the manager; weatherWarningIsOfferedOnce passes true.
            return showWarning;
        }
    }
}
