/*
 * Holds the current weather display units (clock, distance, precipitation, pressure, speed,
 * temperature), read through the SDK content provider helper, and tells registered observers when
 * they change. refreshWeatherUnit rereads the stored config and compares each unit with the cached
 * one or checks its per-unit updated flag. It merges the new values, calls observers only for
 * changed units, then clears the flags. Setters write the cached unit, raise the flag and persist
 * without notifying, so a later refresh reports the change. Getters map stored strings onto known
 * codes with fixed defaults, and sync persists with isSync true when the cached unit says it needs
 * it.
 */
package com.renrafen.lib.weatherdata.core.module.weather;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.renrafen.lib.weatherdata.core.SDKContentProvider;
import com.renrafen.lib.weatherdata.core.SDKContext;
import com.renrafen.lib.weatherdata.core.config.SDKConfigManager;
import com.renrafen.lib.weatherdata.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

class WeatherDataUnitManagerImpl extends WeatherDataUnitManager {
    /*-------变量--------*/
    private final Object OBSERVER_LOCK = new Object();

    /**
     * Taken by every setter, nested inside the instance monitor those setters already hold.
     */
    private final Object SET_LOCK = new Object();

    private WeatherDataUnit mWeatherDataUnit;

    private List<ConfigChangeObserver> mObservers = new ArrayList<>(); // 观察者列表

    public WeatherDataUnitManagerImpl() {
        // With mWeatherDataUnit still null, this first refresh only stores the loaded unit; no
        // observer can be notified yet.
        refreshWeatherUnit();
    }

    @Override
    public synchronized WeatherDataUnitManager refreshWeatherUnit() {
        Context context = SDKContext.getContext();
        LogUtil.log(context, SDKConfigManager.class, "refreshSDKConfigUnit", "");
        SDKContentProvider.ContentProviderHelper contentProvider = new SDKContentProvider.ContentProviderHelper(context);
        WeatherDataUnit unit = contentProvider.getUnitConfig(context);
        // The first load has nothing to compare against, so it becomes the baseline without any
        // callbacks.
        if (mWeatherDataUnit == null) {
            mWeatherDataUnit = unit;
            return this;
        }
        boolean clockChange = false;
        // A unit counts as changed if the provider's string differs from the cached one or if a
        // setter raised its flag. The flag is needed because a setter already wrote the new value
        // into the cache, so the strings may match. For example, setClock24Unit then refresh
        // reports onChangeClock even when both sides hold the same clock value.
        if(!TextUtils.equals(mWeatherDataUnit.getClock(),unit.getClock()) || mClockUpdated){
            clockChange = true;
        }
        boolean distanceChange = false;
        if(!TextUtils.equals(mWeatherDataUnit.getDistance(),unit.getDistance()) || mDistanceUpdated){
            distanceChange = true;
        }
        boolean precChange = false;
        if(!TextUtils.equals(mWeatherDataUnit.getPrec(),unit.getPrec()) || mPrecUpdated){
            precChange = true;
        }
        boolean presChange = false;
        if(!TextUtils.equals(mWeatherDataUnit.getPres(),unit.getPres()) || mPresUpdated){
            presChange = true;
        }
        boolean speedChange = false;
        if(!TextUtils.equals(mWeatherDataUnit.getSpeed(),unit.getSpeed()) || mSpeedUpdated){
            speedChange = true;
        }
        boolean tempChange = false;
        if(!TextUtils.equals(mWeatherDataUnit.getTemp(),unit.getTemp()) || mTempUpdated){
            tempChange = true;
        }
        // The merge runs before the no-change exit, so the cache follows the provider even when no
        // callback fires.
        mWeatherDataUnit.updateData(unit);
        // Reaching this return means every flag was already false, since a raised flag forces its
        // change to true. Skipping the resets below loses nothing.
        if (!clockChange && !distanceChange && !precChange && !presChange && !speedChange && !tempChange) {
            return this;
        }
        // 获取资源id
        int distanceRes = WeatherDataUnitUtil.getDistanceRes(context, mWeatherDataUnit.getDistance());
        int precRes = WeatherDataUnitUtil.getPrecRes(context, mWeatherDataUnit.getPrec());
        int presRes = WeatherDataUnitUtil.getPresRes(context, mWeatherDataUnit.getPres());
        int speedRes = WeatherDataUnitUtil.getSpeedRes(context, mWeatherDataUnit.getSpeed());
        int tempRes = WeatherDataUnitUtil.getTempRes(context, mWeatherDataUnit.getTemp());

        // register and unregister are also synchronized on this instance, so they cannot edit the
        // list from another thread while this loop runs.
        for (ConfigChangeObserver observer : mObservers) {
            if (clockChange) {
                observer.onChangeClock(context, mWeatherDataUnit.getClock(), 0);
            }
            if (distanceChange) {
                observer.onChangeDistance(context, mWeatherDataUnit.getDistance(), distanceRes);
            }
            if (precChange) {
                observer.onChangePrec(context, mWeatherDataUnit.getPrec(), precRes);
            }
            if (presChange) {
                observer.onChangePres(context, mWeatherDataUnit.getPres(), presRes);
            }
            if (speedChange) {
                observer.onChangeSpeed(context, mWeatherDataUnit.getSpeed(), speedRes);
            }
            if (tempChange) {
                observer.onChangeTemp(context, mWeatherDataUnit.getTemp(), tempRes);
            }
        }
        // Flags are cleared only after every observer has been notified, so a setter's change is
        // reported exactly on this refresh.
        mClockUpdated = false;
        mDistanceUpdated = false;
        mPrecUpdated = false;
        mPresUpdated = false;
        mSpeedUpdated = false;
        mTempUpdated = false;
        return this;
    }

    @Override
    public synchronized void setSpeedUnit(String speed) {
        final Context context = SDKContext.getContext();
        synchronized (SET_LOCK) {
            mWeatherDataUnit.setSpeed(speed);
            mSpeedUpdated = true;
            updateSettting(context,false);
        }
    }

    @Override
    public String getSpeedUnit() {
        // The stored value is returned only if it is one of the five known codes; anything else,
        // null included, yields SPEED_UNITS[0].
        return config2Speed(mWeatherDataUnit.getSpeed());
    }
    /**
     * The mapping returns its input unchanged and acts as a whitelist. Matching is case-sensitive,
     * so "KPH" falls through to the default.
     */
    private String config2Speed(String speed) {
        if (TextUtils.equals(speed, "BFT")) {
            return "BFT";
        } else if (TextUtils.equals(speed, "kph")) {
            return "kph";
        } else if (TextUtils.equals(speed, "kt")) {
            return "kt";
        } else if (TextUtils.equals(speed, "mph")) {
            return "mph";
        } else if (TextUtils.equals(speed, "mps")) {
            return "mps";
        }

        return getDefaultSpeed();
    }
    private String getDefaultSpeed(){
        return SPEED_UNITS[0];
    }

    @Override
    public synchronized void setDistanceUnit(String distance) {
        final Context context = SDKContext.getContext();
        synchronized (SET_LOCK) {
            mWeatherDataUnit.setDistance(distance);
            mDistanceUpdated = true;
            updateSettting(context,false);
        }
    }

    @Override
    public String getDistanceUnit() {
        return config2Distance(mWeatherDataUnit.getDistance());
    }
    /**
     * Case-sensitive whitelist: "km" in lower case falls back to "Km".
     */
    private String config2Distance(String distance) {
        if (TextUtils.equals(distance, "m")) {
            return "m";
        } else if (TextUtils.equals(distance, "Km")) {
            return "Km";
        } else if (TextUtils.equals(distance, "mile")) {
            return "mile";
        }

        return getDefaultDistance();
    }

    @Override
    public synchronized void setPresUnit(String pres) {
        final Context context = SDKContext.getContext();
        synchronized (SET_LOCK) {
            mWeatherDataUnit.setPres(pres);
            mPresUpdated = true;
            updateSettting(context,false);
        }
    }

    @Override
    public String getPresUnit() {
        return config2Pres(mWeatherDataUnit.getPres());
    }
    /**
     * Case-sensitive whitelist of nine pressure codes; any other value, including null, gives
     * "kPa".
     */
    private String config2Pres(String pres) {
        if (TextUtils.equals(pres, "Pa")) {
            return "Pa";
        } else if (TextUtils.equals(pres, "atm")) {
            return "atm";
        } else if (TextUtils.equals(pres, "bar")) {
            return "bar";
        } else if (TextUtils.equals(pres, "IN")) {
            return "IN";
        } else if (TextUtils.equals(pres, "hPa")) {
            return "hPa";
        } else if (TextUtils.equals(pres, "kPa")) {
            return "kPa";
        } else if (TextUtils.equals(pres, "Torr")) {
            return "Torr";
        } else if (TextUtils.equals(pres, "mmHg")) {
            return "mmHg";
        } else if (TextUtils.equals(pres, "mmH2o")) {
            return "mmH2o";
        }

        return getDefaultPres();
    }

    @Override
    public synchronized void setPrecUnit(String prec) {
        final Context context = SDKContext.getContext();
        synchronized (SET_LOCK) {
            mWeatherDataUnit.setPrec(prec);
            mPrecUpdated = true;
            updateSettting(context,false);
        }
    }

    @Override
    public String getPrecUnit() {
        return config2Prec(mWeatherDataUnit.getPrec());
    }
    /**
     * Only "in" and "mm" pass; anything else becomes "mm".
     */
    private String config2Prec(String prec) {
        if (TextUtils.equals(prec, "in")) {
            return "in";
        } else if (TextUtils.equals(prec, "mm")) {
            return "mm";
        }

        return getDefaultPrec();
    }

    @Override
    public synchronized void setTempUnit(String temp) {
        final Context context = SDKContext.getContext();

        synchronized (SET_LOCK) {
            mWeatherDataUnit.setTemp(temp);
            mTempUpdated = true;
            updateSettting(context,false);
        }
    }

    @Override
    public String getTempUnit() {
        return config2Temp(mWeatherDataUnit.getTemp());
    }
    /**
     * Any value other than the two temperature constants, including null, gives the Celsius
     * constant.
     */
    private String config2Temp(String temp) {
        if (TextUtils.equals(temp, TEMP_UNIT_C)) {
            return TEMP_UNIT_C;
        } else if (TextUtils.equals(temp, TEMP_UNIT_F)) {
            return TEMP_UNIT_F;
        }
        return getDefaultTemp();
    }

    @Override
    public synchronized void setClock24Unit(String clock) {
        final Context context = SDKContext.getContext();

        synchronized (SET_LOCK) {
            mWeatherDataUnit.setClock(clock);
            mClockUpdated = true;
            updateSettting(context,false);
        }
    }

    @Override
    public String getClockUnit() {
        return config2Clock(mWeatherDataUnit.getClock());
    }

    @Override
    public boolean isClock24Unit() {
        final Context context = SDKContext.getContext();
        String clockUnit =  getClockUnit();
        if (TextUtils.equals(clockUnit, CLOCK_12)) {
            return false;
        } else if (TextUtils.equals(clockUnit, CLOCK_24)) {
            return true;
        } else if (TextUtils.equals(clockUnit, CLOCK_AUTO)) {
            return DateFormat.is24HourFormat(context);
        }

        return false;
    }
    /**
     * Unknown or null clock values become CLOCK_AUTO, so an unset clock follows the system format.
     */
    private String config2Clock(String clock) {
        if (TextUtils.equals(clock, CLOCK_12)) {
            return CLOCK_12;
        } else if (TextUtils.equals(clock, CLOCK_24)) {
            return CLOCK_24;
        } else if (TextUtils.equals(clock, CLOCK_AUTO)) {
            return CLOCK_AUTO;
        }
        return getDefaultClock();
    }

    /**
     * 更新配置
     */
    private synchronized void updateSettting(Context context,boolean isSync) {
        // Writes the whole cached unit, not just the changed field, through a new helper. Setters
        // pass isSync false and sync passes true.
        LogUtil.log(context, WeatherDataUnitManager.class, "updateSettting", "doing");
        // 更新ContentProvider系统设置
        new SDKContentProvider.ContentProviderHelper(context).updateUnitConfig(context, mWeatherDataUnit, isSync);
    }

    @Override
    public void sync() {
        LogUtil.log(SDKContext.getContext(), WeatherDataUnitManager.class, "sync", "star");
        refreshWeatherUnit();
        if (mWeatherDataUnit.needUpdate) {
            // The flag is cleared before persisting, so a second sync call does nothing until
            // needUpdate is set again.
            mWeatherDataUnit.needUpdate = false;
            LogUtil.log(SDKContext.getContext(), WeatherDataUnitManager.class, "sync", "doing");

            final Context context = SDKContext.getContext();
            updateSettting(context,true);
        }
    }

    @Override
    public synchronized void registerUnitObserver(Context context, ConfigChangeObserver observer) {
        // A null observer is ignored, and one already in the list is not added again, so each
        // observer is called once per change.
        if (observer == null) {
            return;
        }
        synchronized (OBSERVER_LOCK) {
            if (!mObservers.contains(observer)) {
                mObservers.add(observer);
            }
        }
    }

    @Override
    public synchronized void unregisterUnitObserver(Context context, ConfigChangeObserver observer) {
        // Null or unknown observers are ignored and nothing is thrown.
        if (observer == null) {
            return;
        }
        synchronized (OBSERVER_LOCK) {
            if (mObservers.contains(observer)) {
                mObservers.remove(observer);
            }
        }
    }

    /**
     * 获取默认值
     */
    private String getDefaultClock(){
        // Fallbacks used by the config2 mappings: clock auto, distance Km, precipitation mm,
        // pressure kPa, Celsius temperature; speed uses SPEED_UNITS[0] instead.
        return CLOCK_AUTO;
    }
    private String getDefaultDistance(){
        return "Km";
    }
    private String getDefaultPrec(){
        return "mm";
    }
    private String getDefaultPres(){
        return "kPa";
    }
    private String getDefaultTemp(){
        return TEMP_UNIT_C;
    }
}
