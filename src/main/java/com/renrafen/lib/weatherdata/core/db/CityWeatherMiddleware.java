/*
 * Stores one city's weather as a database row and rebuilds the in-memory CityWeather from it; the
 * cityId field carries a LitePal column annotation. Both constructors run recoveryCityWeather,
 * which copies the id and flags, then serializes the CityData into the cityData JSON string and
 * the WeatherData into the weatherData JSON string, in that order. createCityWeather reverses
 * this: it parses both strings into new CityData and WeatherData objects. Values that are not
 * stored are recomputed while parsing: local and adjusted millis, each hour's daylight flag, and
 * the warning background color. NaNJSONObject keeps infinite or NaN numbers from aborting the
 * weather serialization.
 */
package com.renrafen.lib.weatherdata.core.db;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.renrafen.lib.weatherdata.core.DataSupportPatch;
import com.renrafen.lib.weatherdata.core.SDKContext;
import com.renrafen.lib.weatherdata.core.module.city.CityData;
import com.renrafen.lib.weatherdata.core.module.cityWeather.CityWeather;
import com.renrafen.lib.weatherdata.core.module.weather.WeatherData;
import com.renrafen.lib.weatherdata.core.module.weather.WeatherDataFactory;
import com.renrafen.lib.weatherdata.utils.WarningUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.annotation.Column;

public class CityWeatherMiddleware extends DataSupportPatch{

    /**
     * Stored form of the CityWeather.isCurrent boolean: recoveryCityWeather writes 1 or 0, and
     * createCityWeather treats only 1 as true.
     */
    public static final int DB_VALUE_IS_CURRENT = 1;
    public static final int DB_VALUE_NOT_CURRENT = 0;

    public static final String DB_COLUMN_NAME_CITYDATA = "citydata";
    public static final String DB_COLUMN_NAME_CITYDATA_OLD = "citydatares";
    public static final String DB_COLUMN_NAME_CITYID = "cityid";
    public static final String DB_COLUMN_NAME_IS_CURRENT = "iscurrent";
    public static final String DB_COLUMN_NAME_WEATHERDATA = "weatherdata";
    public static final String DB_COLUMN_NAME_WEATHERDATA_OLD = "weatherdatares";
    public static final String DB_COLUMN_UPDATA_CITY = "updatecity";
    public static final String DB_COLUMN_UPDATA_CURRENT = "updatecurrent";
    public static final String DB_COLUMN_UPDATA_WEATHER = "updateweather";
    public static final String DB_COLUMN_UPDATA_WEATHER_OLD = "update_weather";
    public static final String DB_CLEAR_DATA = "-5";
    public static final String DB_CLEAR_AUTO_ADD = "-4";

    /**
     * JSON text written by recoveryCity and read by createCity; it is null until recoveryCity
     * succeeds once.
     */
    public String cityData;
    /**
     * JSON text written by recoveryWeather and read by createWeather; the key names on both sides
     * must stay identical or fields silently read back as defaults.
     */
    public String weatherData;

    /**
     * Copied to and from CityWeather.cityId; resetId can overwrite it with the row's base object
     * id.
     */
    @Column(unique = true, defaultValue = "0")
    public int cityId;
    public boolean needWeather;
    /**
     * Holds DB_VALUE_IS_CURRENT or DB_VALUE_NOT_CURRENT rather than a boolean.
     */
    public int isCurrent;

    /**
     * Builds from an empty CityWeather using the SDK-wide context, so even a no-argument instance
     * already holds serialized default city and weather JSON.
     */
    public CityWeatherMiddleware() {
        this(SDKContext.getContext(), new CityWeather());
    }

    /**
     * Serializes the given CityWeather right away; a null cityWeather leaves every field at its
     * default.
     */
    public CityWeatherMiddleware(Context context, CityWeather cityWeather) {
        recoveryCityWeather(context, cityWeather);
    }

    /**
     * Makes cityId equal to the id reported by getBaseObjId, narrowed from long to int.
     */
    public void resetId() {
        this.cityId = (int) this.getBaseObjId();
    }

    /**
     * Builds a new CityWeather from this row. The booleans returned by createCity and
     * createWeather are ignored, so empty or unparsable JSON still yields a CityWeather, just with
     * unfilled city or weather objects. isCurrent becomes true only when the stored value is
     * exactly 1; for example, 0 or any other number gives false.
     */
    public CityWeather createCityWeather(Context context) {
        CityWeather cityWeather = new CityWeather();
        cityWeather.cityId = cityId;
        cityWeather.needWeather = this.needWeather;
        cityWeather.isCurrent = (this.isCurrent == DB_VALUE_IS_CURRENT);
        // The CityData is created only if the CityWeather constructor left it null, so createCity
        // always gets a target object.
        if(cityWeather.cityData == null) {
            cityWeather.cityData = new CityData(context);
        }
        createCity(context, cityWeather.cityData);

        // Same guard for the weather object, so createWeather always receives a non-null target.
        if(cityWeather.weatherData == null) {
            cityWeather.weatherData = new WeatherData(context);
        }
        createWeather(context, cityWeather.weatherData);

        return cityWeather;
    }

    /**
     * Parses cityData into the given CityData. It returns false when the string is empty or null,
     * or when the text is not valid JSON; in the invalid-JSON case nothing is assigned.
     */
    private boolean createCity(Context context, CityData city) {
        if((!TextUtils.isEmpty(this.cityData)) && city != null) {
            try {
                // Throws JSONException for malformed text, which is handled below by returning
                // false.
                JSONObject jsonObject = new JSONObject(this.cityData);
                if(city == null) {
                    return false;
                }

                // optDouble yields NaN and optLong yields 0 for a missing key, so a partial JSON
                // object still parses without error.
                city.lat = jsonObject.optDouble("lat");
                city.lng = jsonObject.optDouble("lng");
                city.cityName = jsonObject.optString("cityName");
                // The JSON key is shownAddressName while the field is showAddressName;
                // recoveryCity writes the same key, so the two must be renamed together.
                city.showAddressName = jsonObject.optString("shownAddressName");
                city.longName = jsonObject.optString("longName");
                city.lastUpdateTimeMills = jsonObject.optLong("lastUpdateTimeMills");

                // The nested lId values are copied only when the object is present; otherwise
                // city.lId keeps whatever it already held.
                JSONObject lIdObj = jsonObject.optJSONObject("lId");
                if(lIdObj != null) {
                    city.lId.l_id = lIdObj.optLong("l_id");
                    city.lId.lat = lIdObj.optDouble("lat");
                    city.lId.lng = lIdObj.optDouble("lng");
                }

            } catch (JSONException e) {
                return false;
            }
            return true;
        } else {
            return false;
        }
    }
    /**
     * Parses weatherData into the given WeatherData. Scalar fields are overwritten, while day and
     * hour entries are appended to the existing lists. Derived millis and daylight flags are
     * recomputed rather than read. It returns false for empty input, malformed JSON or any other
     * Throwable thrown while filling. Entries added before a failure stay in the lists.
     */
    private boolean createWeather(Context context, WeatherData weather) {
        if((!TextUtils.isEmpty(this.weatherData)) && weather != null) {
            try {
                JSONObject jsonObject = new JSONObject(this.weatherData);
                weather.updateTime = jsonObject.optLong("updateTime");
                weather.gmtOffsetMills = jsonObject.optLong("gmtOffsetMills");
                weather.canUse = jsonObject.optBoolean("canUse");
                // A missing currentConditions object leaves every current-condition field
                // untouched, except sunRise, sunSet and gmtOffsetMills, which are set after the
                // day loop.
                JSONObject currentObj = jsonObject.optJSONObject("currentConditions");

                if(currentObj != null) {
                    JSONObject aqiObj = currentObj.optJSONObject("aqi");
                    if(aqiObj != null) {
                        weather.currentConditions.aqi.name = aqiObj.optString("name");
                        // optDouble gives NaN for a missing key, which becomes a NaN Float; a
                        // value written as -999 by NaNJSONObject reads back as -999.
                        weather.currentConditions.aqi.aqi = new Float(aqiObj.optDouble("aqi"));
                        JSONObject normalObj = aqiObj.optJSONObject("normal");
                        if(normalObj != null) {
                            weather.currentConditions.aqi.normal.pm10 = new Float(normalObj.optDouble("pm10"));
                            weather.currentConditions.aqi.normal.pm25 = new Float(normalObj.optDouble("pm25"));
                            weather.currentConditions.aqi.normal.co = new Float(normalObj.optDouble("co"));
                            weather.currentConditions.aqi.normal.so2 = new Float(normalObj.optDouble("so2"));
                            weather.currentConditions.aqi.normal.o3 = new Float(normalObj.optDouble("o3"));
                            weather.currentConditions.aqi.normal.no2 = new Float(normalObj.optDouble("no2"));
                        }
                        JSONObject densityObj = aqiObj.optJSONObject("density");
                        if(densityObj != null) {
                            weather.currentConditions.aqi.density.pm10 = new Float(densityObj.optDouble("pm10"));
                            weather.currentConditions.aqi.density.pm25 = new Float(densityObj.optDouble("pm25"));
                            weather.currentConditions.aqi.density.co = new Float(densityObj.optDouble("co"));
                            weather.currentConditions.aqi.density.so2 = new Float(densityObj.optDouble("so2"));
                            weather.currentConditions.aqi.density.o3 = new Float(densityObj.optDouble("o3"));
                            weather.currentConditions.aqi.density.no2 = new Float(densityObj.optDouble("no2"));
                        }
                        // The AQI updateTime is kept as a string, unlike the top-level updateTime,
                        // which is a long.
                        weather.currentConditions.aqi.updateTime = aqiObj.optString("updateTime");
                    }
                    weather.currentConditions.observationTime = currentObj.optString("observationTime");
                    weather.currentConditions.station = currentObj.optString("station");
                    weather.currentConditions.stationDist = currentObj.optInt("stationDist");
                    weather.currentConditions.temperature = currentObj.optInt("temperature");
                    weather.currentConditions.forecaCode = currentObj.optString("forecaCode");
                    weather.currentConditions.weatherText = currentObj.optString("weatherText");
                    weather.currentConditions.weatherIcon = currentObj.optInt("weatherIcon");
                    weather.currentConditions.uvIndex = currentObj.optString("uvIndex");
                    weather.currentConditions.realFeel = currentObj.optInt("realFeel");
                    // Number fields are narrowed from double to float here, matching how
                    // recoveryWeather wrote them.
                    weather.currentConditions.windSpeed = (float)currentObj.optDouble("windSpeed");
                    weather.currentConditions.windDirection = currentObj.optString("windDirection");
                    weather.currentConditions.windGusts = currentObj.optInt("windGusts");
                    weather.currentConditions.humidity = currentObj.optString("humidity");
                    weather.currentConditions.pressure = (float)currentObj.optDouble("pressure");
                    weather.currentConditions.visibility = (float)currentObj.optDouble("visibility");
                    weather.currentConditions.precipitationOverSix = (float)currentObj.optDouble("precipitationOverSix");
                    weather.currentConditions.dewPoint = currentObj.optInt("dewPoint");
                    weather.currentConditions.dewPoint = currentObj.optInt("dewPoint");
                    weather.currentConditions.prestend = currentObj.optInt("prestend");
                    weather.currentConditions.c = currentObj.optInt("c");
                }

                // An absent dayForecast array makes optJSONArray return null, and the loop
                // condition then skips the loop entirely.
                JSONArray dayForecastArray = jsonObject.optJSONArray("dayForecast");
                // Offsets of sunrise and sunset from the day's gmtMills, plus a zone offset, taken
                // from the day entries for use by the hour loop and by currentConditions.
                long sunRise = 0, sunSet = 0, timeOffset = 0;

                for(int i = 0; (dayForecastArray != null && i < dayForecastArray.length()); i++) {
                    // If an element is not a JSON object this is null, and the next field read
                    // throws. The Throwable handler then makes the method return false.
                    JSONObject dayObject = dayForecastArray.optJSONObject(i);

                    WeatherData.Day item = new WeatherData.Day(context);
                    item.dayCode = dayObject.optString("dayCode");
                    item.sunRise = dayObject.optString("sunRise");
                    item.sunSet = dayObject.optString("sunSet");
                    item.gmtMills = dayObject.optLong("gmtMills");
                    item.gmtOffsetMills = dayObject.optLong("gmtOffsetMills");
                    // localMills and mills are never stored; they are always rebuilt from gmtMills
                    // and gmtOffsetMills by WeatherDataFactory, so a change there changes every
                    // reloaded value.
                    item.localMills = WeatherDataFactory.computeLocalMills(item.gmtMills, item.gmtOffsetMills);
                    item.mills = WeatherDataFactory.computeMills(item.gmtMills, item.gmtOffsetMills);

                    // Sunrise and sunset instants follow the same pattern: read the GMT value,
                    // then derive both local forms with the day's own offset.
                    item.gmtSunriseMills = dayObject.optLong("gmtSunriseMills");
                    item.localSunriseMills = WeatherDataFactory.computeLocalMills(item.gmtSunriseMills, item.gmtOffsetMills);
                    item.sunriseMills = WeatherDataFactory.computeMills(item.gmtSunriseMills, item.gmtOffsetMills);

                    item.gmtSunsetMills = dayObject.optLong("gmtSunsetMills");
                    item.localSunsetMills = WeatherDataFactory.computeLocalMills(item.gmtSunsetMills, item.gmtOffsetMills);
                    item.sunsetMills = WeatherDataFactory.computeMills(item.gmtSunsetMills, item.gmtOffsetMills);

                    // dayTime and nightTime are created only when present, so a day without them
                    // keeps whatever the Day constructor assigns.
                    JSONObject dayTimeObject = dayObject.optJSONObject("dayTime");
                    if(dayTimeObject != null) {
                        item.dayTime = new WeatherData.DayOrNightTime(context);
                        item.dayTime.forecaCode = dayTimeObject.optString("forecaCode");
                        item.dayTime.txtShort = dayTimeObject.optString("txtShort");
                        item.dayTime.weatherIcon = dayTimeObject.optInt("weatherIcon");
                        item.dayTime.highTemperature = dayTimeObject.optInt("highTemperature");
                        item.dayTime.lowTemperature = dayTimeObject.optInt("lowTemperature");
                        item.dayTime.windSpeed = (float)dayTimeObject.optDouble("windSpeed");
                        item.dayTime.windDirection = dayTimeObject.optString("windDirection");
                    }

                    JSONObject nightTimeObject = dayObject.optJSONObject("nightTime");
                    if(nightTimeObject != null) {
                        item.nightTime = new WeatherData.DayOrNightTime(context);
                        item.nightTime.forecaCode = nightTimeObject.optString("forecaCode");
                        item.nightTime.txtShort = nightTimeObject.optString("txtShort");
                        item.nightTime.weatherIcon = nightTimeObject.optInt("weatherIcon");
                        item.nightTime.highTemperature = nightTimeObject.optInt("highTemperature");
                        item.nightTime.lowTemperature = nightTimeObject.optInt("lowTemperature");
                        item.nightTime.windSpeed = (float)nightTimeObject.optDouble("windSpeed");
                        item.nightTime.windDirection = nightTimeObject.optString("windDirection");
                    }
                    item.observationTime = dayObject.optString("observationTime");
                    item.precipitation = (float)dayObject.optDouble("precipitation");
                    item.probabilityOfPrecipitation = dayObject.optInt("probabilityOfPrecipitation");
                    item.probabilityOfThunder = dayObject.optInt("probabilityOfThunder");
                    item.dayLength = dayObject.optInt("dayLength");
                    item.monRise = dayObject.optString("monRise");
                    item.monSet = dayObject.optString("monSet");
                    item.moonPhase = dayObject.optInt("moonPhase");
                    item.uvIndex = dayObject.optInt("uvIndex");
                    item.cloudAvg = dayObject.optInt("cloudAvg");
                    item.pressure = dayObject.optInt("pressure");
                    item.humidityAvg = dayObject.optInt("humidityAvg");
                    item.upt = dayObject.optString("upt");
                    // Appends, so calling this twice on the same WeatherData would duplicate the
                    // forecast entries.
                    weather.dayForecast.add(item);
                    // Each of the three values is taken from the first day where it is nonzero.
                    // For example, if day 0 has equal gmtSunriseMills and gmtMills, sunRise stays
                    // 0, and day 1's difference is used instead.
                    if(sunRise == 0) {
                        sunRise = item.gmtSunriseMills - item.gmtMills;
                    }
                    if(sunSet == 0) {
                        sunSet = item.gmtSunsetMills - item.gmtMills;
                    }
                    if(timeOffset == 0) {
                        timeOffset = item.gmtOffsetMills;
                    }
                }

                // With no day entries all three stay 0, and the hour loop then leaves isLight
                // unassigned.
                weather.currentConditions.sunRise = sunRise;
                weather.currentConditions.sunSet = sunSet;
                weather.currentConditions.gmtOffsetMills = timeOffset;

                // Hour entries are parsed like day entries; the absent-array and non-object cases
                // behave the same way.
                JSONArray hourForecastArray = jsonObject.optJSONArray("hourForecast");
                for(int i = 0; (hourForecastArray != null && i < hourForecastArray.length()); i++) {
                    JSONObject hourObject = hourForecastArray.optJSONObject(i);

                    WeatherData.Hour item = new WeatherData.Hour(context);
                    item.observationTime = hourObject.optString("observationTime");
                    item.time = hourObject.optString("time");
                    item.gmtMills = hourObject.optLong("gmtMills");
                    item.gmtOffsetMills = hourObject.optLong("gmtOffsetMills");
                    // As for days, the derived millis come from the entry's own gmtMills and
                    // gmtOffsetMills through WeatherDataFactory.
                    item.localMills = WeatherDataFactory.computeLocalMills(item.gmtMills, item.gmtOffsetMills);
                    item.mills = WeatherDataFactory.computeMills(item.gmtMills, item.gmtOffsetMills);
                    item.temperature = hourObject.optInt("temperature");
                    item.txtShort = hourObject.optString("txtShort");
                    item.forecaCode = hourObject.optString("forecaCode");
                    item.weatherIcon = hourObject.optInt("weatherIcon");
                    item.realFeel = hourObject.optInt("realFeel");
                    item.precipitation = (float)hourObject.optDouble("precipitation");
                    item.windSpeed = (float)hourObject.optDouble("windSpeed");
                    item.windDirection = hourObject.optString("windDirection");
                    item.humidity = hourObject.optInt("humidity");
                    item.pressure = hourObject.optInt("pressure");
                    item.probabilityOfPrecipitation = hourObject.optInt("probabilityOfPrecipitation");
                    item.probabilityOfThunder = hourObject.optInt("probabilityOfThunder");
                    item.dewPoint = hourObject.optInt("dewPoint");
                    item.uvIndex =  hourObject.optString("uvIndex");
                    item.visibility = (float)hourObject.optDouble("visibility");
                    item.c = hourObject.optInt("c");
                    item.upt = hourObject.optString("upt");
                    // Time of day of the hour entry, as the remainder in milliseconds of gmtMills
                    // minus gmtOffsetMills modulo one day. For example, a difference of
                    // 129,600,000 gives 43,200,000. Java's % keeps the sign of the dividend, so a
                    // negative difference gives a negative remainder.
                    long day = (item.gmtMills - item.gmtOffsetMills) % (24 * 60 * 60 * 1000);
                    // An hour is light only when strictly between the sunrise and sunset offsets.
                    // With sunRise 21,600,000 and sunSet 64,800,000, the remainder 43,200,000 is
                    // light, and 21,600,000 itself is not.
                    if(sunRise != 0 && sunSet != 0) {
                        item.isLight = 	day > sunRise
                                && day < sunSet;
                    }

                    weather.hourForecast.add(item);
                }

                // Logs each hour's time and computed isLight under the tag IS_LIGHT.
                for (WeatherData.Hour item: weather.hourForecast) {
                    Log.d("IS_LIGHT", item.time + "=>" + item.isLight);
                }

                // Warning fields are overwritten only when a weatherWarning object exists, so a
                // missing warning leaves the previous values in place.
                JSONObject weatherWarningObject = jsonObject.optJSONObject("weatherWarning");
                if(weatherWarningObject != null) {
                    weather.weatherWarning.type = weatherWarningObject.optString("type");
                    weather.weatherWarning.grade = weatherWarningObject.optString("grade");
                    weather.weatherWarning.number = weatherWarningObject.optString("number");
                    weather.weatherWarning.startTime = weatherWarningObject.optString("startTime");
                    weather.weatherWarning.endTime = weatherWarningObject.optString("endTime");
                    weather.weatherWarning.startTimeUTC = weatherWarningObject.optString("startTimeUTC");
                    weather.weatherWarning.endTimeUTC = weatherWarningObject.optString("endTimeUTC");
                    weather.weatherWarning.attr = weatherWarningObject.optString("attr");
                    weather.weatherWarning.numberNWS = weatherWarningObject.optString("numberNWS");
                    // The stored mBackgroundColor is ignored on read; the color is recomputed from
                    // grade, so it always follows WarningUtil's current mapping.
                    weather.weatherWarning.mBackgroundColor = WarningUtil.getBackgroundColor(weather.weatherWarning.grade);
                    weather.weatherWarning.isShowWarning = weatherWarningObject.optBoolean("isShowWarning");
                    weather.weatherWarning.releaseText = weatherWarningObject.optString("releaseText");
                    weather.weatherWarning.releaseTime = weatherWarningObject.optString("releaseTime");
                    weather.weatherWarning.displayTime = weatherWarningObject.optString("displayTime");
                    weather.weatherWarning.content = weatherWarningObject.optString("content");
                    weather.weatherWarning.showCount = weatherWarningObject.optInt("showCount");
                    // Read as a double and then cast, which truncates any fractional part.
                    weather.weatherWarning.cityLid = (long) weatherWarningObject.optDouble("cityLid");
                }
            } catch (JSONException e) {
                return false;
            } catch (Throwable e) {
                e.printStackTrace();
                return false;
            }
            return true;
        } else {
            return false;
        }
    }



    /**
     * Serializes a CityWeather into this row's fields. It returns false only for a null argument;
     * the results of recoveryCity and recoveryWeather are not checked.
     */
    public boolean recoveryCityWeather(Context context, CityWeather cityWeather) {
        if(cityWeather == null) {
            return false;
        }
        this.cityId = cityWeather.cityId;
        this.needWeather = cityWeather.needWeather;
        // Maps the boolean onto the two stored constants.
        this.isCurrent = cityWeather.isCurrent ? DB_VALUE_IS_CURRENT : DB_VALUE_NOT_CURRENT;
        // Must run before recoveryWeather, which refuses to write anything while cityData is still
        // null.
        recoveryCity(context, cityWeather.cityData);
        recoveryWeather(context, cityWeather.weatherData);
        return true;
    }

    /**
     * Serializes the city into cityData. Because a plain JSONObject is used here, a NaN or
     * infinite lat or lng makes put throw, and cityData keeps its previous value. On a fresh
     * instance that value is null, so recoveryWeather will then return false. The city.lId object
     * is dereferenced without a check.
     */
    public boolean recoveryCity(Context context, CityData city) {
        if(city == null) {
            return false;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("cityName", city.cityName);
            jsonObject.put("longName", city.longName);
            jsonObject.put("shownAddressName", city.showAddressName);
            jsonObject.put("lat", city.lat);
            jsonObject.put("lng", city.lng);
            jsonObject.put("lastUpdateTimeMills", city.lastUpdateTimeMills);

            // lId is written as a nested object under the key lId, which is the shape createCity
            // expects.
            JSONObject lIdObj = new JSONObject();
            lIdObj.put("l_id", city.lId.l_id);
            lIdObj.put("lat", city.lId.lat);
            lIdObj.put("lng", city.lId.lng);
            jsonObject.put("lId", lIdObj);


            // Assigned only after every put has succeeded, so a failure never leaves half-written
            // JSON in cityData.
            this.cityData = jsonObject.toString();
        } catch (JSONException e) {
            return false;
        }
        return true;
    }

    /**
     * Serializes the weather into weatherData. It returns false without change when weather is
     * null or when cityData has not been set yet. Every object level uses NaNJSONObject, so
     * non-finite numbers are written as -999 instead of raising JSONException.
     */
    public boolean recoveryWeather(Context context, WeatherData weather) {
        if(this.cityData == null || weather == null) {
            return false;
        }
        try {
            //处理数字无穷大导致的json异常，加Finite处理
            JSONObject jsonObject = new NaNJSONObject();
            jsonObject.put("updateTime", weather.updateTime);
            jsonObject.put("gmtOffsetMills", weather.gmtOffsetMills);
            jsonObject.put("canUse", weather.canUse);
            // currentConditions, aqi, normal and density are each written only when non-null, and
            // createWeather likewise skips missing objects.
            if(weather.currentConditions != null) {
                JSONObject currentObj = new NaNJSONObject();
                if(weather.currentConditions.aqi != null) {
                    JSONObject aqiObj = new NaNJSONObject();
                    aqiObj.put("name", weather.currentConditions.aqi.name);
                    // A boxed number such as a Float goes through the Object overload of put,
                    // where NaNJSONObject converts it to a double.
                    aqiObj.put("aqi", weather.currentConditions.aqi.aqi);
                    if(weather.currentConditions.aqi.normal != null) {
                        JSONObject normalObj = new NaNJSONObject();
                        normalObj.put("pm10", weather.currentConditions.aqi.normal.pm10);
                        normalObj.put("pm25", weather.currentConditions.aqi.normal.pm25);
                        normalObj.put("co", weather.currentConditions.aqi.normal.co);
                        normalObj.put("so2", weather.currentConditions.aqi.normal.so2);
                        normalObj.put("o3", weather.currentConditions.aqi.normal.o3);
                        normalObj.put("no2", weather.currentConditions.aqi.normal.no2);
                        aqiObj.put("normal", normalObj);
                    }
                    if(weather.currentConditions.aqi.density != null) {
                        JSONObject densityObj = new NaNJSONObject();
                        densityObj.put("pm10", weather.currentConditions.aqi.density.pm10);
                        densityObj.put("pm25", weather.currentConditions.aqi.density.pm25);
                        densityObj.put("co", weather.currentConditions.aqi.density.co);
                        densityObj.put("so2", weather.currentConditions.aqi.density.so2);
                        densityObj.put("o3", weather.currentConditions.aqi.density.o3);
                        densityObj.put("no2", weather.currentConditions.aqi.density.no2);
                        aqiObj.put("density", densityObj);
                    }
                    aqiObj.put("updateTime", weather.currentConditions.aqi.updateTime);
                    currentObj.put("aqi", aqiObj);
                }
                currentObj.put("observationTime", weather.currentConditions.observationTime);
                currentObj.put("station", weather.currentConditions.station);
                currentObj.put("stationDist", weather.currentConditions.stationDist);
                currentObj.put("temperature", weather.currentConditions.temperature);
                currentObj.put("forecaCode", weather.currentConditions.forecaCode);
                currentObj.put("weatherText", weather.currentConditions.weatherText);
                currentObj.put("weatherIcon", weather.currentConditions.weatherIcon);
                currentObj.put("uvIndex", weather.currentConditions.uvIndex);
                currentObj.put("realFeel", weather.currentConditions.realFeel);
                // A primitive float widens to double and takes the double overload, which also
                // replaces non-finite values.
                currentObj.put("windSpeed", weather.currentConditions.windSpeed);
                currentObj.put("windDirection", weather.currentConditions.windDirection);
                currentObj.put("windGusts", weather.currentConditions.windGusts);
                currentObj.put("humidity", weather.currentConditions.humidity);
                currentObj.put("pressure", weather.currentConditions.pressure);
                currentObj.put("visibility", weather.currentConditions.visibility);
                currentObj.put("precipitationOverSix", weather.currentConditions.precipitationOverSix);
                currentObj.put("dewPoint", weather.currentConditions.dewPoint);
                currentObj.put("prestend", weather.currentConditions.prestend);
                currentObj.put("c", weather.currentConditions.c);
                jsonObject.put("currentConditions", currentObj);

            }


            // The arrays are always written, even when empty or when the list is null, so the
            // reader finds a JSON array in both cases.
            JSONArray dayForecastArray = new JSONArray();
            for (int i = 0; (weather.dayForecast != null && i < weather.dayForecast.size()); i++) {
                JSONObject dayObject = new NaNJSONObject();
                WeatherData.Day day = weather.dayForecast.get(i);
                dayObject.put("dayCode", day.dayCode);
                dayObject.put("sunRise", day.sunRise);
                dayObject.put("sunSet", day.sunSet);
                // Only the GMT instants and offsets are stored; the local and adjusted millis are
                // rebuilt by createWeather.
                dayObject.put("gmtMills", day.gmtMills);
                dayObject.put("gmtOffsetMills", day.gmtOffsetMills);
                dayObject.put("gmtSunriseMills", day.gmtSunriseMills);
                dayObject.put("gmtSunsetMills", day.gmtSunsetMills);
                if(day.dayTime != null) {
                    JSONObject dayTimeObj = new NaNJSONObject();
                    dayTimeObj.put("forecaCode", day.dayTime.forecaCode);
                    dayTimeObj.put("txtShort", day.dayTime.txtShort);
                    dayTimeObj.put("weatherIcon", day.dayTime.weatherIcon);
                    dayTimeObj.put("highTemperature", day.dayTime.highTemperature);
                    dayTimeObj.put("lowTemperature", day.dayTime.lowTemperature);
                    dayTimeObj.put("windSpeed", day.dayTime.windSpeed);
                    dayTimeObj.put("windDirection", day.dayTime.windDirection);
                    dayObject.put("dayTime", dayTimeObj);
                }

                if(day.nightTime != null) {
                    JSONObject nightTimeObj = new NaNJSONObject();
                    nightTimeObj.put("forecaCode", day.nightTime.forecaCode);
                    nightTimeObj.put("txtShort", day.nightTime.txtShort);
                    nightTimeObj.put("weatherIcon", day.nightTime.weatherIcon);
                    nightTimeObj.put("highTemperature", day.nightTime.highTemperature);
                    nightTimeObj.put("lowTemperature", day.nightTime.lowTemperature);
                    nightTimeObj.put("windSpeed", day.nightTime.windSpeed);
                    nightTimeObj.put("windDirection", day.nightTime.windDirection);
                    dayObject.put("nightTime", nightTimeObj);
                }
                dayObject.put("observationTime", day.observationTime);
                dayObject.put("precipitation", day.precipitation);
                dayObject.put("probabilityOfPrecipitation", day.probabilityOfPrecipitation);
                dayObject.put("probabilityOfThunder", day.probabilityOfThunder);
                dayObject.put("dayLength", day.dayLength);
                dayObject.put("monRise", day.monRise);
                dayObject.put("monSet", day.monSet);
                dayObject.put("moonPhase", day.moonPhase);
                dayObject.put("uvIndex", day.uvIndex);
                dayObject.put("cloudAvg", day.cloudAvg);
                dayObject.put("pressure", day.pressure);
                dayObject.put("humidityAvg", day.humidityAvg);
                dayObject.put("upt", day.upt);
                dayForecastArray.put(dayObject);
            }
            // Days are written in list order, and createWeather reads them back in the same order.
            // That order decides which day supplies the sunrise and sunset offsets used for the
            // daylight flags.
            jsonObject.put("dayForecast", dayForecastArray);

            // Hour entries are written without isLight, since createWeather recomputes it.
            JSONArray hourForecastArray = new JSONArray();
            for (int i = 0; (weather.hourForecast != null && i < weather.hourForecast.size()); i++) {
                JSONObject hourObject = new NaNJSONObject();
                WeatherData.Hour hour = weather.hourForecast.get(i);
                hourObject.put("observationTime", hour.observationTime);
                hourObject.put("time", hour.time);
                hourObject.put("gmtMills", hour.gmtMills);
                hourObject.put("gmtOffsetMills", hour.gmtOffsetMills);
                hourObject.put("temperature", hour.temperature);
                hourObject.put("txtShort", hour.txtShort);
                hourObject.put("forecaCode", hour.forecaCode);
                hourObject.put("weatherIcon", hour.weatherIcon);
                hourObject.put("realFeel", hour.realFeel);
                hourObject.put("precipitation", hour.precipitation);
                hourObject.put("windSpeed", hour.windSpeed);
                hourObject.put("windDirection", hour.windDirection);
                hourObject.put("humidity", hour.humidity);
                hourObject.put("pressure", hour.pressure);
                hourObject.put("probabilityOfPrecipitation", hour.probabilityOfPrecipitation);
                hourObject.put("probabilityOfThunder", hour.probabilityOfThunder);
                hourObject.put("dewPoint", hour.dewPoint);
                hourObject.put("uvIndex", hour.uvIndex);
                hourObject.put("visibility", hour.visibility);
                hourObject.put("c", hour.c);
                hourObject.put("upt", hour.upt);
                hourForecastArray.put(hourObject);
            }
            jsonObject.put("hourForecast", hourForecastArray);
            // The warning object is written only when present, so createWeather keeps its existing
            // warning values when the key is absent.
            if(weather.weatherWarning != null) {
                JSONObject weatherWarningObj = new NaNJSONObject();
                weatherWarningObj.put("type", weather.weatherWarning.type);
                weatherWarningObj.put("grade", weather.weatherWarning.grade);
                weatherWarningObj.put("number", weather.weatherWarning.number);
                weatherWarningObj.put("startTime", weather.weatherWarning.startTime);
                weatherWarningObj.put("endTime", weather.weatherWarning.endTime);
                weatherWarningObj.put("startTimeUTC", weather.weatherWarning.startTimeUTC);
                weatherWarningObj.put("endTimeUTC", weather.weatherWarning.endTimeUTC);
                weatherWarningObj.put("attr", weather.weatherWarning.attr);
                weatherWarningObj.put("numberNWS", weather.weatherWarning.numberNWS);
                // Written for completeness but not read back; the color is rebuilt from grade on
                // load.
                weatherWarningObj.put("mBackgroundColor", weather.weatherWarning.mBackgroundColor);
                weatherWarningObj.put("isShowWarning", weather.weatherWarning.isShowWarning);
                weatherWarningObj.put("releaseText", weather.weatherWarning.releaseText);
                weatherWarningObj.put("releaseTime", weather.weatherWarning.releaseTime);
                weatherWarningObj.put("displayTime", weather.weatherWarning.displayTime);
                weatherWarningObj.put("content", weather.weatherWarning.content);
                weatherWarningObj.put("showCount", weather.weatherWarning.showCount);
                weatherWarningObj.put("cityLid", weather.weatherWarning.cityLid);

                jsonObject.put("weatherWarning", weatherWarningObj);
            }

            // Assigned only after the whole object is built, so a JSONException leaves weatherData
            // unchanged.
            this.weatherData = jsonObject.toString();
        } catch (JSONException e) {
            return false;
        }
        return true;
    }

    /**
     * JSONObject subclass that stores -999 in place of infinite or NaN numbers. JSONObject rejects
     * such values with a JSONException, and this substitution keeps one bad reading from making
     * the whole weather serialization fail. Overloads taking int, long or boolean are not
     * overridden and go straight to JSONObject.
     */
    private static class NaNJSONObject extends JSONObject{
        /**
         * Catches primitive double and widened float values. For example, a NaN windSpeed is
         * stored as -999.
         */
        @Override
        public JSONObject put(String name, double value) throws JSONException {
            if(Double.isInfinite(value) || Double.isNaN(value)) {
                value = -999;
            }
            return super.put(name, value);
        }

        /**
         * Catches boxed numbers. Every Number, including Integer and Long, is re-put through the
         * double overload, so it is stored as a double value.
         */
        @Override
        public JSONObject put(String name, Object value) throws JSONException {
            // Values that are not numbers, such as strings, nested objects, arrays or null, pass
            // through unchanged.
            if(value instanceof Number) {
                Number number = (Number) value;
                double doubleValue = number.doubleValue();
                if(Double.isInfinite(doubleValue) || Double.isNaN(doubleValue)) {
                    doubleValue = -999;
                }
                return super.put(name, doubleValue);
            } else {
                return super.put(name, value);
            }
        }

    }
}
