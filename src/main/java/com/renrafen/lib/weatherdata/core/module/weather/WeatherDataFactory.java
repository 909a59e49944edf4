/*
 * Turns raw weather responses into WeatherData objects. creatorData sends the text either to an
 * XML pull-parser pass or to a JSON pass, depending on the type argument. Both passes fill current
 * conditions and the hourly and daily forecast lists, and the JSON pass also fills city ids and a
 * weather warning. Every hour and day gets three timestamps from format2GmtMills,
 * computeLocalMills and computeMills, which all need the location's GMT offset in milliseconds.
 * addAqiData is a separate later step that merges air quality JSON into a WeatherData that has
 * already been built.
 */
package com.renrafen.lib.weatherdata.core.module.weather;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import com.renrafen.lib.tools.MD5Util;
import com.renrafen.lib.weatherdata.core.module.city.CityData;
import com.renrafen.lib.weatherdata.impl.R;
import com.renrafen.lib.weatherdata.utils.WarningUtil;

import java.io.ByteArrayInputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class WeatherDataFactory {
    /**
     * One shared GMT zone lets parsing and formatting ignore the device zone. The SimpleDateFormat
     * objects themselves are created fresh on each call, and only this zone object is reused.
     */
    private static TimeZone GMT_TIME_ZONE = TimeZone.getTimeZone("GMT");

    /**
     * Returns whatever the chosen parser returns, so null means that parse failed. lId only
     * reaches the JSON pass, where a value of 0 or less makes the parser copy the city id and
     * coordinates from the response.
     */
    public static WeatherData creatorData(Context context, CityData city, int type, long lId, String result) {
        WeatherData weatherData = null;
        // Types 1 and 2 carry XML for the ACCU parser. Every other type is treated as the JSON
        // format, with lId passed on as the city id.
        if(type == WeatherDataSource.ACCU_WEATHER_DATA || type == WeatherDataSource.ACCU_WEATHER_DATA_ANOTHER) {
            weatherData = parseByACCU(context, city, result);
        }else{
            weatherData = parseByAmber(context, city, lId, result);
        }

        return weatherData;
    }

    /**
     * Walks the XML events once. The in* flags record which container element is open, so a shared
     * leaf tag such as temperature can be sent to current conditions, the open day half or the
     * open hour. Leaf values are read with nextText, which leaves the parser on that leaf's end
     * tag. Any exception from the parser or from number conversion inside the try makes the result
     * null.
     */
    private static WeatherData parseByACCU(Context context, CityData city, String result) {
        WeatherData data = null;
        // A null result throws here, before the try block, so the exception reaches the caller
        // instead of turning into a null return.
        ByteArrayInputStream inputStream = new ByteArrayInputStream(result.getBytes());
        data = new WeatherData(context);
        // updateTime records when this parse ran, not any observation time taken from the feed.
        data.updateTime = System.currentTimeMillis();

        XmlPullParser parser = Xml.newPullParser();
        // Both formats use the device's default locale and zone. They only derive the short
        // weekday name of each forecast day, so dayCode follows the device language.
        SimpleDateFormat week = new SimpleDateFormat("EEE");
        SimpleDateFormat date = new SimpleDateFormat("MM/dd/yyyy");

        boolean inForecast = false;
        boolean inHourly = false;
        boolean inHour = false;
        boolean inCurrentConditions = false;
        boolean inLocal = false;
        boolean inDay = false;
        boolean inDaytime = false;
        boolean inNighttime = false;
        // The location offset in milliseconds, carried forward through the walk. Each hour and day
        // copies the value that is current when it is opened, so currentGmtOffset must come
        // earlier in the document than the forecast, or those entries keep 0.
        long gmtOffsetMills = 0;
        WeatherData.Hour hour = null;
        WeatherData.Day day = null;
        try {
            parser.setInput(inputStream, "UTF-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:

                        break;
                    case XmlPullParser.START_TAG:
                        String name = parser.getName();
                        switch (name) {
                            case "local":
                                inLocal = true;
                                break;
                            case "currentconditions":
                                inCurrentConditions = true;
                                break;
                            case "forecast":
                                inForecast = true;
                                break;
                            case "day":
                                // A day seen outside forecast builds no object and leaves inDay
                                // false, so its leaf tags fail the inDay and day != null checks
                                // and are skipped.
                                if (inForecast) {
                                    day = new WeatherData.Day(context);
                                    inDay = true;
                                }
                                break;
                            case "daytime":
                                // daytime and nighttime set their flags without checking inDay.
                                // The leaf handlers below also require inDay and a non-null day
                                // before they write anything.
                                inDaytime = true;
                                break;
                            case "nighttime":
                                inNighttime = true;
                                break;
                            case "hourly":
                                if (inForecast) {
                                    inHourly = true;
                                }
                                break;
                            case "hour":
                                if (inHourly) {
                                    hour = new WeatherData.Hour(context);
                                    hour.gmtOffsetMills = gmtOffsetMills;
                                    // The hour's first attribute is taken as its clock text and
                                    // normalised to HH:mm, so "2 PM" becomes "14:00". The
                                    // attribute's position, not its name, decides which value is
                                    // read.
                                    hour.time = paresTime2Hm(context, parser.getAttributeValue(0));
                                    inHour = true;
                                }
                                break;
                            case "currentGmtOffset":
                                if (inLocal) {
                                    String offset = parser.nextText();
                                    // Fractional offsets go through float, so "5.5" gives
                                    // 19,800,000 ms. Whole offsets use long arithmetic, so "-5"
                                    // gives -18,000,000. An empty element sets 0.
                                    if(TextUtils.isEmpty(offset)) {
                                        gmtOffsetMills = 0;
                                    }else if(offset.contains(".")) {
                                        gmtOffsetMills = (long) (Float.parseFloat(offset) * 3600000f);
                                    }else{
                                        gmtOffsetMills = Integer.parseInt(offset) * 3600000L;
                                    }

                                    // Also stored on data itself, so readers outside the forecast
                                    // lists see the same offset.
                                    data.gmtOffsetMills = gmtOffsetMills;
                                }
                                break;
                            case "observationtime":
                                if (inCurrentConditions) {
                                    data.currentConditions.observationTime = paresTime2Hm(context, parser.nextText());
                                }
                                break;
                            case "apparenttemp":
                                //ignore
                                break;
                            case "pressure":
                                if (inCurrentConditions) {
                                    data.currentConditions.pressure = Integer.parseInt(parser.nextText());
                                }
                                break;
                            case "temperature":
                                // temperature is only read for current conditions or an open hour.
                                // Daily highs and lows come from hightemperature and
                                // lowtemperature instead.
                                if (inCurrentConditions) {
                                    data.currentConditions.temperature = Integer.parseInt(parser.nextText());
                                }
                                if (inHour && hour != null) {
                                    hour.temperature = Integer.parseInt(parser.nextText());
                                }
                                break;
                            case "realfeel":
                                if (inCurrentConditions) {
                                    data.currentConditions.realFeel = Integer.parseInt(parser.nextText());
                                }
                                if (inHour && hour != null) {
                                    hour.realFeel = Integer.parseInt(parser.nextText());
                                }
                                break;
                            case "humidity":
                                if (inCurrentConditions) {
                                    // The percent sign is removed and the value is kept as text,
                                    // so "85%" is stored as "85".
                                    data.currentConditions.humidity = parser.nextText().replace("%","") + "";
                                }
                                break;
                            case "weathertext":
                                if (inCurrentConditions) {
                                    data.currentConditions.weatherText = parser.nextText();
                                }
                                break;
                            case "realfeelhigh":
                                // ignore
                                break;
                            case "realfeellow":
                                // ignore
                                break;
                            case "weathericon":
                                if (inCurrentConditions) {
                                    data.currentConditions.weatherIcon = Integer.parseInt(parser.nextText());
                                }

                                // weathericon, and the other leaves below that check inDaytime or
                                // inNighttime, write to the half of the day whose container is
                                // currently open.
                                if (inDay && inDaytime && day != null) {
                                    day.dayTime.weatherIcon = Integer.parseInt(parser.nextText());
                                }

                                if (inDay && inNighttime && day != null) {
                                    day.nightTime.weatherIcon = Integer.parseInt(parser.nextText());
                                }

                                if (inHour && hour != null) {
                                    hour.weatherIcon = Integer.parseInt(parser.nextText());
                                }
                                break;
                            case "windgusts":
                                if (inCurrentConditions) {
                                    data.currentConditions.windGusts = Integer.parseInt(parser.nextText());
                                }
                                break;
                            case "windgust":
                                // ignore
                                break;
                            case "windspeed":
                                if (inCurrentConditions) {
                                    // Every wind speed in this pass, whether current, day, night
                                    // or hour, is multiplied by the same 0.27778, so 36 becomes
                                    // about 10.0.
                                    data.currentConditions.windSpeed = Float.parseFloat(parser.nextText()) * 0.27778f;
                                }

                                if (inDay && inDaytime && day != null) {
                                    day.dayTime.windSpeed = Float.parseFloat(parser.nextText()) * 0.27778f;
                                }

                                if (inDay && inNighttime && day != null) {
                                    day.nightTime.windSpeed = Float.parseFloat(parser.nextText()) * 0.27778f;
                                }

                                if (inHour && hour != null) {
                                    hour.windSpeed = Float.parseFloat(parser.nextText()) * 0.27778f;
                                }
                                break;
                            case "winddirection":
                                if (inCurrentConditions) {
                                    data.currentConditions.windDirection = parser.nextText();
                                }

                                if (inDay && inDaytime && day != null) {
                                    day.dayTime.windDirection = parser.nextText();
                                }

                                if (inDay && inNighttime && day != null) {
                                    day.nightTime.windDirection = parser.nextText();
                                }

                                if (inHour && hour != null) {
                                    hour.windDirection = parser.nextText();
                                }
                                break;
                            case "windchill":
                                // ignore
                                break;
                            case "visibility":
                                if (inCurrentConditions) {
                                    // Visibility is stored exactly as written here, with no
                                    // division by 1000 as getVisibility does in the JSON pass.
                                    data.currentConditions.visibility = Float.parseFloat(parser.nextText());
                                }
                                break;
                            case "precip":
                                if (inCurrentConditions) {
                                    data.currentConditions.precipitationOverSix = Float.parseFloat(parser.nextText());
                                }

                                if (inHour && hour != null) {
                                    hour.precipitation = Float.parseFloat(parser.nextText());
                                }
                                break;
                            case "precipamount":
                                // ignore
                                break;
                            case "rainamount":
                                // ignore
                                break;
                            case "snowamount":
                                // ignore
                                break;
                            case "iceamount":
                                // ignore
                                break;
                            case "uvindex":
                                if (inCurrentConditions) {
                                    data.currentConditions.uvIndex = parser.nextText();
                                }
                                break;
                            case "maxuv":
                                // ignore
                                break;
                            case "tstormprob":
                                // ignore
                                break;
                            case "dewpoint":
                                if (inCurrentConditions) {
                                    data.currentConditions.dewPoint = Integer.parseInt(parser.nextText());
                                }
                                break;
                            case "cloudcover":
                                if (inCurrentConditions) {
                                    // Cloud cover loses its percent sign before parsing, so "40%"
                                    // becomes 40.
                                    data.currentConditions.c = Integer.parseInt(parser.nextText().replaceAll("%", ""));
                                }
                                break;
                            case "obsdate":
                                if (inDay && day != null) {
                                    // obsdate arrives as MM/dd/yyyy. paresTimeToAmber rewrites it
                                    // to yyyy-MM-dd, the form that date2GmtMills and the sunrise
                                    // and sunset joins below expect.
                                    String obsdate = parser.nextText();
                                    try {
                                        day.observationTime = paresTimeToAmber(context, obsdate, null);
                                    } catch(Exception e) {
                                        // Leaving here skips canUse and throws away everything
                                        // parsed so far, including days and hours already added.
                                        return null;
                                    }
                                    day.gmtOffsetMills = gmtOffsetMills;
                                    try {
                                        // A weekday failure is only printed. dayCode keeps
                                        // whatever value the Day had before, and parsing goes on.
                                        day.dayCode = week.format(date.parse(obsdate).getTime());
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }

                                    // gmtMills is midnight of that date at the location, shifted
                                    // as format2GmtMills describes. localMills and mills are then
                                    // derived from it, as for hours and sun times.
                                    day.gmtMills = date2GmtMills(day.observationTime, day.gmtOffsetMills);
                                    day.localMills = computeLocalMills(day.gmtMills, day.gmtOffsetMills);
                                    day.mills = computeMills(day.gmtMills, day.gmtOffsetMills);
                                }
                                if (inHour && hour != null) {
                                    // Inside an hour the date is joined with the hour's HH:mm, so
                                    // "03/05/2020" with "14:00" gives "2020-03-05T14:00", the form
                                    // dateTime2GmtMills parses.
                                    hour.observationTime = paresTimeToAmber(context, parser.nextText(), hour.time);
                                    hour.gmtMills = dateTime2GmtMills(hour.observationTime, hour.gmtOffsetMills);
                                    hour.localMills = computeLocalMills(hour.gmtMills, hour.gmtOffsetMills);
                                    hour.mills = computeMills(hour.gmtMills, hour.gmtOffsetMills);
                                }
                                break;
                            case "daycode":
                                // ignore
                                break;
                            case "sunrise":
                                if (inDay && day != null) {
                                    day.sunRise = paresTime2Hm(context, parser.nextText());
                                    // Sunrise is joined to the day's yyyy-MM-dd date, so obsdate
                                    // must come before sunrise inside the day. Otherwise
                                    // observationTime is null, the joined text starts with "null",
                                    // parsing fails and all three sunrise times stay 0.
                                    day.gmtSunriseMills = dateTime2GmtMills(day.observationTime + "T" + day.sunRise, day.gmtOffsetMills);
                                    day.localSunriseMills = computeLocalMills(day.gmtSunriseMills, day.gmtOffsetMills);
                                    day.sunriseMills = computeMills(day.gmtSunriseMills, day.gmtOffsetMills);
                                }
                                break;
                            case "sunset":
                                if (inDay && day != null) {
                                    // Sunset follows the same rule as sunrise: it depends on
                                    // obsdate having been read first, and falls back to 0 times if
                                    // it was not.
                                    day.sunSet = paresTime2Hm(context, parser.nextText());
                                    day.gmtSunsetMills = dateTime2GmtMills(day.observationTime + "T" + day.sunSet, day.gmtOffsetMills);
                                    day.localSunsetMills = computeLocalMills(day.gmtSunsetMills, day.gmtOffsetMills);
                                    day.sunsetMills = computeMills(day.gmtSunsetMills, day.gmtOffsetMills);
                                }
                                break;
                            case "txtshort":
                                if (inDay && inDaytime && day != null) {
                                    day.dayTime.txtShort = parser.nextText();
                                }

                                if (inDay && inNighttime && day != null) {
                                    day.nightTime.txtShort = parser.nextText();
                                }

                                if (inHour && hour != null) {
                                    hour.txtShort = parser.nextText();
                                }
                                break;
                            case "txtlong":
                                // ignore
                                break;
                            case "hightemperature":
                                if (inDay && inDaytime && day != null) {
                                    day.dayTime.highTemperature = Integer.parseInt(parser.nextText());
                                }

                                if (inDay && inNighttime && day != null) {
                                    day.nightTime.highTemperature = Integer.parseInt(parser.nextText());
                                }
                                break;
                            case "lowtemperature":
                                if (inDay && inDaytime && day != null) {
                                    day.dayTime.lowTemperature = Integer.parseInt(parser.nextText());
                                }

                                if (inDay && inNighttime && day != null) {
                                    day.nightTime.lowTemperature = Integer.parseInt(parser.nextText());
                                }
                                break;
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        switch (parser.getName()) {
                            case "local":
                                inLocal = false;
                                break;
                            case "currentconditions":
                                inCurrentConditions = false;
                                break;
                            case "forecast":
                                inForecast = false;
                                break;
                            case "day":
                                if (inForecast) {
                                    if (day != null) {
                                        // Day length in minutes comes from the HH:mm strings, so
                                        // 06:15 and 18:45 give 750. It is -999 when either string
                                        // is missing or malformed.
                                        day.dayLength = paresTimeLenghtAccu(context, day.sunRise, day.sunSet);
                                        // A day is only added at its end tag. A day that breaks
                                        // off part way with an exception never reaches the list,
                                        // because the whole result becomes null.
                                        data.dayForecast.add(day);
                                        inDay = false;
                                        day = null;
                                    } else {
                                        inDay = false;
                                    }
                                }
                                break;
                            case "daytime":
                                if (inDay) {
                                    inDaytime = false;
                                }
                                break;
                            case "nighttime":
                                if (inDay) {
                                    inNighttime = false;
                                }
                                break;
                            case "hourly":
                                if (inForecast) {
                                    inHourly = false;
                                }
                                break;
                            case "hour":
                                if (inHourly) {
                                    if (hour != null) {
                                        // An hour is appended only when its end tag arrives while
                                        // hourly is open, and then hour is reset so the next hour
                                        // element starts fresh.
                                        data.hourForecast.add(hour);
                                        hour = null;
                                    }
                                    inHour = false;
                                }
                                break;
                        }
                        break;
                    case XmlPullParser.END_DOCUMENT:
                        break;
                }
                // After nextText the parser sits on the leaf's end tag, so this next() moves past
                // it. That is why the END_TAG switch only ever sees container tags.
                eventType = parser.next();
            }
            // Reached only when the whole document was walked without an exception. Any failure
            // above returns null instead of a data object with canUse false.
            data.canUse = true;
        } catch (Exception e) {
            data = null;
        }

        return data;
    }

    /**
     * Converts "MM/dd/yyyy" to "yyyy-MM-dd", appending "T" plus hourMinute when it is present. For
     * example, "03/05/2020" with "14:30" becomes "2020-03-05T14:30". An empty or unparsable date
     * gives null.
     */
    private static String paresTimeToAmber(Context context, String time, String hourMinute) {
        if (TextUtils.isEmpty(time)) {
            return null;
        }

        // Both formats use GMT and Locale.US, so the calendar date passes through unchanged
        // whatever the device zone or language.
        SimpleDateFormat accuFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        accuFormat.setTimeZone(GMT_TIME_ZONE);
        SimpleDateFormat amberFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        amberFormat.setTimeZone(GMT_TIME_ZONE);
        try {
            return amberFormat.format(accuFormat.parse(time).getTime()) + (TextUtils.isEmpty(hourMinute) ? "" : "T" + hourMinute);
        } catch (ParseException e) {
            // unparsable date falls through to null
        }
        return null;
    }

    /**
     * accu-weather的昼夜长度，目前是由日出日落的差值计算而来
     */
    private static int paresTimeLenghtAccu(Context context, String sunrise, String sunset) {
        // -999 marks an unknown length. It is returned when either time is empty, lacks a colon or
        // has non-numeric parts.
        int lenght = -999;

        try {
            if (TextUtils.isEmpty(sunrise) || TextUtils.isEmpty(sunset)) {
                return lenght;
            }
            String[] riseTime = sunrise.split(":");
            String[] setTime = sunset.split(":");
            // The arithmetic is in minutes since midnight. A sunset earlier than sunrise gives a
            // negative length rather than wrapping past midnight.
            int sunsetMinutes = Integer.parseInt(setTime[0]) * 60 + Integer.parseInt(setTime[1]);
            int sunriseMinutes = Integer.parseInt(riseTime[0]) * 60 + Integer.parseInt(riseTime[1]);
            lenght = sunsetMinutes - sunriseMinutes;
        } catch (Exception e) {
            // malformed time keeps the -999 default
        }

        return lenght;
    }

    /**
     * Normalises 12h or 24h text to "HH:mm". For example, "2:05 pm" becomes "14:05" and "12 am"
     * becomes "00:00". Minutes are copied as given, and bad input gives "".
     */
    private static String paresTime2Hm(Context context, String time) {
        if (TextUtils.isEmpty(time)) {
            return "";
        }

        String lastTime = "";
        try {
            // Lowercasing lets "PM" and "pm" both match the suffix checks.
            String resultTime = time.trim().toLowerCase();
            int addHours = 0;
            if (resultTime.endsWith("pm")) {
                // For pm, 12 stays as 12 and other hours gain 12. For am, 12 becomes 0.
                addHours = resultTime.startsWith("12") ? 0 : 12;
                resultTime = resultTime.replaceAll("pm", "");
            }else if (resultTime.endsWith("am")) {
                addHours = resultTime.startsWith("12") ? -12 : 0;
                resultTime = resultTime.replaceAll("am", "");
            }
            // The trim removes the space left between digits and suffix, so "2:05 pm" becomes
            // "2:05".
            resultTime = resultTime.trim();
            if (resultTime.contains(":")) {
                String[] times = resultTime.split(":");
                int hours = Integer.parseInt(times[0]) + addHours;
                // Only the hour is padded, so 9 becomes "09". The minute part is not padded, so
                // "7:5" gives "07:5", and text with nothing after the colon gets "00".
                lastTime += "" + (hours < 10 ? ("0" + hours) : hours);
                lastTime += ":";
                lastTime += times.length >= 2 ? times[1] : "00";
            } else {
                // A bare hour such as "7 pm" trims to "7", becomes 19 and is written as "19:00". A
                // 24-hour value with no suffix keeps its hour.
                int hours = Integer.parseInt(resultTime) + addHours;
                lastTime += "" + (hours < 10 ? ("0" + hours) : hours);
                lastTime += ":00";
            }
        } catch (Exception e) {
            lastTime = "";
        }

        return lastTime;
    }

    /**
     * Reads the JSON in a fixed order: checks, current conditions, location offset and ids, the
     * hourly list, the daily list, then the warning. Daily must come after hourly because the
     * first day reads data.hourForecast. A JSONException discards everything and returns null,
     * while other runtime exceptions, such as one from getWeatherIcon, are not caught here.
     */
    private static WeatherData parseByAmber(Context context, CityData city, long lid, String result) {
        if (result == null) {
            return null;
        }

        WeatherData data = new WeatherData(context);
        data.updateTime = System.currentTimeMillis();
        data.canUse = false;
        try {
            JSONObject work = new JSONObject(result);
            // optInt gives 0 when d_id is absent, so a response without it is rejected the same
            // way as a wrong id.
            int code = work.optInt("d_id");
            if (code != 1) {
                return null;
            }

            String status = work.optString("status");
            // optString gives "" when status is absent, which also fails this check.
            if (!status.equals("ok")) {
                return null;
            }

            JSONObject cc_work = work.optJSONObject("cc");
            if (cc_work != null) {
                String ccObservationTime = cc_work.optString("dt");
                // Keeps only the clock part, so "2020-03-05T14:30" gives "14:30". A value without
                // a T, including an empty one, is stored as it is.
                if (!TextUtils.isEmpty(ccObservationTime) && ccObservationTime.contains("T")) {
                    data.currentConditions.observationTime = (ccObservationTime.split("T")[1]);
                }else {
                    data.currentConditions.observationTime = ccObservationTime;
                }
                data.currentConditions.station = (cc_work.optString("station"));
                data.currentConditions.stationDist = (cc_work.optInt("dist"));
                data.currentConditions.temperature = (cc_work.optInt("t"));
                String weatherText = cc_work.optString("s");
                data.currentConditions.weatherText = (weatherText);
                // The icon comes from the raw code text, for example "d100" gives 2. The text
                // itself is kept as weatherText.
                data.currentConditions.weatherIcon = (getWeatherIcon(weatherText));
                data.currentConditions.uvIndex = ("" + cc_work.optInt("uv"));
                data.currentConditions.realFeel = (cc_work.optInt("tf"));
                data.currentConditions.windSpeed = ((float) cc_work.optDouble("ws"));
                data.currentConditions.windDirection = (cc_work.optString("wn"));
                data.currentConditions.humidity = ((cc_work.optString("rh")));
                // p is divided by 10, so 10132 becomes 1013.2.
                data.currentConditions.pressure = (cc_work.optInt("p") / 10.0f);
                // v goes through getVisibility, so 8000 becomes 8.0.
                data.currentConditions.visibility = (getVisibility(cc_work.optInt("v")));
                data.currentConditions.precipitationOverSix = ((float) cc_work.optDouble("pr"));
                data.currentConditions.dewPoint = (cc_work.optInt("td"));
                data.currentConditions.prestend = (cc_work.optInt("prestend"));
                data.currentConditions.c = (cc_work.optInt("c"));
            }

            JSONObject loc_work = work.optJSONObject("loc");
            long gmtOffset;
            if (loc_work != null) {
                // tzoffset is in seconds, so 28800 becomes 28,800,000 ms. Without a loc object
                // every hour and day uses an offset of 0.
                gmtOffset = loc_work.optLong("tzoffset") * 1000;
                data.gmtOffsetMills = gmtOffset;
            }else{
                gmtOffset = 0;
            }

            // Ids and coordinates are copied only when the caller has no id yet, meaning lid is 0
            // or less. A passed city supplies lat and lng in place of the response values.
            if (loc_work != null && lid <= 0) {
                // update city info(lid, loc)
                data.lId.l_id = (loc_work.optLong("lid"));
                data.lId.lat = (city == null ? loc_work.optDouble("lat") : city.lat);
                data.lId.lng = (city == null ? loc_work.optDouble("lon") : city.lng);
            }

            /**
             * hourly forecast
             */
            JSONArray fch_work = work.optJSONArray("fch");
            for (int i = 0; fch_work != null && i < fch_work.length(); i++) {
                JSONObject sb = fch_work.optJSONObject(i);
                if (sb == null) {
                    continue;
                }
                WeatherData.Hour hour = new WeatherData.Hour(context);
                String observationTime = sb.optString("dt");
                hour.observationTime = observationTime;
                // Takes the clock part after the T. With no T, indexOf gives -1, so the whole
                // string is kept.
                hour.time = observationTime.substring(observationTime.indexOf("T") + 1, observationTime.length());
                hour.gmtOffsetMills = gmtOffset;
                // dt must match yyyy-MM-dd'T'HH:mm. An unparsable value leaves gmtMills at 0, and
                // localMills and mills then hold just the offsets.
                hour.gmtMills = dateTime2GmtMills(sb.optString("dt"), hour.gmtOffsetMills);
                hour.localMills = computeLocalMills(hour.gmtMills, hour.gmtOffsetMills);
                hour.mills = computeMills(hour.gmtMills, hour.gmtOffsetMills);
                hour.temperature = (sb.optInt("t"));
                hour.forecaCode = sb.optString("s");
                // txtShort holds the raw code string, the same text used to choose the icon.
                hour.txtShort = hour.forecaCode;
                hour.weatherIcon = getWeatherIcon(hour.forecaCode);
                hour.realFeel = sb.optInt("tf");
                hour.precipitation = (float) sb.optDouble("pr");
                hour.windSpeed = (float) sb.optDouble("ws");
                hour.windDirection = (sb.optString("wn"));
                hour.humidity = (sb.optInt("rh"));
                hour.pressure = (sb.optInt("p") / 10.0f);
                hour.probabilityOfPrecipitation = (sb.optInt("pp"));
                // Cloud cover and visibility come from current conditions, so every hour gets the
                // same two values. Without a cc object they keep their defaults.
                if (cc_work != null) {
                    hour.c = (cc_work.optInt("c"));
                    hour.visibility = getVisibility(cc_work.optInt("v"));
                }
                hour.probabilityOfThunder = (sb.optInt("tp"));
                hour.dewPoint = (sb.optInt("td"));
                hour.uvIndex = ("" + sb.optInt("uv"));
                hour.upt = sb.optString("upt");
                data.hourForecast.add(hour);
            }

            /**
             * daily forecast
             */
            JSONArray fcd_work = work.optJSONArray("fcd");
            for (int i = 0; fcd_work != null && i < fcd_work.length(); i++) {
                JSONObject sb = fcd_work.optJSONObject(i);
                if (sb == null) {
                    continue;
                }

                WeatherData.Day day = new WeatherData.Day(context);
                String dateTime = sb.optString("dt");
                day.gmtOffsetMills = gmtOffset;
                day.gmtMills = date2GmtMills(dateTime, day.gmtOffsetMills);
                day.localMills = computeLocalMills(day.gmtMills, day.gmtOffsetMills);
                day.mills = computeMills(day.gmtMills, day.gmtOffsetMills);
                // The weekday name uses the default locale, as in the XML pass. A parse failure is
                // printed and leaves dayCode unset.
                SimpleDateFormat week = new SimpleDateFormat("EEE");
                SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    day.dayCode = week.format(date.parse(dateTime).getTime());
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                day.observationTime = dateTime;
                // One DayOrNightTime object serves as both dayTime and nightTime. A change made
                // through either is seen through the other, including the first-day widening
                // below.
                WeatherData.DayOrNightTime time = new WeatherData.DayOrNightTime(context);
                time.lowTemperature = sb.optInt("tn");
                time.highTemperature = sb.optInt("tx");
                time.forecaCode = sb.optString("s");
                time.txtShort = time.forecaCode;
                time.weatherIcon = getWeatherIcon(time.forecaCode);
                day.precipitation = (float) sb.optDouble("pr");
                time.windSpeed = (float) sb.optDouble("wsx");
                time.windDirection = sb.optString("wn");
                day.dayTime = time;
                day.nightTime = time;

                day.probabilityOfPrecipitation = sb.optInt("pp");
                day.probabilityOfThunder = sb.optInt("tp");
                day.sunRise =(sb.optString("rise"));
                day.sunSet = sb.optString("set");
                // Sun times join the day's date to the HH:mm text, so "2020-03-05", "T" and
                // "06:12" give "2020-03-05T06:12". Empty rise or set text makes the join
                // unparsable and the times 0.
                day.gmtSunriseMills = dateTime2GmtMills(day.observationTime + "T" + day.sunRise, day.gmtOffsetMills);
                day.sunriseMills = computeMills(day.gmtSunriseMills, day.gmtOffsetMills);
                day.localSunriseMills = computeLocalMills(day.gmtSunriseMills, day.gmtOffsetMills);
                day.gmtSunsetMills = dateTime2GmtMills(day.observationTime + "T" + day.sunSet, day.gmtOffsetMills);
                day.sunsetMills = computeMills(day.gmtSunsetMills, day.gmtOffsetMills);
                day.localSunsetMills = computeLocalMills(day.gmtSunsetMills, day.gmtOffsetMills);

                day.dayLength = sb.optInt("dl");
                day.uvIndex = sb.optInt("uv");
                day.cloudAvg = sb.optInt("ca");
                // p is multiplied by 0.1333, so 10132 becomes about 1350.6.
                day.pressure = sb.optInt("p") * 0.1333f;
                day.humidityAvg = sb.optInt("rh_avg");
                day.moonPhase = sb.optInt("mp");
                day.monRise = sb.optString("mrise");
                day.monSet = sb.optString("mset");
                day.upt = sb.optString("upt");
                data.dayForecast.add(day);

                // canUse turns true once at least one daily entry exists. A response with no
                // usable fcd items still returns a data object, but with canUse false.
                if (!data.canUse) {
                    data.canUse = true;
                }

                // For the first day only, tx and tn are widened by the parsed hourly temperatures
                // and then by the current temperature. Because of the else-if, one value can raise
                // the high or lower the low but not both. For example, tx 20 and tn 10 with an
                // hour at 22 give a high of 22, and a current 8 then gives a low of 8.
                if (i == 0) {
                    for (WeatherData.Hour localHour : data.hourForecast) {
                        // Only an upper bound is tested, so hours earlier than day.mills count as
                        // well as those in the 24 hours after it.
                        if (localHour.mills < day.mills + 24 * 60 * 60 * 1000) {
                            if (time.highTemperature < localHour.temperature) {
                                time.highTemperature = localHour.temperature;
                            } else if (time.lowTemperature > localHour.temperature) {
                                time.lowTemperature = localHour.temperature;
                            }
                        }
                    }

                    if (time.highTemperature < data.currentConditions.temperature) {
                        time.highTemperature = data.currentConditions.temperature;
                    } else if (time.lowTemperature > data.currentConditions.temperature) {
                        time.lowTemperature = data.currentConditions.temperature;
                    }
                }
            }

            /**
             * parse weather warning
             */
            JSONObject warning = work.optJSONObject("warning");
            // With no warning object the warning fields keep their defaults.
            if (warning != null) {
                String typeCode = warning.optString("f0");
                data.weatherWarning.type = WarningUtil.getTypeExplanation(context.getResources(), typeCode);
                String grade = warning.optString("fs0");
                data.weatherWarning.grade = grade;
                // The grade picks a colour, and WarningUtil.hadWarning on that colour decides
                // whether the warning shows. The colour is stored only when it does.
                int color = WarningUtil.getBackgroundColor(grade);
                data.weatherWarning.isShowWarning = WarningUtil.hadWarning(color);
                if (data.weatherWarning.isShowWarning) {
                    data.weatherWarning.mBackgroundColor = color;
                }
                String startTime = warning.optString("dtfrom");
                String displayTime = warning.optString("dtuntil");
                data.weatherWarning.number = (warning.optString("f1"));
                // Empty start or end times become the no-data string from resources instead of
                // formatted text.
                if (TextUtils.isEmpty(startTime)) {
                    data.weatherWarning.startTime = context.getString(R.string.marning_no_data);
                }else {
                    data.weatherWarning.startTime = WarningUtil.getFormatTime(context, startTime);
                }
                // displayTime keeps the raw dtuntil text, while endTime gets the formatted form of
                // the same value.
                data.weatherWarning.displayTime = displayTime;
                if (TextUtils.isEmpty(displayTime)) {
                    data.weatherWarning.endTime = context.getString(R.string.marning_no_data);
                }else {
                    data.weatherWarning.endTime = WarningUtil.getFormatTime(context, displayTime);
                }
                data.weatherWarning.startTimeUTC = (warning.optString("dtfromu"));
                data.weatherWarning.endTimeUTC = (warning.optString("dtuntilu"));
                String attr = warning.optString("attr");
                data.weatherWarning.attr = attr;
                data.weatherWarning.numberNWS = (warning.optString("nws"));
                data.weatherWarning.content = (warning.optString("text"));
                // cityLid comes only from the response's loc object. Without loc it keeps its
                // default before the count lookup.
                if (loc_work != null) {
                    data.weatherWarning.cityLid = loc_work.optLong("lid");
                }
                // The count is looked up by city id and the MD5 of the whole warning JSON text, so
                // any change in the warning's content produces a different key.
                data.weatherWarning.showCount = WarningCountUtil.getWarningShowCount(context, data.weatherWarning.cityLid, MD5Util.MD5(warning.toString()));
            }

        } catch (JSONException e) {
            return null;
        }
        return data;
    }

    /**
     * Parses text such as "2020-03-05T14:30". Empty input or a parse failure gives 0.
     */
    private static long dateTime2GmtMills(String date, long gmtOffset) {
        if (TextUtils.isEmpty(date)) {
            return 0;
        }

        SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.US);
        return format2GmtMills(date, dateTimeFormat, gmtOffset);
    }

    /**
     * Date-only text is taken as midnight of that date at the location.
     */
    private static long date2GmtMills(String date, long gmtOffset) {
        if (TextUtils.isEmpty(date)) {
            return 0;
        }

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return format2GmtMills(date, dateFormat, gmtOffset);
    }

    /**
     * HH:mm on its own parses onto 1970-01-01, so the result is a time on that day, not on any
     * forecast date.
     */
    private static long time2GmtMills(String date, long gmtOffset) {
        if (TextUtils.isEmpty(date)) {
            return 0;
        }

        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.US);
        return format2GmtMills(date, timeFormat, gmtOffset);
    }

    /**
     * Parses the text as if it were GMT, then subtracts the location offset and the device raw
     * offset. With the device at +1h and the location at +8h, "2020-03-05T14:30" parses to some P
     * and the result is P - 9h. computeMills turns that into P - 8h, the real instant, and
     * computeLocalMills into P - 1h. An unparsable string gives 0.
     */
    private static long format2GmtMills(String date, SimpleDateFormat sdf, long gmtOffsetMills) {
        if (TextUtils.isEmpty(date)) {
            return 0;
        }

        try {
            sdf.setTimeZone(GMT_TIME_ZONE);
            // getRawOffset leaves out daylight saving, so during summer time the shift is an hour
            // away from the device's wall clock.
            return sdf.parse(date).getTime() - gmtOffsetMills - TimeZone.getDefault().getRawOffset();
        } catch (ParseException e) {
            // unparsable date yields 0
        }

        return 0;
    }

    /**
     * Maps a code string made of one flag character plus digits to an icon number, so "d100" gives
     * 2 and "n100" gives 34. Null, empty and unlisted numeric codes give NULL_VALUE. An empty or
     * non-numeric code part makes Integer.valueOf throw NumberFormatException, which this method
     * does not catch.
     */
    private static int getWeatherIcon(String status) {
        if (status == null || status.length() < 1) {
            return WeatherData.NULL_VALUE;
        }

        int iconID = WeatherData.NULL_VALUE;
        // first character is the day/night flag, the rest is the weather code
        String dayFlag = status.substring(0, 1);
        String weatherCode = status.substring(1);
        int code = Integer.valueOf(weatherCode);
        // Only a lowercase "d" counts as day. Any other flag, including "D", selects the second
        // variant.
        final boolean light = isWeatherLight(dayFlag);

        switch (code) {
            case 0: {
                iconID = light ? 1 : 33;
            }
            break;

            case 100:
            case 110:
            case 111:
            case 112:
            case 120:
            case 121:
            case 122:
            case 130:
            case 131:
            case 132:
            case 140:
            case 141:
            case 142:
            case 200: {
                if (light) {
                    iconID = 2;
                } else {
                    iconID = 34;
                }
            }
            break;

            // These codes map to one icon whatever the day flag says.
            case 210:
            case 220:
            case 230:
            case 310:
            case 320:
            case 330:
            case 410:
            case 420:
            case 430: {
                iconID = 12;
            }
            break;
            case 240: {
                if (light) {
                    iconID = 17;
                } else {
                    iconID = 41;
                }
            }
            break;
            case 212:
            case 222:
            case 232:
            case 312: {
                if (light) {
                    iconID = 20;
                } else {
                    iconID = 43;
                }
            }
            break;

            case 211:
            case 221:
            case 231:
            case 311:
            case 321:
            case 411:
            case 421:
            case 431: {
                iconID = 29;
            }
            break;

            case 241: {
                if (light) {
                    iconID = 20;
                } else {
                    iconID = 43;
                }
            }
            break;
            case 242: {
                if (light) {
                    iconID = 23;
                } else {
                    iconID = 44;
                }
            }
            break;
            case 300: {
                iconID = 8;
            }
            break;
            case 322:
            case 332:
            case 342:
            case 432: {
                iconID = 19;
            }
            break;
            case 340: {
                if (light) {
                    iconID = 17;
                } else {
                    iconID = 41;
                }
            }
            break;
            case 331:
            case 341: {
                iconID = 26;
            }
            break;
            case 400: {
                if (light) {
                    iconID = 3;
                } else {
                    iconID = 35;
                }
            }
            break;
            case 412:
            case 414: {
                if (light) {
                    iconID = 21;
                } else {
                    iconID = 43;
                }
            }
            break;
            case 422: {
                if (light) {
                    iconID = 21;
                } else {
                    iconID = 43;
                }
            }
            break;
            case 424:
            case 443:
            case 423: {
                iconID = 25;
            }
            break;

            case 440: {
                if (light) {
                    iconID = 17;
                } else {
                    iconID = 41;
                }
            }
            break;
            case 441:
            case 442: {
                if (light) {
                    iconID = 23;
                } else {
                    iconID = 44;
                }
            }
            break;
            case 500: {
                if (light) {
                    iconID = 2;
                } else {
                    iconID = 34;
                }
            }
            break;
            case 700:
            case 705:
            case 706:
            case 707:
            case 905:
            case 906:
            case 907:
            case 607: {
                iconID = 11;
            }
            break;
            case 600: {
                if (light) {
                    iconID = 5;
                } else {
                    iconID = 37;
                }
            }
            break;

            case 605:
            case 606:
            case 408: {
                iconID = 32;
            }
            break;
            case 800:
            case 900: {
                if (light) {
                    iconID = 5;
                } else {
                    iconID = 37;
                }
            }
            break;
        }
        return iconID;
    }

    /**
     * Matches exact text only: degrees in 22.5 steps or a 16-point abbreviation, so "45" and "NE"
     * both give the NE string. Anything else, such as "45.0" or "ne", comes back unchanged. Null
     * comes back as null because TextUtils.equals accepts null.
     */
    public static String getDirection(Context context, String direction) {
        String result = direction;

        if(TextUtils.equals(direction, "0") || TextUtils.equals(direction, "N")){
            result = context.getString(R.string.wind_direction_n);
        }else if(TextUtils.equals(direction, "22.5") || TextUtils.equals(direction, "NNE")){
            result = context.getString(R.string.wind_direction_nne);
        }else if(TextUtils.equals(direction, "45") || TextUtils.equals(direction, "NE")){
            result = context.getString(R.string.wind_direction_ne);
        }else if(TextUtils.equals(direction, "67.5") || TextUtils.equals(direction, "ENE")){
            result = context.getString(R.string.wind_direction_ene);
        }else if(TextUtils.equals(direction, "90") || TextUtils.equals(direction, "E")){
            result = context.getString(R.string.wind_direction_e);
        }else if(TextUtils.equals(direction, "112.5") || TextUtils.equals(direction, "ESE")){
            result = context.getString(R.string.wind_direction_ese);
        }else if(TextUtils.equals(direction, "135") || TextUtils.equals(direction, "SE")){
            result = context.getString(R.string.wind_direction_se);
        }else if(TextUtils.equals(direction, "157.5") || TextUtils.equals(direction, "SSE")){
            result = context.getString(R.string.wind_direction_sse);
        }else if(TextUtils.equals(direction, "180") || TextUtils.equals(direction, "S")){
            result = context.getString(R.string.wind_direction_s);
        }else if(TextUtils.equals(direction, "202.5") || TextUtils.equals(direction, "SSW")){
            result = context.getString(R.string.wind_direction_ssw);
        }else if(TextUtils.equals(direction, "225") || TextUtils.equals(direction, "SW")){
            result = context.getString(R.string.wind_direction_sw);
        }else if(TextUtils.equals(direction, "247.5") || TextUtils.equals(direction, "WSW")){
            result = context.getString(R.string.wind_direction_wsw);
        }else if(TextUtils.equals(direction, "270") || TextUtils.equals(direction, "W")){
            result = context.getString(R.string.wind_direction_w);
        }else if(TextUtils.equals(direction, "292.5") || TextUtils.equals(direction, "WNW")){
            result = context.getString(R.string.wind_direction_wnw);
        }else if(TextUtils.equals(direction, "315") || TextUtils.equals(direction, "NW")){
            result = context.getString(R.string.wind_direction_nw);
        }else if(TextUtils.equals(direction, "337.5") || TextUtils.equals(direction, "NNW")){
            result = context.getString(R.string.wind_direction_nnw);
        }

        return result;
    }

    /**
     * The comparison is exact and case-sensitive, and a null flag gives false.
     */
    private static boolean isWeatherLight(String dayFlag) {
        return "d".equals(dayFlag);
    }

    /**
     * Merges AQI data into weatherData.currentConditions.aqi in place. It returns false on empty
     * input, a status other than "ok", a JSON error or a missing pollutant value, and fields
     * already written before a failure stay written.
     */
    public static boolean addAqiData(Context context, WeatherData weatherData, String result) {
        // Nothing is written when either argument is missing.
        if (weatherData == null || TextUtils.isEmpty(result)) {
            return false;
        }
        JSONObject work = null;
        try {
            work = new JSONObject(result);
            String status = work.optString("status");
            if (!TextUtils.equals(status, "ok")) {
                return false;
            }

            // The values land in the aqi object already held by currentConditions, not in a new
            // one.
            JSONObject data = work.optJSONObject("data");
            WeatherData.Aqi aqi = weatherData.currentConditions.aqi;
            aqi.name = data.optString("name");
            // The integer index is boxed into a Float, and a missing key gives 0.
            aqi.aqi = Float.valueOf(data.optInt("aqi"));
            JSONObject detailAqi = data.optJSONObject("detail_aqi");
            // A missing detail object makes addAqiDataInfo return false without touching that
            // block. The result is not checked, so the earlier values stay and the call can still
            // end in true.
            addAqiDataInfo(context, aqi.normal, detailAqi);
            JSONObject detailDensity = data.optJSONObject("detail_density");
            addAqiDataInfo(context, aqi.density, detailDensity);
            // update_time is stored as raw text, "" when absent.
            aqi.updateTime = data.optString("update_time");

        } catch (JSONException | NumberFormatException e) {
            return false;

        }

        return true;
    }

    /**
     * Copies the six pollutant values. A missing key gives "" from optString, which makes
     * Float.valueOf throw NumberFormatException, and addAqiData then returns false.
     */
    private static boolean addAqiDataInfo(Context context, WeatherData.AqiData aqiData, JSONObject data) {
        // Returns false and writes nothing when either the target block or the source object is
        // null.
        if(aqiData == null || data == null){
            return false;
        }

        // Float.valueOf accepts text such as "12.5". Values are written in this order, so a
        // failure on a later key leaves the earlier ones already set.
        aqiData.pm10 = Float.valueOf(data.optString("pm10"));
        aqiData.pm25 = Float.valueOf(data.optString("pm25"));
        aqiData.co = Float.valueOf(data.optString("co"));
        aqiData.so2 = Float.valueOf(data.optString("so2"));
        aqiData.o3 = Float.valueOf(data.optString("o3"));
        aqiData.no2 = Float.valueOf(data.optString("no2"));

        return true;
    }

    /**
     * The location offset is added and then subtracted again, so the result is gmtMills plus the
     * device raw offset. That undoes the device part of format2GmtMills and leaves the real
     * instant.
     */
    public static long computeMills(long gmtMills, long gmtOffsetMills) {
        return gmtMills + gmtOffsetMills + TimeZone.getDefault().getRawOffset() - gmtOffsetMills;
    }

    /**
     * Gives the wall time at the location minus the device raw offset. Formatting it in the device
     * zone, leaving out daylight saving, therefore shows the location's own clock time, such as
     * 14:30 in the format2GmtMills example.
     */
    public static long computeLocalMills(long gmtMills, long gmtOffsetMills) {
        return gmtMills + gmtOffsetMills;
    }


    /**
     * Divides by 1000, so 8500 gives 8.5.
     */
    private static float getVisibility(int value){
        return value / 1000f;
    }
}
