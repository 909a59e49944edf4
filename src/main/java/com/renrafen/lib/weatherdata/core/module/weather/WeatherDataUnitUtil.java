/*
 * Converts weather values held in base units (metres per second, kilometres, kilopascals,
 * millimetres, degrees Celsius) into the unit the user has chosen, and maps each unit code to the
 * string resource that labels it. Each quantity follows one pattern: a short overload reads the
 * current unit code from the WeatherDataUnitManager singleton, the overload taking an explicit
 * unit code does the arithmetic, and a matching Res method turns the same code into a label
 * resource or RES_NONE. It also builds a relative "last updated" label and translates wind
 * directions between degree or compass codes and localised labels.
 */
package com.renrafen.lib.weatherdata.core.module.weather;

import android.content.Context;
import android.text.TextUtils;

import com.renrafen.lib.weatherdata.base.R;

import java.text.DecimalFormat;

/**
 * Stateless static helpers; many overloads accept a Context only to keep a uniform signature and
 * never use it.
 */
public class WeatherDataUnitUtil {
    /**
     * Returned by every Res lookup when the unit code matches none of its cases; 0 is never a
     * valid Android resource ID, so callers can test for it before calling getString.
     */
    public static final int RES_NONE = 0;
    private static final long ONE_MINUTE = 60000;
    private static final long ONE_HOUR = ONE_MINUTE * 60;
    private static final long ONE_DAY = ONE_HOUR * 24;
    /**
     * Months are approximated as 30 days, which makes ONE_YEAR 360 days; these values only serve
     * as bucket boundaries for the relative update label.
     */
    private static final long ONE_MONTH = ONE_DAY * 30;
    private static final long ONE_YEAR = ONE_MONTH * 12;

    /**
     * Picks the coarsest unit whose range holds the elapsed time and delegates to
     * getLastUpdateTimeStr. Elapsed times under a minute, including negative ones when
     * lastUpdateTime lies in the future, give the fixed one-minute string, and 360 days or more
     * give a single space rather than an empty label. Example: an update 3 h 20 min ago falls in
     * the hour bucket and shows a count of 3.
     */
    public static String getLastUpateTime(Context context, long lastUpdateTime) {
        String refreshTime;
        // lastUpdateTime must be epoch milliseconds, the same clock as System.currentTimeMillis.
        long lastUpdate = System.currentTimeMillis() - lastUpdateTime;

        if (lastUpdate < 1 * ONE_MINUTE) {
            refreshTime = context.getString(R.string.update_within_one_minute);
        } else if (lastUpdate >= 1 * ONE_MINUTE && lastUpdate < 1 * ONE_HOUR) {
            refreshTime = getLastUpdateTimeStr(context, lastUpdate, R.string.minutes, ONE_MINUTE);
        } else if (lastUpdate >= 1 * ONE_HOUR && lastUpdate < 1 * ONE_DAY) {
            refreshTime = getLastUpdateTimeStr(context, lastUpdate, R.string.hours, ONE_HOUR);
        } else if (lastUpdate >= 1 * ONE_DAY && lastUpdate < 1 * ONE_MONTH) {
            refreshTime = getLastUpdateTimeStr(context, lastUpdate, R.string.days, ONE_DAY);
        } else if (lastUpdate >= 1 * ONE_MONTH && lastUpdate < 1 * ONE_YEAR) {
            refreshTime = getLastUpdateTimeStr(context, lastUpdate, R.string.months, ONE_MONTH);
        } else {
            refreshTime = " ";
        }

        return refreshTime;
    }

    /**
     * Builds the last-updated label plus the count plus the suffix. The count is lastUpdate
     * divided by unitMills, the size of a single unit in milliseconds.
     */
    public static String getLastUpdateTimeStr(Context context, long lastUpdate, int suffixRes, long unitMills) {
        String suffix = context.getString(suffixRes);
        // Integer division floors toward the lower whole unit, so 90 minutes with unitMills =
        // ONE_HOUR gives 1.
        long num = lastUpdate / unitMills;
        // String.matches needs the whole suffix to match, so this trim applies only when the
        // suffix consists solely of ASCII letters; for a count above 1 its last character is then
        // dropped, while suffixes containing any other character are left whole.
        if (num > 1 && suffix.matches("^[a-zA-Z]*")) {
            suffix = suffix.substring(0, suffix.length() - 1);
        }
        // The last_updated text is joined directly to the number with no separator, so any spacing
        // has to live in that resource.
        String refreshTime = context.getString(R.string.last_updated) + num + " "
                + suffix;

        // Callers only pass elapsed times of at least one unit, so num is 1 or more here. A count
        // of 1 removes a literal "(s)" marker anywhere in the built text, while larger counts keep
        // the s by stripping only the parentheses, so a marker "(s)" becomes "s".
        if (num < 2) {
            refreshTime = refreshTime.replace("(s)", "");
        } else {
            refreshTime = refreshTime.replace("(", "")
                    .replace(")", "");
        }
        return refreshTime;
    }


    public static float getSpeedVal(Context context, float speedVal) {
        return getSpeedVal(context, speedVal, getSpeedUnit(context));
    }

    /**
     * Input is in metres per second, which the "mps" branch returns unchanged; "mph" and "kt"
     * divide by the size of one such unit in m/s, "kph" multiplies by 3.6, and "BFT" maps to a
     * whole Beaufort force. An unknown or null unit code leaves temp at 0, so the method returns
     * 0. Example: 10 m/s in "mph" is 10 / 0.44704 = 22.369..., which rounds to 22.37.
     */
    public static float getSpeedVal(Context context, float speedVal, String speedUnit) {
        double temp = 0f;
        if (TextUtils.equals(speedUnit, "mps")) {
            temp = speedVal;
        } else if (TextUtils.equals(speedUnit, "mph")) {
            temp = speedVal / 0.44704;
        } else if (TextUtils.equals(speedUnit, "kph")) {
            temp = speedVal * 3.6;
        } else if (TextUtils.equals(speedUnit, "kt")) {
            temp = speedVal / 0.51444;
        } else if (TextUtils.equals(speedUnit, "BFT")) { // Beaufort scale
            // <=0.2m/s, calm, 0;
            // <=1.5m/s, light air, 1;
            // <=3.3m/s, light breeze, 2;
            // <=5.4m/s, gentle breeze, 3;
            // <=7.9m/s, moderate breeze, 4;
            // <=10.7m/s, fresh breeze, 5;
            // <=13.8m/s, strong breeze, 6;
            // <=17.1m/s, near gale, 7;
            // <=20.7m/s, gale, 8;
            // <=24.4m/s, strong gale, 9;
            // <=28.4m/s, storm, 10;
            // <=32.6m/s, violent storm, 11;
            // <=36.9m/s, hurricane, 12;
            // <=41.4m/s, 13;
            // <=46.1m/s, 14;
            // <=50.9m/s, 15;
            // <=56.0m/s, 16;
            // >56.0m/s, 17.
            if (speedVal <= 0.2) {
                // Each upper bound is inclusive, so exactly 1.5 m/s is force 1 while 1.51 m/s is
                // force 2.
                temp = 0;
            } else if (speedVal <= 1.5) {
                temp = 1;
            } else if (speedVal <= 3.3) {
                temp = 2;
            } else if (speedVal <= 5.4) {
                temp = 3;
            } else if (speedVal <= 7.9) {
                temp = 4;
            } else if (speedVal <= 10.7) {
                temp = 5;
            } else if (speedVal <= 13.8) {
                temp = 6;
            } else if (speedVal <= 17.1) {
                temp = 7;
            } else if (speedVal <= 20.7) {
                temp = 8;
            } else if (speedVal <= 24.4) {
                temp = 9;
            } else if (speedVal <= 28.4) {
                temp = 10;
            } else if (speedVal <= 32.6) {
                temp = 11;
            } else if (speedVal <= 36.9) {
                temp = 12;
            } else if (speedVal <= 41.4) {
                temp = 13;
            } else if (speedVal <= 46.1) {
                temp = 14;
            } else if (speedVal <= 50.9) {
                temp = 15;
            } else if (speedVal <= 56.0) {
                temp = 16;
            } else if (speedVal > 56.0) {
                // This test is always true once the earlier ones fail, so any speed above 56.0 m/s
                // becomes 17; NaN fails every comparison and leaves temp at 0.
                temp = 17;
            }
        }
        float result = 0;
        try {
            // Rounds to two decimals: the pattern keeps two fraction digits using DecimalFormat's
            // default half-even rounding, and parsing the text back yields the float, e.g. 0.5
            // formats as ".50" and parses as 0.5.
            DecimalFormat decimalFormat = new DecimalFormat("#.00");
            result = Float.parseFloat(decimalFormat.format(temp));
        } catch (Exception e) {
            // Reached when the formatted text does not parse, as when the default locale writes a
            // comma as its decimal separator; the value is then rounded to three decimals instead
            // of two.
            result = Math.round(temp * 1000) / 1000f;
        }
        return result;
    }

    /**
     * Label resource for the current speed setting; it reads the same singleton value as
     * getSpeedVal(context, value), so the number and its label agree unless the setting changes
     * between the two calls.
     */
    public static int getSpeedRes(Context context) {
        return getSpeedRes(context, getSpeedUnit(context));
    }

    /**
     * Uses the same case-sensitive unit codes as getSpeedVal, so "MPH" or "bft" give RES_NONE.
     */
    public static int getSpeedRes(Context context, String speedUnit) {
        if (TextUtils.equals(speedUnit, "mps")) {
            return R.string._lib_weatherdata_weatherunit_speed_mps;
        } else if (TextUtils.equals(speedUnit, "mph")) {
            return R.string._lib_weatherdata_weatherunit_speed_mph;
        } else if (TextUtils.equals(speedUnit, "kph")) {
            return R.string._lib_weatherdata_weatherunit_speed_kph;
        } else if (TextUtils.equals(speedUnit, "kt")) {
            return R.string._lib_weatherdata_weatherunit_speed_kt;
        } else if (TextUtils.equals(speedUnit, "BFT")) {
            return R.string._lib_weatherdata_weatherunit_speed_bft;
        }
        return RES_NONE;
    }

    public static String getSpeedUnit(Context context) {
        // Reads the unit from the singleton on every call, so a changed setting takes effect on
        // the next conversion; the context is not used.
        return WeatherDataUnitManager.getInstance().getSpeedUnit();
    }

    /**
     * Accepts either the exact degree text of one of the sixteen 22.5-degree compass points or its
     * compass abbreviation. Matching is on text, so "45.0" or " 45" is not recognised and, like
     * any other unmatched value including null, is returned unchanged.
     */
    public static String getDirectionVal(Context context, String direction) {
        String region;
        if (TextUtils.equals(direction, "0") || TextUtils.equals(direction, "N")) {
            region = context.getString(R.string.wind_direction_n);
        } else if (TextUtils.equals(direction, "22.5") || TextUtils.equals(direction, "NNE")) {
            region = context.getString(R.string.wind_direction_nne);
        } else if (TextUtils.equals(direction, "45") || TextUtils.equals(direction, "NE")) {
            region = context.getString(R.string.wind_direction_ne);
        } else if (TextUtils.equals(direction, "67.5") || TextUtils.equals(direction, "ENE")) {
            region = context.getString(R.string.wind_direction_ene);
        } else if (TextUtils.equals(direction, "90") || TextUtils.equals(direction, "E")) {
            region = context.getString(R.string.wind_direction_e);
        } else if (TextUtils.equals(direction, "112.5") || TextUtils.equals(direction, "ESE")) {
            region = context.getString(R.string.wind_direction_ese);
        } else if (TextUtils.equals(direction, "135") || TextUtils.equals(direction, "SE")) {
            region = context.getString(R.string.wind_direction_se);
        } else if (TextUtils.equals(direction, "157.5") || TextUtils.equals(direction, "SSE")) {
            region = context.getString(R.string.wind_direction_sse);
        } else if (TextUtils.equals(direction, "180") || TextUtils.equals(direction, "S")) {
            region = context.getString(R.string.wind_direction_s);
        } else if (TextUtils.equals(direction, "202.5") || TextUtils.equals(direction, "SSW")) {
            region = context.getString(R.string.wind_direction_ssw);
        } else if (TextUtils.equals(direction, "225") || TextUtils.equals(direction, "SW")) {
            region = context.getString(R.string.wind_direction_sw);
        } else if (TextUtils.equals(direction, "247.5") || TextUtils.equals(direction, "WSW")) {
            region = context.getString(R.string.wind_direction_wsw);
        } else if (TextUtils.equals(direction, "270") || TextUtils.equals(direction, "W")) {
            region = context.getString(R.string.wind_direction_w);
        } else if (TextUtils.equals(direction, "292.5") || TextUtils.equals(direction, "WNW")) {
            region = context.getString(R.string.wind_direction_wnw);
        } else if (TextUtils.equals(direction, "315") || TextUtils.equals(direction, "NW")) {
            region = context.getString(R.string.wind_direction_nw);
        } else if (TextUtils.equals(direction, "337.5") || TextUtils.equals(direction, "NNW")) {
            region = context.getString(R.string.wind_direction_nnw);
        } else {
            region = direction;
        }

        return region;
    }

    /**
     * Inverse of getDirectionVal, comparing against the localised labels, so the direction must
     * come from the same locale the resources resolve to now. Degree strings, abbreviations and
     * anything unmatched give 0.0, the same value as north.
     */
    public static double getDegreeFromDirection(Context context, String direction) {
        double degree = 0.0;
        if (TextUtils.equals(direction, context.getString(R.string.wind_direction_n))) {
            degree = 0;
        } else if (TextUtils.equals(direction, context.getString(R.string.wind_direction_nne))) {
            degree = 22.5;
        } else if (TextUtils.equals(direction, context.getString(R.string.wind_direction_ne))) {
            degree = 45;
        } else if (TextUtils.equals(direction, context.getString(R.string.wind_direction_ene))) {
            degree = 67.5;
        } else if (TextUtils.equals(direction, context.getString(R.string.wind_direction_e))) {
            degree = 90;
        } else if (TextUtils.equals(direction, context.getString(R.string.wind_direction_ese))) {
            degree = 112.5;
        } else if (TextUtils.equals(direction, context.getString(R.string.wind_direction_se))) {
            degree = 135;
        } else if (TextUtils.equals(direction, context.getString(R.string.wind_direction_sse))) {
            degree = 157.5;
        } else if (TextUtils.equals(direction, context.getString(R.string.wind_direction_s))) {
            degree = 180;
        } else if (TextUtils.equals(direction, context.getString(R.string.wind_direction_ssw))) {
            degree = 202.5;
        } else if (TextUtils.equals(direction, context.getString(R.string.wind_direction_sw))) {
            degree = 225;
        } else if (TextUtils.equals(direction, context.getString(R.string.wind_direction_wsw))) {
            degree = 247.5;
        } else if (TextUtils.equals(direction, context.getString(R.string.wind_direction_w))) {
            degree = 270;
        } else if (TextUtils.equals(direction, context.getString(R.string.wind_direction_wnw))) {
            degree = 292.5;
        } else if (TextUtils.equals(direction, context.getString(R.string.wind_direction_nw))) {
            degree = 315;
        } else if (TextUtils.equals(direction, context.getString(R.string.wind_direction_nnw))) {
            degree = 337.5;
        }
        return degree;
    }

    public static double getDistanceVal(Context context, int distance) {
        return getDistanceVal(context, distance, getDistanceUnit(context));
    }

    /**
     * Input distance is in kilometres: "Km" returns it unchanged, "m" multiplies by 1000 and
     * "mile" divides by 1.61, e.g. 10 km gives 6.211... miles, with no rounding. Unknown codes
     * return the kilometre value.
     */
    public static double getDistanceVal(Context context, int distance, String distanceUnit) {
        double d = distance;
        if (TextUtils.equals(distanceUnit, "m")) {
            // The product is computed in int before widening to double, so inputs above 2147483
            // overflow.
            d = distance * 1000;
        } else if (TextUtils.equals(distanceUnit, "Km")) {
            d = distance;
        } else if (TextUtils.equals(distanceUnit, "mile")) {
            d = distance / 1.61;
        }
        return d;
    }

    public static int getDistanceRes(Context context) {
        return getDistanceRes(context, getDistanceUnit(context));
    }

    /**
     * Codes are case sensitive and match getDistanceVal, so a lower-case "km" gives RES_NONE.
     */
    public static int getDistanceRes(Context context, String distanceUnit) {
        if (TextUtils.equals(distanceUnit, "m")) {
            return R.string._lib_weatherdata_weatherunit_distance_m;
        } else if (TextUtils.equals(distanceUnit, "Km")) {
            return R.string._lib_weatherdata_weatherunit_distance_km;
        } else if (TextUtils.equals(distanceUnit, "mile")) {
            return R.string._lib_weatherdata_weatherunit_distance_mile;
        }
        return RES_NONE;
    }

    public static String getDistanceUnit(Context context) {
        return WeatherDataUnitManager.getInstance().getDistanceUnit();
    }

    /* *********************** 气压 *********************** */
    public static float getPresVal(Context context, float pressure) {
        return getPresVal(context, pressure, getPresUnit(context));
    }

    /**
     * Input pressure is in kilopascals, which "kPa" returns unchanged; each factor converts one
     * kPa into the target unit. The result is rounded to three decimals, e.g. 101.325 kPa in "IN"
     * is 29.9213..., stored as 29.921. Unknown codes return the kPa value, still rounded.
     */
    public static float getPresVal(Context context, float pressure, String presUnit) {
        float pre = pressure;
        if (TextUtils.equals(presUnit, "bar")) {
            pre = pressure * 0.01f;
        } else if (TextUtils.equals(presUnit, "Pa")) {
            pre = pressure * 1000;
        } else if (TextUtils.equals(presUnit, "hPa")) {
            pre = pressure * 10;
        } else if (TextUtils.equals(presUnit, "kPa")) {
            pre = pressure;
        } else if (TextUtils.equals(presUnit, "atm")) {
            pre = pressure * 0.0098f;
        } else if (TextUtils.equals(presUnit, "Torr")) {
            pre = pressure * 7.5006f;
        } else if (TextUtils.equals(presUnit, "IN")) {
            pre = pressure * 0.2953f;
        } else if (TextUtils.equals(presUnit, "mmHg")) {
            pre = pressure * 1000f / 133.322f;
        } else if (TextUtils.equals(presUnit, "mmH2o")) {
            pre = pressure * 1000f / 9.80665f;
        }
        return Math.round(pre * 1000) / 1000f;
    }

    public static int getPresRes(Context context) {
        return getPresRes(context, getPresUnit(context));
    }

    /**
     * Uses the same case-sensitive codes as getPresVal, including the mixed-case "mmH2o" and
     * upper-case "IN".
     */
    public static int getPresRes(Context context, String presUnit) {
        if (TextUtils.equals(presUnit, "bar")) {
            return R.string._lib_weatherdata_weatherunit_pres_bar;
        } else if (TextUtils.equals(presUnit, "Pa")) {
            return R.string._lib_weatherdata_weatherunit_pres_pa;
        } else if (TextUtils.equals(presUnit, "hPa")) {
            return R.string._lib_weatherdata_weatherunit_pres_hpa;
        } else if (TextUtils.equals(presUnit, "kPa")) {
            return R.string._lib_weatherdata_weatherunit_pres_kpa;
        } else if (TextUtils.equals(presUnit, "atm")) {
            return R.string._lib_weatherdata_weatherunit_pres_atm;
        } else if (TextUtils.equals(presUnit, "Torr")) {
            return R.string._lib_weatherdata_weatherunit_pres_torr;
        } else if (TextUtils.equals(presUnit, "IN")) {
            return R.string._lib_weatherdata_weatherunit_pres_in;
        } else if (TextUtils.equals(presUnit, "mmHg")) {
            return R.string._lib_weatherdata_weatherunit_pres_mmhg;
        } else if (TextUtils.equals(presUnit, "mmH2o")) {
            return R.string._lib_weatherdata_weatherunit_pres_mmh2o;
        }
        return RES_NONE;
    }

    public static String getPresUnit(Context context) {
        return WeatherDataUnitManager.getInstance().getPresUnit();
    }
    /* *********************** 气压 end *********************** */


    /* *********************** 降水量 *********************** */
    public static float getPrecVal(Context context, float precipitation) {
        return getPrecVal(context, precipitation, getPrecUnit(context));
    }

    /**
     * Input is in millimetres and "in" multiplies by inches per millimetre; the result is rounded
     * to two decimals, e.g. 10 mm gives 0.393701 and then 0.39. Unknown codes keep the millimetre
     * value.
     */
    public static float getPrecVal(Context context, float precipitation, String precipitationUnit) {
        double val = precipitation;
        if (TextUtils.equals(precipitationUnit, "mm")) {
            // millimetres need no conversion
        } else if (TextUtils.equals(precipitationUnit, "in")) {
            val = precipitation * 0.0393701;
        }
        return (float) (Math.round(val * 100) / 100d);
    }

    public static double getPrecVal(Context context, int precipitation) {
        return getPrecVal(context, precipitation, getPrecUnit(context));
    }

    /**
     * Integer-input counterpart that returns a double, with the same conversion and two-decimal
     * rounding, so 25 mm in inches is 0.98425, stored as 0.98.
     */
    public static double getPrecVal(Context context, int precipitation, String precipitationUnit) {
        double val = precipitation;
        if (TextUtils.equals(precipitationUnit, "mm")) {
            // millimetres need no conversion
        } else if (TextUtils.equals(precipitationUnit, "in")) {
            val = precipitation * 0.0393701;
        }
        return Math.round(val * 100) / 100d;
    }

    public static int getPrecRes(Context context) {
        return getPrecRes(context, getPrecUnit(context));
    }

    /**
     * Shares the "mm" and "in" codes with both getPrecVal overloads; any other code gives
     * RES_NONE.
     */
    public static int getPrecRes(Context context, String precipitationUnit) {
        if (TextUtils.equals(precipitationUnit, "mm")) {
            return R.string._lib_weatherdata_weatherunit_prec_mm;
        } else if (TextUtils.equals(precipitationUnit, "in")) {
            return R.string._lib_weatherdata_weatherunit_prec_in;
        }
        return RES_NONE;
    }

    public static String getPrecUnit(Context context) {
        return WeatherDataUnitManager.getInstance().getPrecUnit();
    }

    /* *********************** 降水量end *********************** */


    /* *********************** 温度 *********************** */
    public static int getTempVal(Context context, int temperature) {
        return getTempVal(context, temperature, getTempUnit(context));
    }

    /**
     * Input is degrees Celsius, and unknown codes behave like "℃". The codes are the single
     * degree-sign characters, so a plain "F" or "C" is not recognised.
     */
    public static int getTempVal(Context context, int temperature, String tempUnit) {
        double temp = temperature;
        if (TextUtils.equals(tempUnit, "℉")) {
            temp = temperature * 1.8 + 32;
        } else if (TextUtils.equals(tempUnit, "℃")) {
            temp = temperature;
        }
        // Rounds to the nearest degree. For example, 21 with "℉" gives 69.8 and then 70.
        return (int) Math.round(temp);
    }

    public static int getTempRes(Context context) {
        return getTempRes(context, getTempUnit(context));
    }

    public static int getTempRes(Context context, String tempUnit) {
        if (TextUtils.equals(tempUnit, "℉")) {
            return R.string._lib_weatherdata_weatherunit_temp_f;
        } else if (TextUtils.equals(tempUnit, "℃")) {
            return R.string._lib_weatherdata_weatherunit_temp_c;
        }
        return RES_NONE;
    }

    public static String getTempUnit(Context context) {
        return WeatherDataUnitManager.getInstance().getTempUnit();
    }
    /* *********************** 温度 end *********************** */


    /* *********************** 时钟 begin *********************** */
    public static int getClockRes(Context context) {
        return getClockRes(context, getClock(context));
    }

    /**
     * Compares against the manager's clock constants rather than literal codes, so the labels
     * follow whatever values those constants hold.
     */
    public static int getClockRes(Context context, String clockUnit) {
        if (TextUtils.equals(clockUnit, WeatherDataUnitManager.CLOCK_12)) {
            return R.string._lib_weatherdata_weatherunit_clock_12;
        } else if (TextUtils.equals(clockUnit, WeatherDataUnitManager.CLOCK_24)) {
            return R.string._lib_weatherdata_weatherunit_clock_24;
        } else if (TextUtils.equals(clockUnit, WeatherDataUnitManager.CLOCK_AUTO)) {
            return R.string._lib_weatherdata_weatherunit_clock_auto;
        }
        return RES_NONE;
    }

    public static String getClock(Context context) {
        // Returns the raw clock setting from the singleton; getClockRes turns it into a label
        // resource.
        return WeatherDataUnitManager.getInstance().getClockUnit();
    }
}
