/*
 * Posts a daily morning notification with today's forecast and an evening notification with
 * tomorrow's forecast, for the auto-located city only, and only while the report switch is on. The
 * morning window runs from 07:00 to 09:59 and the evening window from 18:00 to 20:59; each report
 * is shown at most once per day. Per-day state lives in the brief_report SharedPreferences file as
 * an end-of-day timestamp and two alerted flags, which isNewDay clears at rollover.
 * doNotificationForUnlock checks the windows before it fetches the located city's weather, then
 * hands usable data to doNotification, which checks again and shows at most one report.
 */
package com.ixvoro.iweather.util;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.renrafen.lib.report.ReportManger;
import com.renrafen.lib.statistical.StatisticalManager;
import com.renrafen.lib.weatherdata.core.module.cityWeather.CityWeather;
import com.renrafen.lib.weatherdata.core.module.cityWeather.CityWeatherManager;
import com.renrafen.lib.weatherdata.core.module.weather.WeatherData;
import com.renrafen.lib.weatherdata.interf.IDataResult;
import com.ixvoro.iweather.R;
import com.ixvoro.iweather.ui.WeatherActivity;

import java.util.Calendar;

public class ReportNotificationHelper{

    /**
     * Reset to the current time before every hour check, so any earlier value never matters.
     */
    private final Calendar mCalendar;

    private static final String SP_BRIEF_REPORT = "brief_report";

    /**
     * Created eagerly and holds no Context; each method receives the Context it needs.
     */
    private static final ReportNotificationHelper sInstance = new ReportNotificationHelper();

    public static ReportNotificationHelper getInstance() {
        return sInstance;
    }

    private ReportNotificationHelper(){
        mCalendar = Calendar.getInstance();
    }

    private boolean isOpenNotificationReport(Context context){
        // The on/off switch is stored by ReportManger, not in the brief_report preferences.
        return ReportManger.getInstance().isNotificationReportOpen(context);
    }

    public void setOpenNotificationReport(Context context, boolean isOpen){
        ReportManger.getInstance().setNotificationReportSwitch(context, isOpen);
    }

    private void saveTodayMaxMills(Context context, long maxMills){
        SharedPreferences sp = context.getSharedPreferences(SP_BRIEF_REPORT, Context.MODE_PRIVATE);
        // apply() writes to disk asynchronously, but later reads in the same process see the new
        // value at once.
        sp.edit().putLong("todayMaxMills",maxMills).apply();
    }

    private long getTodayMaxMills(Context context){
        SharedPreferences sp = context.getSharedPreferences(SP_BRIEF_REPORT, Context.MODE_PRIVATE);
        // Returns 0 when nothing has been saved yet, so the first check always counts as a new
        // day.
        return sp.getLong("todayMaxMills",0);
    }

    private boolean isNewDay(Context context){
        // Rollover works like this: once the current time passes the stored 23:59:59 mark, today's
        // mark is saved and both flags are cleared. For example, if the mark is yesterday 23:59:59
        // and it is now 07:30 today, the mark becomes today 23:59:59 and the method returns true.
        if(System.currentTimeMillis() > getTodayMaxMills(context)){
            Calendar calendar = Calendar.getInstance();
            // This set() call leaves MILLISECOND unchanged, so the mark falls somewhere within the
            // last second of the day.
            calendar.set(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH),23,59,59);
            saveTodayMaxMills(context, calendar.getTimeInMillis());
            // 新的一天，早报和晚报的标记都要重置
            saveIsMorningAlerted(context, false);
            saveIsEveningReportAlerted(context, false);
            return true;
        }
        return false;
    }

    private boolean isMorningAlerted(Context context){
        if(isNewDay(context)){
            // On a new day the report counts as not yet shown, whatever flag is stored.
            saveIsMorningAlerted(context, false);
            return  false;
        }
        SharedPreferences sp = context.getSharedPreferences(SP_BRIEF_REPORT, Context.MODE_PRIVATE);
        // Defaults to false, so a fresh install is treated as not yet alerted.
        return sp.getBoolean("isMorningAlerted", false);
    }

    private void saveIsMorningAlerted(Context context,boolean morningAlerted){
        SharedPreferences sp = context.getSharedPreferences(SP_BRIEF_REPORT, Context.MODE_PRIVATE);
        sp.edit().putBoolean("isMorningAlerted", morningAlerted).apply();
    }

    private void saveIsEveningReportAlerted(Context context, boolean eveningAlerted){
        SharedPreferences sp = context.getSharedPreferences(SP_BRIEF_REPORT, Context.MODE_PRIVATE);
        sp.edit().putBoolean("isEveningReportAlerted",eveningAlerted).apply();
    }

    private boolean isEveningReportAlerted(Context context){
        if(isNewDay(context)){
            // Mirrors isMorningAlerted: after rollover the evening report counts as not yet shown.
            saveIsEveningReportAlerted(context,false);
            return false;
        }
        SharedPreferences sp = context.getSharedPreferences(SP_BRIEF_REPORT, Context.MODE_PRIVATE);
        return sp.getBoolean("isEveningReportAlerted",false);
    }

    public void doNotification(Context context, CityWeather cityWeather){
        // cityWeather is dereferenced here, so it must not be null.
        if(!isOpenNotificationReport(context) ||
                !cityWeather.isAutoLocationCity()){
            return;
        }

        // The morning report is checked first, and at most one notification is posted per call
        // because the two windows never overlap.
        if(isShowMorningReport(context)){
            showMorningReport(context, cityWeather);
            return;
        }

        if(isShowEveningReport(context)){
            showEveningReport(context, cityWeather);
            return;
        }
    }

    /**
     * 需要显示早报或晚报时，获取定位城市天气后再推送。
     */
    void doNotificationForUnlock(Context context) {
        // The cheap switch and window checks run first, so weather is only fetched when a report
        // is actually due.
        if (!isOpenNotificationReport(context)) {
            return;
        }
        if (isShowMorningReport(context) || isShowEveningReport(context)) {
            // The result arrives later in a callback. doNotification repeats the window and flag
            // checks, because the time or the flags may have changed in between.
            CityWeatherManager.getInstance().getLocationCityWeather(
                    new IDataResult<CityWeather>() {
                        @Override
                        public void onResult(Context context, int resultCode, CityWeather cityWeather, Bundle bundle)
                        {
                            // Null or unusable data shows nothing and leaves the flag unset, so a
                            // later call in the same window can try again.
                            if (cityWeather != null && cityWeather.weatherData.canUse) {
                                doNotification(context, cityWeather);
                            }
                        }
                    }
            );
        }
    }

    private boolean isShowMorningReport(Context context){
        mCalendar.setTimeInMillis(System.currentTimeMillis());
        int hour = mCalendar.get(Calendar.HOUR_OF_DAY);
        // Only hours 7 to 9 inclusive pass, that is 07:00 to 09:59. At 06:59 or 10:00 the method
        // returns false.
        if(hour < 7 || hour > 9 ){
            return false;
        }

        // isMorningAlerted may run the day rollover as a side effect, which clears both flags.
        return !isMorningAlerted(context);
    }

    private boolean isShowEveningReport(Context context){
        mCalendar.setTimeInMillis(System.currentTimeMillis());
        int hour = mCalendar.get(Calendar.HOUR_OF_DAY);
        // Only hours 18 to 20 pass, that is 18:00 to 20:59.
        if (hour < 18 || hour > 20) {
            return false;
        }

        return !isEveningReportAlerted(context);
    }

    private void showMorningReport(Context context, CityWeather cityWeather){
        // The flag is set before the notification is built, so if anything below throws, the
        // report still counts as sent today and is not retried.
        saveIsMorningAlerted(context,true);
        try {
            // Index 0 fills the "today" title. An empty forecast list throws, and the exception is
            // caught below.
            WeatherData.Day day = cityWeather.weatherData.dayForecast.get(0);
            showNotification(context,
                    context.getString(R.string.report_title_today, day.dayTime.showTxtShort(context)),
                    context.getString(R.string.report_desc, day.dayTime.showHighTemperature(context),
                            day.dayTime.showLowTemperature(context)));
            // The statistics event is only sent when the notification was posted without throwing.
            StatisticalManager.getInstance().sendAllEvent(context, "report_morning_show");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void showEveningReport(Context context, CityWeather cityWeather){
        saveIsEveningReportAlerted(context,true);
        try {
            // Index 1 fills the "tomorrow" title. A list with fewer than two days throws, and the
            // exception is caught below.
            WeatherData.Day day = cityWeather.weatherData.dayForecast.get(1);
            showNotification(context,
                    context.getString(R.string.report_title_tomorrow, day.dayTime.showTxtShort(context)),
                    context.getString(R.string.report_desc, day.dayTime.showHighTemperature(context),
                            day.dayTime.showLowTemperature(context)));
            StatisticalManager.getInstance().sendAllEvent(context, "report_night_show");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private static void showNotification(Context context, String title, String desc) {
        // Uses the report channel, which must already exist on Android O and later;
        // NotificationHelper.initNotificationChannel creates it.
        Notification notification = new NotificationCompat.Builder(context, NotificationConstants.NOTIFICATION_CHANNEL_ID_REPORT)
                .setSmallIcon(R.drawable.ic_notify_icon)
                .setContentTitle(title)
                .setContentText(desc)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context,
                        REQUEST_CODE, WeatherActivity.newIntent(context), PendingIntent.FLAG_UPDATE_CURRENT))
                .build();
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
        // A fixed notification id means a new report replaces an earlier one that is still
        // showing.
        notificationManagerCompat.notify(NotificationConstants.NOTIFICATION_ID_REPORT, notification);
    }

    /**
     * Request code for the tap PendingIntent. With FLAG_UPDATE_CURRENT, a later report reuses the
     * same PendingIntent and updates its extras.
     */
    private static final int REQUEST_CODE = 3111;
}
