/*
 * Abstract holder for the display-unit settings: temperature, wind speed, distance, pressure,
 * precipitation and clock format. The concrete implementation comes from ImplUtil. Each unit is a
 * string constant, and the static arrays list the choices for each category in a fixed order.
 * Setters and getters pass these strings. ConfigChangeObserver callbacks receive the new value
 * together with an int index. The protected update flags, one per category, are left for
 * subclasses to manage.
 */
package com.renrafen.lib.weatherdata.core.module.weather;

import android.content.Context;

import com.renrafen.lib.protocol.impl.ImplUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public abstract class WeatherDataUnitManager {

    /**
     * The unit values are display strings, so changing one changes both what is shown and what is
     * compared against stored settings.
     */
    public static final String TEMP_UNIT_C = "℃";
    public static final String TEMP_UNIT_F = "℉";

    public static final String SPEED_UNIT_MPS = "mps";
    public static final String SPEED_UNIT_KT = "kt";
    public static final String SPEED_UNIT_MPH = "mph";
    public static final String SPEED_UNIT_BFT = "BFT";
    public static final String SPEED_UNIT_KPH = "kph";

    public static final String DISTANCE_UNIT_KM = "Km";
    public static final String DISTANCE_UNIT_M = "m";
    public static final String DISTANCE_UNIT_MILE = "mile";

    public static final String PRES_UNIT_BAR = "bar";
    public static final String PRES_UNIT_PA = "Pa";
    public static final String PRES_UNIT_HPA = "hPa";
    public static final String PRES_UNIT_KPA = "kPa";
    public static final String PRES_UNIT_ATM = "atm";
    public static final String PRES_UNIT_TORR = "Torr";
    public static final String PRES_UNIT_IN = "IN";
    public static final String PRES_UNIT_MMHG = "mmHg";
    public static final String PRES_UNIT_MMH2O = "mmH2o";

    public static final String PREC_UNIT_MM = "mm";
    public static final String PREC_UNIT_IN = "in";

    /**
     * These are UI labels in Chinese meaning 12-hour, 24-hour and follow the system setting.
     */
    public static final String CLOCK_12 = "12小时制";
    public static final String CLOCK_24 = "24小时制";
    public static final String CLOCK_AUTO = "跟随系统";

    /**
     * The array order is independent of declaration order; for example, DISTANCE_UNITS starts with
     * "m", not "Km". Reordering an array changes what getDefaultSpeed returns and what any
     * position in it refers to.
     */
    protected static final String[] SPEED_UNITS = {SPEED_UNIT_MPS, SPEED_UNIT_KT, SPEED_UNIT_MPH, SPEED_UNIT_BFT, SPEED_UNIT_KPH};
    protected static final String[] TEMP_UNITS = {TEMP_UNIT_C, TEMP_UNIT_F};
    protected static final String[] DISTANCE_UNITS = {DISTANCE_UNIT_M, DISTANCE_UNIT_KM, DISTANCE_UNIT_MILE};
    protected static final String[] PRES_UNITS = {PRES_UNIT_BAR, PRES_UNIT_PA, PRES_UNIT_HPA, PRES_UNIT_KPA, PRES_UNIT_ATM, PRES_UNIT_TORR, PRES_UNIT_IN, PRES_UNIT_MMHG, PRES_UNIT_MMH2O};
    protected static final String[] PREC_UNITS = {PREC_UNIT_MM, PREC_UNIT_IN};
    protected static final String[] CLOCK_UNITS = {CLOCK_12, CLOCK_24, CLOCK_AUTO};

    /**
     * This class never reads or writes these flags; only subclasses can give them meaning.
     */
    protected boolean mSpeedUpdated;
    protected boolean mTempUpdated;
    protected boolean mDistanceUpdated;
    protected boolean mPrecUpdated;
    protected boolean mPresUpdated;
    protected boolean mClockUpdated;

    /**
     * Source-only markers that document the expected category and check no value.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface UnitSpeed {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface UnitTemp {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface UnitDistance {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface UnitPres {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface UnitPrec {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface UnitClock {
    }


    public static WeatherDataUnitManager getInstance() {
        return ImplUtil.getInstance(WeatherDataUnitManager.class);
    }


    /**
     * Returns a manager so calls can be chained after refreshing.
     */
    public abstract WeatherDataUnitManager refreshWeatherUnit();

    public abstract void setSpeedUnit(@UnitSpeed String unit);

    public abstract void setTempUnit(@UnitTemp String unit);

    public abstract void setDistanceUnit(@UnitDistance String unit);

    public abstract void setPresUnit(@UnitPres String unit);

    public abstract void setPrecUnit(@UnitPrec String unit);

    public abstract void setClock24Unit(@UnitClock String unit);

    public abstract String getSpeedUnit();

    public abstract String getTempUnit();

    public abstract String getDistanceUnit();

    public abstract String getPresUnit();

    public abstract String getPrecUnit();

    public abstract String getClockUnit();

    public abstract boolean isClock24Unit();

    public abstract void sync();

    public abstract void registerUnitObserver(Context context, ConfigChangeObserver observer);

    public abstract void unregisterUnitObserver(Context context, ConfigChangeObserver observer);

    /**
     * Returns the shared array itself rather than a copy, so writing into it changes the list for
     * every caller.
     */
    public static String[] getSpeedUnitNames() {
        return SPEED_UNITS;
    }

    /**
     * Returns the first speed entry, "mps".
     */
    private String getDefaultSpeed() {
        return SPEED_UNITS[0];
    }

    public static String[] getTempUnitNames() {
        return TEMP_UNITS;
    }


    public static String[] getDistanceUnitNames() {
        return DISTANCE_UNITS;
    }

    public static String[] getPresUnitNames() {
        return PRES_UNITS;
    }

    public static String[] getPrecUnitNames() {
        return PREC_UNITS;
    }


    public static String[] getClockcUnitNames() {
        return CLOCK_UNITS;
    }

    /**
     * Has one callback per unit category; each receives the new unit string and an int index.
     */
    public interface ConfigChangeObserver {
        void onChangeTemp(Context context, String value, int index);

        void onChangeSpeed(Context context, String value, int index);

        void onChangeDistance(Context context, String value, int index);

        void onChangePres(Context context, String value, int index);

        void onChangePrec(Context context, String value, int index);

        void onChangeClock(Context context, String value, int index);
    }
}
