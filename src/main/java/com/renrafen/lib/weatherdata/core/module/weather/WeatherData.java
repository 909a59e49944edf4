/*
 * Holds one location's weather snapshot and the helpers that turn its raw values into display
 * values. The snapshot has current conditions, a list of daily forecasts, a list of hourly
 * forecasts, one warning, a city id and the location's UTC offset. Callers fill the public raw
 * fields, and the show* methods convert them on read: temperature, speed, pressure, distance and
 * precipitation go through WeatherDataUnitUtil, condition codes through getWeatherText, and icons
 * through an IWeatherIconAdapter that setWeatherIconAdapter stores for the whole process. Numeric
 * fields use -999 to mean "no value", and clock strings switch to 12-hour form when the SDK
 * weather config says so.
 */
package com.renrafen.lib.weatherdata.core.module.weather;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.renrafen.lib.weatherdata.base.R;
import com.renrafen.lib.weatherdata.core.SDKContext;
import com.renrafen.lib.weatherdata.core.module.city.CityData;
import com.renrafen.lib.weatherdata.core.module.weather.icon.IWeatherIconAdapter;
import com.renrafen.lib.weatherdata.utils.DateUtils;
import com.renrafen.lib.weatherdata.utils.WarningUtil;

import java.text.DecimalFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WeatherData {

    /**
     * Marker for a numeric field that was never filled; the int and float fields below start at
     * this value so a missing reading can be told apart from a real zero.
     */
    public static final int NULL_VALUE = -999;

    /**
     * One day in milliseconds (24 * 3,600,000); isLight uses it to reduce an epoch time to
     * milliseconds since midnight.
     */
    private static final long ONE_DAY = 86400000L;

    private static final long ONE_HOUR = 3600000L;

    private static final long ONE_MINUTE = 60000L;

    /**
     * A fixed 30-day month, so 30 * 86,400,000 = 2,592,000,000 ms.
     */
    private static final long ONE_MONTH = 30 * ONE_DAY;

    private static final long ONE_SECOND = 1000L;

    /**
     * Twelve 30-day months, so 360 days rather than a calendar year.
     */
    private static final long ONE_YEAR = 12 * ONE_MONTH;

    /**
     * Process-wide icon adapter that the one-argument showWeatherIconRes overloads fall back to;
     * while it is null, every icon lookup returns the default drawable.
     */
    private static IWeatherIconAdapter mDefaultWeatherIconAdapter = null;

    /**
     * Installs the shared icon adapter under the class lock. A null argument is ignored, so once
     * an adapter is set it stays until another non-null adapter replaces it.
     */
    public static synchronized void setWeatherIconAdapter(IWeatherIconAdapter adapter) {
        if (adapter == null) {
            return;
        }
        mDefaultWeatherIconAdapter = adapter;
    }

    /**
     * Returns the adapter last installed by setWeatherIconAdapter, or null if none was ever set.
     */
    public static IWeatherIconAdapter getWeatherIconAdapter() {
        return mDefaultWeatherIconAdapter;
    }

    /**
     * Shared formatter used by every show* method that returns a one-decimal string; "##0.0"
     * always prints at least one integer digit and exactly one decimal, so 12.34 becomes "12.3"
     * and 0.04 becomes "0.0".
     */
    private static DecimalFormat decimalFormat = new DecimalFormat("##0.0");

    // UVIndex: positive numbers are returned as is, level names (low, moderate, high, very high, extreme) are mapped to numbers
    public static String getUvIndex(Context context, String uvIndex) {
        // Null or empty input yields null here, unlike getWeatherText, which yields an empty
        // string.
        if (TextUtils.isEmpty(uvIndex)) return null;
        // Matches only positive integers with no leading zero, such as "5" or "11"; "0", "05" and
        // decimals fail this test and fall through to the level names.
        String regex = "^[1-9]\\d*$";
        Matcher m = Pattern.compile(regex).matcher(uvIndex);
        if (m.matches()) {
            return uvIndex;
        } else if (TextUtils.equals(uvIndex.toLowerCase(), "low")) {
            return "1";
        } else if (TextUtils.equals(uvIndex.toLowerCase(), "moderate")) {
            return "4";
        } else if (TextUtils.equals(uvIndex.toLowerCase(), "high")) {
            return "7";
        } else if (TextUtils.equals(uvIndex.toLowerCase(), "very high")) {
            return "9";
        } else if (TextUtils.equals(uvIndex.toLowerCase(), "extreme")) {
            return "12";
        } else {
            return uvIndex;
        }
    }

    // 从C3XX格式的天气代码解析出对应的天气文本, 未知代码原样返回
    public static String getWeatherText(Context context, String weatherCode) {
        // Null or empty codes become an empty string, so callers can show the result without a
        // null check.
        if (TextUtils.isEmpty(weatherCode)) return "";

        // A code must be exactly one letter followed by three digits, for example "d210"; any
        // other text, such as an already readable description, is returned unchanged.
        String regex = "^[a-zA-Z][0-9]{3}$";
        Matcher m = Pattern.compile(regex).matcher(weatherCode);
        if (!m.matches()) {
            return weatherCode;
        } else {
            int len = weatherCode.length();
            // Drops the leading letter and keeps only the three digits, so "d210" and "n210"
            // select the same string resource.
            String weatherCodeNum = weatherCode.substring(1, len);
            // The context is needed only on this path, because codes that fail the pattern return
            // before any resource lookup.
            Resources resources = context.getResources();
            // Starting from the full input means a well-formed code with no matching case (for
            // example "d999") comes back as typed.
            String text = weatherCode;
            switch (weatherCodeNum) {
                case "000":
                    text = resources.getString(R.string.foreca_weather_condition_000);
                    break;
                case "100":
                    text = resources.getString(R.string.foreca_weather_condition_100);
                    break;
                case "110":
                    text = resources.getString(R.string.foreca_weather_condition_110);
                    break;
                case "111":
                    text = resources.getString(R.string.foreca_weather_condition_111);
                    break;
                case "112":
                    text = resources.getString(R.string.foreca_weather_condition_112);
                    break;
                case "120":
                    text = resources.getString(R.string.foreca_weather_condition_120);
                    break;
                case "121":
                    text = resources.getString(R.string.foreca_weather_condition_121);
                    break;
                case "122":
                    text = resources.getString(R.string.foreca_weather_condition_122);
                    break;
                case "130":
                    text = resources.getString(R.string.foreca_weather_condition_130);
                    break;
                case "131":
                    text = resources.getString(R.string.foreca_weather_condition_131);
                    break;
                case "132":
                    text = resources.getString(R.string.foreca_weather_condition_132);
                    break;
                case "140":
                    text = resources.getString(R.string.foreca_weather_condition_140);
                    break;
                case "141":
                    text = resources.getString(R.string.foreca_weather_condition_141);
                    break;
                case "142":
                    text = resources.getString(R.string.foreca_weather_condition_142);
                    break;
                case "200":
                    text = resources.getString(R.string.foreca_weather_condition_200);
                    break;
                case "210":
                    text = resources.getString(R.string.foreca_weather_condition_210);
                    break;
                case "211":
                    text = resources.getString(R.string.foreca_weather_condition_211);
                    break;
                case "212":
                    text = resources.getString(R.string.foreca_weather_condition_212);
                    break;
                case "220":
                    text = resources.getString(R.string.foreca_weather_condition_220);
                    break;
                case "221":
                    text = resources.getString(R.string.foreca_weather_condition_221);
                    break;
                case "222":
                    text = resources.getString(R.string.foreca_weather_condition_222);
                    break;
                case "230":
                    text = resources.getString(R.string.foreca_weather_condition_230);
                    break;
                case "231":
                    text = resources.getString(R.string.foreca_weather_condition_231);
                    break;
                case "232":
                    text = resources.getString(R.string.foreca_weather_condition_232);
                    break;
                case "240":
                    text = resources.getString(R.string.foreca_weather_condition_240);
                    break;
                case "241":
                    text = resources.getString(R.string.foreca_weather_condition_241);
                    break;
                case "242":
                    text = resources.getString(R.string.foreca_weather_condition_242);
                    break;
                case "300":
                    text = resources.getString(R.string.foreca_weather_condition_300);
                    break;
                case "310":
                    text = resources.getString(R.string.foreca_weather_condition_310);
                    break;
                case "311":
                    text = resources.getString(R.string.foreca_weather_condition_311);
                    break;
                case "312":
                    text = resources.getString(R.string.foreca_weather_condition_312);
                    break;
                case "320":
                    text = resources.getString(R.string.foreca_weather_condition_320);
                    break;
                case "321":
                    text = resources.getString(R.string.foreca_weather_condition_321);
                    break;
                case "322":
                    text = resources.getString(R.string.foreca_weather_condition_322);
                    break;
                case "330":
                    text = resources.getString(R.string.foreca_weather_condition_330);
                    break;
                case "331":
                    text = resources.getString(R.string.foreca_weather_condition_331);
                    break;
                case "332":
                    text = resources.getString(R.string.foreca_weather_condition_332);
                    break;
                case "340":
                    text = resources.getString(R.string.foreca_weather_condition_340);
                    break;
                case "341":
                    text = resources.getString(R.string.foreca_weather_condition_341);
                    break;
                case "342":
                    text = resources.getString(R.string.foreca_weather_condition_342);
                    break;
                case "400":
                    text = resources.getString(R.string.foreca_weather_condition_400);
                    break;
                case "408":
                    text = resources.getString(R.string.foreca_weather_condition_408);
                    break;
                case "410":
                    text = resources.getString(R.string.foreca_weather_condition_410);
                    break;
                case "411":
                    text = resources.getString(R.string.foreca_weather_condition_411);
                    break;
                case "412":
                    text = resources.getString(R.string.foreca_weather_condition_412);
                    break;
                case "414":
                    text = resources.getString(R.string.foreca_weather_condition_414);
                    break;
                case "420":
                    text = resources.getString(R.string.foreca_weather_condition_420);
                    break;
                case "421":
                    text = resources.getString(R.string.foreca_weather_condition_421);
                    break;
                case "422":
                    text = resources.getString(R.string.foreca_weather_condition_422);
                    break;
                case "423":
                    text = resources.getString(R.string.foreca_weather_condition_423);
                    break;
                case "424":
                    text = resources.getString(R.string.foreca_weather_condition_424);
                    break;
                case "430":
                    text = resources.getString(R.string.foreca_weather_condition_430);
                    break;
                case "431":
                    text = resources.getString(R.string.foreca_weather_condition_431);
                    break;
                case "432":
                    text = resources.getString(R.string.foreca_weather_condition_432);
                    break;
                case "440":
                    text = resources.getString(R.string.foreca_weather_condition_440);
                    break;
                case "441":
                    text = resources.getString(R.string.foreca_weather_condition_441);
                    break;
                case "442":
                    text = resources.getString(R.string.foreca_weather_condition_442);
                    break;
                case "443":
                    text = resources.getString(R.string.foreca_weather_condition_443);
                    break;
                case "500":
                    text = resources.getString(R.string.foreca_weather_condition_500);
                    break;
                case "600":
                    text = resources.getString(R.string.foreca_weather_condition_600);
                    break;
                case "605":
                    text = resources.getString(R.string.foreca_weather_condition_605);
                    break;
                case "606":
                    text = resources.getString(R.string.foreca_weather_condition_606);
                    break;
                case "607":
                    text = resources.getString(R.string.foreca_weather_condition_607);
                    break;
                case "700":
                    text = resources.getString(R.string.foreca_weather_condition_700);
                    break;
                case "705":
                    text = resources.getString(R.string.foreca_weather_condition_705);
                    break;
                case "706":
                    text = resources.getString(R.string.foreca_weather_condition_706);
                    break;
                case "707":
                    text = resources.getString(R.string.foreca_weather_condition_707);
                    break;
                case "800":
                    text = resources.getString(R.string.foreca_weather_condition_800);
                    break;
                case "900":
                    text = resources.getString(R.string.foreca_weather_condition_900);
                    break;
                case "905":
                    text = resources.getString(R.string.foreca_weather_condition_905);
                    break;
                case "906":
                    text = resources.getString(R.string.foreca_weather_condition_906);
                    break;
                case "907":
                    text = resources.getString(R.string.foreca_weather_condition_907);
                    break;
            }
            return text;

        }
    }

    /**
     * Maps an icon number to a drawable resource. With no adapter it returns the library's default
     * icon; otherwise the adapter decides, given the number and whether a daytime icon is wanted.
     */
    private static int getIconResByAdapter(Context context, int obsCode, IWeatherIconAdapter adapter, boolean isLight) {
        if (adapter == null) {
            return R.drawable.icon_default;
        } else {
            return adapter.getIconRes(context, obsCode, isLight);
        }
    }

    /**
     * Observed weather at the station nearest the location. Readings are stored in raw units and
     * converted on each show* call, and the day/night state comes from the sun times and offset
     * kept here.
     */
    public static class CurrentConditions {

        // 观测时间: string
        public String observationTime = null;
        // 气象台名称: 观测气象数据的气象台名称, string
        public String station = null;
        // 气象台距当前位置距离: int
        public int stationDist = NULL_VALUE;
        // 气温: 当前气温, int
        public int temperature = NULL_VALUE;
        // 天气标识: foreca 中天气现象标识, string
        public String forecaCode = null;
        // 天气现象: 天气代码或文本, string
        public String weatherText = null;
        // 天气信号量: 天气对应标志, int
        public int weatherIcon = NULL_VALUE;
        // 风向: 当前风向, string
        public String windDirection;
        // 风速: 当前风速, float
        public float windSpeed;
        // 阵风: 当前阵风, int
        public int windGusts = NULL_VALUE;
        // 气压: 当前气压, float
        public float pressure;
        // 气压趋势: int
        public int prestend = NULL_VALUE;
        // 能见度: 当前能见度, float
        public float visibility;
        // 相对湿度: 当前相对湿度, string
        public String humidity;
        // 云量: int
        public int c = NULL_VALUE;
        // 紫外线指数: 当前紫外线强度, string
        public String uvIndex;
        // 体感温度: int
        public int realFeel;
        // 露点温度: int
        public int dewPoint;
        // 6小时累计降雨: 过去6小时总降雨, float
        public float precipitationOverSix;
        /**
         * Created in the constructor, so it is never null on a freshly built instance.
         */
        public Aqi aqi;

        /**
         * sunRise and sunSet are compared in isLight with milliseconds since midnight, so they
         * must use that same unit; while both are left at 0, isLight is false.
         */
        public long sunRise = 0;
        public long sunSet = 0;
        /**
         * Offset added to the current UTC epoch time in isLight to get the location's time of day.
         */
        public long gmtOffsetMills = 0;

        public CurrentConditions(Context context) {
            aqi = new Aqi(context);
        }

        public String showVisibility(Context context) {
            // The float is cut to an int before unit conversion, so a visibility of 9.8 is
            // converted as 9.
            int observationVal = (int) visibility;
            return decimalFormat.format(WeatherDataUnitUtil.getDistanceVal(context, observationVal));
        }

        /**
         * Unlike showTemperature and showRealFeel, the dew point is returned as stored, without
         * unit conversion.
         */
        public int showDewPoint(Context context) {
            return dewPoint;
        }

        public int showPrestend(Context context) {
            return prestend;
        }

        public float showPrecipitationOverSix(Context context) {
            return WeatherDataUnitUtil.getPrecVal(context, this.precipitationOverSix);
        }

        public String showObservationTime(Context context) {
            return observationTime;
        }

        public String showStation(Context context) {
            return station;
        }

        /**
         * Returns the station distance as a double in the user's distance unit, without the
         * one-decimal formatting that showVisibility applies.
         */
        public double showStationDist(Context context) {
            return WeatherDataUnitUtil.getDistanceVal(context, this.stationDist);
        }

        /**
         * Converts pressure to the configured unit and formats it to one decimal.
         */
        public String showPressure(Context context) {
            return decimalFormat.format(WeatherDataUnitUtil.getPresVal(context, this.pressure));
        }

        /**
         * Passes the stored UV value through getUvIndex, so level names such as "moderate" come
         * back as numbers ("4").
         */
        public String showUvIndex(Context context) {
            return getUvIndex(context, this.uvIndex);
        }

        public int showTemperature(Context context) {
            return WeatherDataUnitUtil.getTempVal(context, this.temperature);
        }

        public int showRealFeel(Context context) {
            return WeatherDataUnitUtil.getTempVal(context, this.realFeel);
        }

        public String showHumidity(Context context) {
            return humidity;
        }

        /**
         * weatherText may hold either a letter-plus-three-digit code or plain text; getWeatherText
         * resolves the first and passes the second through.
         */
        public String showWeatherText(Context context) {
            return getWeatherText(context, this.weatherText);
        }

        /**
         * Returns the raw icon number; use showWeatherIconRes to get a drawable resource id.
         */
        public int showWeatherIcon(Context context) {
            return this.weatherIcon;
        }

        /**
         * Uses the process-wide adapter; the result is the default drawable when no adapter is
         * installed.
         */
        public int showWeatherIconRes(Context context) {
            return showWeatherIconRes(context, mDefaultWeatherIconAdapter);
        }

        public int showWeatherIconRes(Context context, IWeatherIconAdapter adapter) {
            // The light flag comes from isLight(), so the same icon number can map to a day or a
            // night drawable depending on the current time at the location.
            return getIconResByAdapter(context, this.weatherIcon, adapter, isLight());
        }

        public int showWindGusts(Context context) {
            return windGusts;
        }

        /**
         * Converts the speed to the configured unit and formats it to one decimal.
         */
        public String showWindSpeed(Context context) {
            return decimalFormat.format(WeatherDataUnitUtil.getSpeedVal(context, this.windSpeed));
        }

        /**
         * The direction string is handed to WeatherDataUnitUtil for conversion into its display
         * form.
         */
        public String showWindDirection(Context context) {
            return WeatherDataUnitUtil.getDirectionVal(context, this.windDirection);
        }

        public int showCloud(Context context) {
            return this.c;
        }

        /**
         * True only strictly between sunrise and sunset. The current epoch time is shifted by the
         * location offset and reduced modulo one day; with an offset of 28,800,000 (8 h) at 00:00
         * UTC, todayMills is 28,800,000, which counts as light for sunRise 21,600,000 and sunSet
         * 64,800,000. A time exactly equal to sunrise or sunset counts as dark.
         */
        public boolean isLight() {
            long todayMills = (System.currentTimeMillis() + gmtOffsetMills) % ONE_DAY;
            return todayMills > this.sunRise && todayMills < this.sunSet;
        }
    }

    /**
     * Air-quality block: a single index value plus two sets of pollutant readings.
     */
    public static class Aqi {
        // 空气质量指数: float
        public float aqi;
        // 名称: string
        public String name;
        // 更新时间: string
        public String updateTime;
        // 一般数据
        public AqiData normal;
        // 污染物密度
        public AqiData density;

        /**
         * Both pollutant sets are created up front, so normal and density are non-null after
         * construction.
         */
        public Aqi(Context context) {
            normal = new AqiData(context);
            density = new AqiData(context);
        }
    }

    /**
     * 空气质量数据
     */
    public static class AqiData {
        // pm2.5
        public float pm25 = NULL_VALUE;
        // pm10
        public float pm10 = NULL_VALUE;
        // CO（一氧化碳）
        public float co = NULL_VALUE;
        // SO2（二氧化硫）
        public float so2 = NULL_VALUE;
        // O3（臭氧）
        public float o3 = NULL_VALUE;
        // NO2（二氧化氮）
        public float no2 = NULL_VALUE;

        public AqiData(Context context) {
        }
    }

    /**
     * One forecast day with separate day and night parts, sun and moon times, and daily averages.
     * Sun and moon times are held as "HH:mm" strings and rewritten on read when the 12-hour clock
     * is configured.
     */
    public static class Day {
        // 日期
        public String dayCode;
        // 白天预报
        public DayOrNightTime dayTime;
        // 夜晚预报
        public DayOrNightTime nightTime;
        // 日照时长: int
        public int dayLength;
        // 日出时间(GMT): long
        public long gmtSunriseMills;
        // 日落时间(GMT): long
        public long gmtSunsetMills;
        // 日出日期: long, 毫秒数
        public long sunriseMills;
        // 日出时间: String, 格式 HH:mm
        public String sunRise;
        // 日落日期: long, 毫秒数
        public long sunsetMills;
        // 日落时间: String, 格式 HH:mm
        public String sunSet;
        // 月出时间: String, 格式 HH:mm
        public String monRise;
        // 月落时间: String, 格式 HH:mm
        public String monSet;
        // 总降水量: float
        public float precipitation = NULL_VALUE;
        // 降雨概率: int
        public int probabilityOfPrecipitation;
        // 雷雨概率: int
        public int probabilityOfThunder;
        // 月亮状态: 月亮阶段, int
        public int moonPhase = NULL_VALUE;
        // 紫外线指数: int
        public int uvIndex = NULL_VALUE;
        // 云量: int
        public int cloudAvg = NULL_VALUE;
        // 气压: float
        public float pressure = NULL_VALUE;
        // 相对湿度: int
        public int humidityAvg = NULL_VALUE;

        /**
         * Creates both the day and night parts, so neither is null after construction.
         */
        public Day(Context context) {
            dayTime = new DayOrNightTime(context);
            nightTime = new DayOrNightTime(context);
        }

        public String showDayCode(Context context) {
            return this.dayCode;
        }

        /**
         * With the 12-hour setting, "18:05" is parsed with the US locale and returned as "06:05
         * PM". The ParsePosition overload returns null instead of throwing when the text is not
         * "HH:mm", and the stored string is then returned unchanged; the 24-hour setting always
         * returns it as stored.
         */
        public String showSunRise(Context context) {
            if (!SDKContext.getInstance().getWeatherConfig().isClock24Unit()) {
                SimpleDateFormat originalFormat = new SimpleDateFormat("HH:mm", Locale.US);
                SimpleDateFormat targetFormat = new SimpleDateFormat("hh:mm a", Locale.US);
                Date date = originalFormat.parse(this.sunRise, new ParsePosition(0));
                if (date != null) {
                    return targetFormat.format(date);
                }
            }
            return this.sunRise;
        }

        /**
         * Same conversion as showSunRise, applied to sunSet: "19:40" becomes "07:40 PM" under the
         * 12-hour setting.
         */
        public String showSunSet(Context context) {
            if (!SDKContext.getInstance().getWeatherConfig().isClock24Unit()) {
                SimpleDateFormat originalFormat = new SimpleDateFormat("HH:mm", Locale.US);
                SimpleDateFormat targetFormat = new SimpleDateFormat("hh:mm a", Locale.US);
                Date date = originalFormat.parse(this.sunSet, new ParsePosition(0));
                if (date != null) {
                    return targetFormat.format(date);
                }
            }
            return this.sunSet;
        }

        public String showObservationTime(Context context) {
            return this.observationTime;
        }

        /**
         * Converts the daily total through WeatherDataUnitUtil.getPrecVal; the stored value starts
         * at NULL_VALUE.
         */
        public float showPrecipitation(Context context) {
            return WeatherDataUnitUtil.getPrecVal(context, this.precipitation);
        }

        public int showProbabilityOfPrecipitation(Context context) {
            return this.probabilityOfPrecipitation;
        }

        public int showProbabilityOfThunder(Context context) {
            return this.probabilityOfThunder;
        }

        public int showDayLength(Context context) {
            return this.dayLength;
        }

        /**
         * Unlike the sun times, an empty or null moonrise returns null before any parsing;
         * otherwise the same 12-hour rewrite applies.
         */
        public String showMonRise(Context context) {
            if (TextUtils.isEmpty(monRise)) {
                return null;
            }
            if (!SDKContext.getInstance().getWeatherConfig().isClock24Unit()) {
                SimpleDateFormat originalFormat = new SimpleDateFormat("HH:mm", Locale.US);
                SimpleDateFormat targetFormat = new SimpleDateFormat("hh:mm a", Locale.US);
                Date date = originalFormat.parse(this.monRise, new ParsePosition(0));
                if (date != null) {
                    return targetFormat.format(date);
                }
            }
            return this.monRise;
        }

        /**
         * Same handling as showMonRise: null for empty input, "HH:mm" rewritten as "hh:mm a" under
         * the 12-hour setting, and the stored text when parsing fails.
         */
        public String showMonSet(Context context) {
            if (TextUtils.isEmpty(monSet)) {
                return null;
            }
            if (!SDKContext.getInstance().getWeatherConfig().isClock24Unit()) {
                SimpleDateFormat originalFormat = new SimpleDateFormat("HH:mm", Locale.US);
                SimpleDateFormat targetFormat = new SimpleDateFormat("hh:mm a", Locale.US);
                Date date = originalFormat.parse(this.monSet, new ParsePosition(0));
                if (date != null) {
                    return targetFormat.format(date);
                }
            }
            return this.monSet;
        }

        public int showMoonPhase(Context context) {
            return this.moonPhase;
        }

        /**
         * The daily UV value is an int returned as stored, not passed through getUvIndex as the
         * string values on CurrentConditions and Hour are.
         */
        public int showUvIndex(Context context) {
            return this.uvIndex;
        }

        public int showCloudAvg(Context context) {
            return this.cloudAvg;
        }

        /**
         * Converts pressure to the configured unit and formats it to one decimal.
         */
        public String showPressure(Context context) {
            return decimalFormat.format(WeatherDataUnitUtil.getPresVal(context, this.pressure));
        }

        public int showHumidityAvg(Context context) {
            return this.humidityAvg;
        }

        public String showUpt(Context context) {
            return upt;
        }

        public String upt;
        public String observationTime;
        /**
         * -999 is the same "no offset known" marker used by WeatherData.gmtOffsetMills.
         */
        public long gmtOffsetMills = -999L;
        public long gmtMills;
        public long mills;
        public long localSunriseMills;
        public long localSunsetMills;
        public long localMills;
    }

    /**
     * Forecast for either the daytime or the nighttime half of a Day; text fields start as "-" and
     * numbers as NULL_VALUE until filled.
     */
    public static class DayOrNightTime {
        // 预报天气标识: 预报天气标识(白天,夜晚), string
        public String forecaCode;
        // 预报天气简述: 预报天气现象的简单描述（白天, 夜晚）string
        public String txtShort = "-";
        // 天气信号量: 天气对应标志, int
        public int weatherIcon = NULL_VALUE;
        // 最高气温: int
        public int highTemperature = NULL_VALUE;
        // 最低气温: int
        public int lowTemperature = NULL_VALUE;
        // 风速: 预报风速（白天, 夜晚）, float
        public float windSpeed = NULL_VALUE;
        // 风向: 风向（白天, 夜晚）, string
        public String windDirection = "-";

        public DayOrNightTime(Context context) {
        }

        public String showForecaCode(Context context) {
            return this.forecaCode;
        }

        /**
         * txtShort may hold a condition code; if it is still the "-" default, it does not match
         * the code pattern and comes back as "-".
         */
        public String showTxtShort(Context context) {
            return getWeatherText(context, this.txtShort);
        }

        public int showWeatherIcon(Context context) {
            return this.weatherIcon;
        }

        /**
         * Uses the process-wide adapter; the result is the default drawable when none is
         * installed.
         */
        public int showWeatherIconRes(Context context) {
            return showWeatherIconRes(context, mDefaultWeatherIconAdapter);
        }

        public int showWeatherIconRes(Context context, IWeatherIconAdapter adapter) {
            // Passes true as the light flag for both the day and the night instance, so the
            // adapter is asked for the daytime form of the icon.
            return getIconResByAdapter(context, this.weatherIcon, adapter, true);
        }

        /**
         * Both the high and low temperatures go through the same unit conversion as the current
         * temperature.
         */
        public int showHighTemperature(Context context) {
            return WeatherDataUnitUtil.getTempVal(context, this.highTemperature);
        }

        public int showLowTemperature(Context context) {
            return WeatherDataUnitUtil.getTempVal(context, this.lowTemperature);
        }

        /**
         * Converts the speed to the configured unit and formats it to one decimal.
         */
        public String showWindSpeed(Context context) {
            return decimalFormat.format(WeatherDataUnitUtil.getSpeedVal(context, this.windSpeed));
        }

        public String showWindDirection(Context context) {
            return WeatherDataUnitUtil.getDirectionVal(context, this.windDirection);
        }
    }

    /**
     * One hourly forecast slot. Raw values are stored as received; isLight is a stored flag rather
     * than computed from sun times as in CurrentConditions.
     */
    public static class Hour {
        // 日期时间: 预报日期时间, string
        public String observationTime;
        // 预报时间, 格式 "HH:mm"
        public String time;
        // 预报天气标识: 预报天气标识, string
        public String forecaCode;
        // 预报天气简述: 预报天气现象的简单描述, string
        public String txtShort;
        // 预报气温: int
        public int temperature;
        // 天气信号量: 天气对应标志, int
        public int weatherIcon;
        // 预报降水量: float
        public float precipitation = NULL_VALUE;
        // 风速: 预报风速, float
        public float windSpeed;
        // 风向: 预报风向, string
        public String windDirection;
        // 相对湿度: 预报相对湿度, int
        public int humidity = NULL_VALUE;
        // 降雨概率: 小时降雨概率, int
        public int probabilityOfPrecipitation = NULL_VALUE;
        // 雷雨概率: 雷雨概率, int
        public int probabilityOfThunder = NULL_VALUE;
        // 露点温度: int
        public int dewPoint;
        // 紫外线: 预报紫外线, string
        public String uvIndex;
        // 能见度: 预报能见度, float
        public float visibility;
        // 体感温度: int
        public int realFeel;
        // 云量: int
        public int c = NULL_VALUE;
        // 气压: float
        public float pressure = NULL_VALUE;
        public String upt;

        /**
         * -999 means no offset is known, matching the other gmtOffsetMills fields.
         */
        public long gmtOffsetMills = -999L;
        public long gmtMills;
        public long mills;
        public long localMills;
        /**
         * Read by showWeatherIconRes to choose the day or night icon; whoever fills this Hour must
         * set it, as it defaults to false.
         */
        public boolean isLight;

        public Hour(Context context) {
        }

        public String showObservationTime(Context context) {
            return this.observationTime;
        }

        /**
         * Under the 12-hour setting, "18:00" becomes "06 PM", with the minutes dropped;
         * unparseable text and the 24-hour setting return the stored string.
         */
        public String showTime(Context context) {
            if (!SDKContext.getInstance().getWeatherConfig().isClock24Unit()) {
                SimpleDateFormat originalFormat = new SimpleDateFormat("HH:mm", Locale.US);
                SimpleDateFormat targetFormat = new SimpleDateFormat("hh a", Locale.US);
                Date date = originalFormat.parse(this.time, new ParsePosition(0));
                if (date != null) {
                    return targetFormat.format(date);
                }
            }
            return this.time;
        }

        public int showTemperature(Context context) {
            return WeatherDataUnitUtil.getTempVal(context, this.temperature);
        }

        public String showTxtShort(Context context) {
            return getWeatherText(context, this.txtShort);
        }

        public String showForecaCode(Context context) {
            return this.forecaCode;
        }

        public int showWeatherIcon(Context context) {
            return this.weatherIcon;
        }

        /**
         * Uses the process-wide adapter and this slot's own time.
         */
        public int showWeatherIconRes(Context context) {
            return showWeatherIconRes(context, mDefaultWeatherIconAdapter, time);
        }

        /**
         * The time argument is not read; the light flag comes from the isLight field.
         */
        public int showWeatherIconRes(Context context, IWeatherIconAdapter adapter, String time) {
            return getIconResByAdapter(context, this.weatherIcon, adapter, isLight);
        }

        public int showRealFeel(Context context) {
            return WeatherDataUnitUtil.getTempVal(context, this.realFeel);
        }

        public float showPrecipitation(Context context) {
            // Hourly precipitation starts at NULL_VALUE and is converted through getPrecVal like
            // the daily total.
            return WeatherDataUnitUtil.getPrecVal(context, this.precipitation);
        }

        public String showWindSpeed(Context context) {
            return decimalFormat.format(WeatherDataUnitUtil.getSpeedVal(context, this.windSpeed));
        }

        public String showWindDirection(Context context) {
            return WeatherDataUnitUtil.getDirectionVal(context, this.windDirection);
        }

        public int showHumidity(Context context) {
            return this.humidity;
        }

        public String showPressure(Context context) {
            return decimalFormat.format(WeatherDataUnitUtil.getPresVal(context, this.pressure));
        }

        public int showProbabilityOfPrecipitation(Context context) {
            return this.probabilityOfPrecipitation;
        }

        public int showProbabilityOfThunder(Context context) {
            return this.probabilityOfThunder;
        }

        public int showDewPoint(Context context) {
            return this.dewPoint;
        }

        /**
         * Turns level names into numbers via getUvIndex, as CurrentConditions does.
         */
        public String showUvIndex(Context context) {
            return getUvIndex(context, this.uvIndex);
        }

        /**
         * Visibility is cut to an int before conversion and formatting, so 4.9 is converted as 4.
         */
        public String showVisibility(Context context) {
            return decimalFormat.format(WeatherDataUnitUtil.getDistanceVal(context, (int) this.visibility));
        }

        public int showCloud(Context context) {
            return this.c;
        }

        public String showUpt(Context context) {
            return upt;
        }
    }

    /**
     * A weather alert for one city, with its grade, times, text and a per-city display counter
     * that addShowCount increments and writes through WarningCountUtil.
     */
    public static class WeatherWarning {
        public String attr;
        public int mBackgroundColor;
        // 预警等级: String, 如 R, O, Y
        public String grade;
        // 告警类型
        public String type;
        public String number;
        public String numberNWS;
        // 告警开始时间: string
        public String startTime;
        // 告警开始时间(UTC): string
        public String startTimeUTC;
        // 告警结束时间: String
        public String endTime;
        // 告警结束时间(UTC): string
        public String endTimeUTC;
        // 告警内容: String
        public String content;
        // 显示时间: String
        public String displayTime;
        public long cityLid;
        public boolean isShowWarning;
        public String releaseText;
        public String releaseTime;

        /**
         * True only when grade is exactly "R", "O" or "Y" (case-sensitive); null, empty or any
         * other grade gives false.
         */
        public boolean isExit() {
            return !TextUtils.isEmpty(grade) && (TextUtils.equals(grade, "R") ||
                    TextUtils.equals(grade, "O") || TextUtils.equals(grade, "Y"));
        }

        public WeatherWarning(Context context) {

        }

        /**
         * Delegates the end-time check entirely to WarningUtil.compareTime, passing the local
         * endTime rather than endTimeUTC.
         */
        public boolean isWarningTimeOut() {
            return WarningUtil.compareTime(endTime);
        }

        /**
         * In-memory count that addShowCount increments and passes on to WarningCountUtil.
         */
        public int showCount;

        public int getShowCount() {
            return showCount;
        }

        /**
         * Increments first, then passes the new total along with cityLid, so what is handed on is
         * the count including this showing; cityLid must already be set.
         */
        public void addShowCount(Context context) {
            showCount++;
            WarningCountUtil.setWarningShowCount(context, cityLid, showCount);
        }

    }

    /**
     * Builds empty containers so every part of the snapshot is non-null even before any data is
     * filled in; canUse stays false and the offset stays at -999.
     */
    public WeatherData(Context context) {
        currentConditions = new CurrentConditions(context);
        dayForecast = new ArrayList<Day>();
        hourForecast = new ArrayList<Hour>();
        weatherWarning = new WeatherWarning(context);
        lId = new CityData.AddressLId();
    }

    public CityData.AddressLId lId;
    /**
     * Starts false for a new snapshot; nothing in this class sets it.
     */
    public boolean canUse = false;
    public CurrentConditions currentConditions;// 目前气象资料
    public List<Day> dayForecast;
    public List<Hour> hourForecast;
    public WeatherWarning weatherWarning;//告警
    /**
     * Location UTC offset in milliseconds; -999 means unknown, and getLocalCurrentTimeMills then
     * falls back to the device clock.
     */
    public long gmtOffsetMills = -999L;
    public long updateTime;//更新时间

    /**
     * Formats the location's current time as a clock string through DateUtils, in 24-hour or
     * 12-hour form as asked.
     */
    public String getLocalCurrentClockOnFormat(Context context, boolean is24Hour) {
        long date = getLocalCurrentTimeMills();
        return DateUtils.getClockOnFormatString(context, is24Hour, date);
    }

    /**
     * Formats the location's current time with the given pattern through DateUtils.
     */
    public String getLocalCurrentDate(String format) {
        return DateUtils.formatTime(getLocalCurrentTimeMills(), format);
    }

    /**
     * Returns an epoch value shifted so that formatting it in the device's own time zone shows the
     * location's wall-clock time. Without a known offset it is simply the device's current time.
     */
    public long getLocalCurrentTimeMills() {
        long timeMills;
        // Has GMT from local data
        if (gmtOffsetMills != -999L) {
            // Get current times by the local data
            timeMills = getCurrentGMTMills(System.currentTimeMillis(), gmtOffsetMills);
        } else {
            // Get current times by the TimeZone
            timeMills = System.currentTimeMillis();
        }
        return timeMills;
    }

    /**
     * Removes the device's current zone and DST offsets and adds the target offset. For a device
     * at UTC+1 with no DST (3,600,000) and a location at UTC+8 (28,800,000), the result is mills +
     * 25,200,000, i.e. seven hours ahead.
     */
    public long getCurrentGMTMills(long mills, long gmtOffset) {
        Calendar cal = Calendar.getInstance();
        TimeZone timeZone = TimeZone.getDefault();
        // Calendar.getInstance uses the current moment in the default zone, so these offsets are
        // those in force now, not at the instant passed in as mills.
        int zoneOffset = cal.get(java.util.Calendar.ZONE_OFFSET);
        // Zones without daylight time contribute 0; otherwise DST_OFFSET is the amount in force
        // now, which is 0 outside the summer period.
        int dstOffset = timeZone.useDaylightTime() ? cal.get(java.util.Calendar.DST_OFFSET) : 0;
        return mills - zoneOffset - dstOffset + gmtOffset;
    }

}
