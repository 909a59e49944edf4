/*
 * Runs the brief report under Robolectric with the real application class and a shadowed geocoder.
 * setUp starts the weather SDK against the stub server and gives ReportManger a content view and a
 * callback that logs clicks into events as "close <type> <dayNum>" or "got it <type> <dayNum>".
 * Tests fix the local clock by swapping the default time zone, give the device a location so that
 * weather is usable, then start the guide dialog or BriefReportMainActivity with a "report_type"
 * extra and read their views or posted notifications. tearDown restores the default zone, which
 * setLocalTime changes for the whole JVM.
 */
package com.renrafen.lib.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.view.View;
import android.widget.TextView;

import com.ixvoro.iweather.Device;
import com.ixvoro.iweather.DeviceGeocoder;
import com.ixvoro.iweather.FreshWeatherApplication;
import com.ixvoro.iweather.ui.WeatherActivity;
import com.ixvoro.iweather.ui.widget.WeatherReportContent;
import com.ixvoro.iweather.util.ReportNotificationHelper;
import com.renrafen.lib.report.impl.R;
import com.renrafen.lib.weatherdata.WeatherDataTestSupport;
import com.renrafen.lib.weatherdata.core.module.cityWeather.CityWeather;
import com.renrafen.lib.weatherdata.core.module.cityWeather.CityWeatherManager;
import com.renrafen.lib.weatherdata.core.module.weather.WeatherData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * The brief report as the app starts it: the guide on a screen event, the report screen for each
 * span, and the notification posted on unlock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FreshWeatherApplication.class, shadows = DeviceGeocoder.class)
public class BriefReportTest {
    /**
     * Captured when the test object is built, before any test has moved the default zone.
     */
    private final TimeZone realZone = TimeZone.getDefault();
    private final List<String> events = new ArrayList<>();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = WeatherDataTestSupport.startSdk();
        // Every test's report screen reads this setup: the app name, the view that fills the
        // report, and where the close and got-it clicks go.
        ReportManger.getInstance().init(new ReportManger.InitialConfig.Builder()
                .setAppName("iWeather")
                .setReportContentView(new WeatherReportContent())
                .setReportEventCallback(new ReportEventCallback() {
                    @Override
                    public void onClickClose(Activity activity, int type, int dayNum) {
                        events.add("close " + type + " " + dayNum);
                    }

                    @Override
                    public void onClickGotIt(Activity activity, int type, int dayNum) {
                        events.add("got it " + type + " " + dayNum);
                    }
                })
                .build());
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(realZone);
    }

    /**
     * Moves the local clock to the given weekday and hour of this week through the default time
     * zone, which every Calendar.getInstance() reads.
     */
    private static void setLocalTime(int dayOfWeek, int hour) {
        // Starts from UTC so that the offset computed below is measured from local time equal to
        // UTC.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        Calendar now = Calendar.getInstance();
        // The clone keeps now's seconds and moves only the weekday, hour and minute within the
        // calendar's current week.
        Calendar target = (Calendar) now.clone();
        target.set(Calendar.DAY_OF_WEEK, dayOfWeek);
        target.set(Calendar.HOUR_OF_DAY, hour);
        target.set(Calendar.MINUTE, 30);
        // The offset is target minus now, so local time then reads the target. For example, from
        // Monday 10:00 UTC to Tuesday 08:30 it is 22.5 h, or 81,000,000 ms. The gap stays under 7
        // days (604,800,000 ms) in either direction, which fits an int.
        TimeZone.setDefault(new SimpleTimeZone((int) (target.getTimeInMillis() - now.getTimeInMillis()), "Test"));
    }

    private CityWeather locateWithWeather() {
        // The location is given, fine location is granted, and the location city is updated
        // synchronously. The returned weather must be usable before any report reads it.
        Device.locate(app, 37.77, -122.42, "San Francisco", "California", "United States");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        CityWeather cityWeather = CityWeatherManager.getInstance().updateLocationCityWeatherSync(true);
        assertTrue(cityWeather.weatherData.canUse);
        return cityWeather;
    }

    private Activity startReport(int type) {
        // In these tests, type 0 shows today's weather, and type 1 shows the weekend or the week's
        // forecast depending on the day.
        Intent intent = new Intent(app, BriefReportMainActivity.class).putExtra("report_type", type);
        // setup() takes the activity through create, start and resume, so its views exist on
        // return.
        return Robolectric.buildActivity(BriefReportMainActivity.class, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The report reads the current city off the main thread: waits until the view has its text.
     */
    private static String loadedText(Activity activity, int id) {
        // Polls for up to 10 s until the view exists and shows non-empty text.
        assertTrue(Device.waitFor(() -> activity.findViewById(id) != null && !text(activity, id).isEmpty(), 10_000));
        return text(activity, id);
    }

    @Test
    public void morningGuideShowsOnScreenOffOnceADay_checkOpensWeather_cancelCloses() {
        setLocalTime(Calendar.TUESDAY, 8);
        // A screen-off at Tuesday 08:30 is expected to start the guide dialog with report type 0.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(app.getMainLooper()).idle();
        Intent guide = shadowOf(app).getNextStartedActivity();
        assertEquals(BriefReportGuideDialog.class.getName(), guide.getComponent().getClassName());
        assertEquals(0, guide.getIntExtra("report_type", -1));

        // A second screen-off on the same day starts nothing, so the guide shows at most once a
        // day.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(app.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        // A dialog is built from the very intent that was started, so it gets the same extras.
        Activity dialog = Robolectric.buildActivity(BriefReportGuideDialog.class, guide).setup().get();
        assertEquals(app.getString(com.ixvoro.iweather.R.string.report_dialog_morning_title),
                text(dialog, com.ixvoro.iweather.R.id.txt_title));
        assertEquals(app.getString(com.ixvoro.iweather.R.string.report_dialog_morning_msg),
                text(dialog, com.ixvoro.iweather.R.id.txt_msg));
        dialog.findViewById(com.ixvoro.iweather.R.id.btn_pos).performClick();
        assertEquals(WeatherActivity.class.getName(),
                shadowOf(dialog).getNextStartedActivity().getComponent().getClassName());
        assertTrue(dialog.isFinishing());

        // A fresh dialog from the same intent checks the negative button on its own.
        Activity cancelled = Robolectric.buildActivity(BriefReportGuideDialog.class, guide).setup().get();
        cancelled.findViewById(com.ixvoro.iweather.R.id.btn_neg).performClick();
        assertTrue(cancelled.isFinishing());
        assertNull(shadowOf(cancelled).getNextStartedActivity());
    }

    @Test
    public void weekdayMorningReportShowsToday_gotItAndCloseFinish_subscribeSavesSwitch() {
        WeatherData.Day today = locateWithWeather().weatherData.dayForecast.get(0);
        // The clock is moved after the weather update, so the update itself runs at the real time.
        setLocalTime(Calendar.TUESDAY, 8);

        Activity report = startReport(0);
        assertEquals(app.getString(R.string.lib_report_today_weather), text(report, R.id.report_type_tv));
        assertEquals(today.dayTime.showHighTemperature(app) + "°", loadedText(report, R.id.report_temp_high));
        assertEquals(today.dayTime.showLowTemperature(app) + "°", text(report, R.id.report_temp_low_tv));
        assertEquals(today.showProbabilityOfPrecipitation(app) + "%", text(report, R.id.report_rainfall_prob_tv));
        assertEquals(View.VISIBLE, report.findViewById(R.id.report_quote).getVisibility());
        assertFalse(text(report, R.id.report_quote).isEmpty());

        // Each click flips the morning subscription: the first turns it off and the second turns
        // it back on.
        report.findViewById(R.id.report_checkedTv).performClick();
        assertFalse(ReportManger.getInstance().isMorningReportOpen(app));
        report.findViewById(R.id.report_checkedTv).performClick();
        assertTrue(ReportManger.getInstance().isMorningReportOpen(app));

        report.findViewById(R.id.report_got_tv).performClick();
        assertTrue(report.isFinishing());
        Activity closed = startReport(0);
        closed.findViewById(R.id.lib_report_img_close).performClick();
        assertTrue(closed.isFinishing());
        // Both clicks report type 0 with dayNum 1, in click order; the subscription clicks added
        // nothing.
        assertEquals(List.of("got it 0 1", "close 0 1"), events);
    }

    @Test
    public void fridayNightShowsTheWeekend_sundayNightTheWeekTrend() {
        locateWithWeather();
        // At Friday 20:30, type 1 is expected to show the weekend, with its first day labelled as
        // tomorrow.
        setLocalTime(Calendar.FRIDAY, 20);
        Activity weekend = startReport(1);
        assertEquals(app.getString(R.string.lib_report_weekend_forecast), text(weekend, R.id.report_type_tv));
        assertEquals(app.getString(R.string.alert_tomorrow), loadedText(weekend, R.id.report_day_1_date));
        assertNotNull(weekend.findViewById(R.id.report_day_2_week));

        // At Sunday 20:30, the same type shows the daily forecast with a trend image instead.
        setLocalTime(Calendar.SUNDAY, 20);
        Activity week = startReport(1);
        assertEquals(app.getString(R.string.lib_report_daily_forecast), text(week, R.id.report_type_tv));
        assertEquals(View.VISIBLE, week.findViewById(R.id.report_day_trend_img).getVisibility());
        // The trend is drawn once the week's data is in and the spinner gives way.
        assertTrue(Device.waitFor(() -> week.findViewById(R.id.report_progress).getVisibility() == View.INVISIBLE, 10_000));
    }

    /**
     * The week trend drawn straight into bitmaps: a flat high line over a jagged, longer low line,
     * then the same view at half the width, then with a colder week.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void weekTrendRevealsTheWholeLowLine_redrawsForANewSizeAndNewData() throws Exception {
        WeatherData weatherData = locateWithWeather().weatherData;
        List<WeatherData.Day> days = weatherData.dayForecast;
        // For seven days the highs are a flat 30, and the lows alternate 10, 15, 10, and so on,
        // making a jagged line that is longer than the high line.
        for (int i = 0; i < 7; i++) {
            days.get(i).dayTime.highTemperature = 30;
            days.get(i).dayTime.lowTemperature = i % 2 == 0 ? 10 : 15;
        }
        BriefReportTrendView view = new BriefReportTrendView(app);
        view.fillData(weatherData);
        view.startDrawAnim();
        // Two seconds of looper time let the draw animation run to its end, so the whole path
        // should be revealed.
        shadowOf(app.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Bitmap bitmap = drawTrend(view, 700);
        PathMeasure low = new PathMeasure((Path) field(view, "lowTempPath"), false);
        float[] nearEnd = new float[2];
        // Takes the point 10 px before the end of the low path, where a partly revealed line would
        // leave nothing drawn.
        low.getPosTan(low.getLength() - 10, nearEnd, null);
        int pixel = bitmap.getPixel(Math.round(nearEnd[0]), Math.round(nearEnd[1]));
        // The pixel there must be painted and bluer than it is red.
        assertTrue(Color.alpha(pixel) > 0 && Color.blue(pixel) > Color.red(pixel));

        // Redrawn at half the width, the high path must be rebuilt to fit inside 350 px.
        drawTrend(view, 350);
        RectF bounds = new RectF();
        ((Path) field(view, "highTempPath")).computeBounds(bounds, true);
        assertTrue(bounds.right <= 350);

        // Taking 20 from every day gives highs of 10 and lows of -10 and -5.
        for (WeatherData.Day day : days) {
            day.dayTime.highTemperature -= 20;
            day.dayTime.lowTemperature -= 20;
        }
        view.fillData(weatherData);
        drawTrend(view, 700);
        // After new data, maxTemp must follow day 0's shown high; the value and type must both
        // match for assertEquals to pass.
        assertEquals(days.get(0).dayTime.showHighTemperature(app), field(view, "maxTemp"));
    }

    private static Bitmap drawTrend(View view, int width) {
        // Layout gives the view its size before drawing; the height is always 600.
        view.layout(0, 0, width, 600);
        Bitmap bitmap = Bitmap.createBitmap(width, 600, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static Object field(Object target, String name) throws Exception {
        // getDeclaredField looks only in the object's own class, not its superclasses.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    @Test
    public void withNoUsableWeatherTheReportFetchesAndClosesWhenStillNone() {
        // No location is given here, so there is no usable weather; the screen is expected to
        // finish within 20 s.
        Activity report = startReport(0);
        assertTrue(Device.waitFor(report::isFinishing, 20_000));
    }

    @Test
    public void unlockPostsTheMorningAndEveningNotificationsOnceEach_tapOpensWeather() throws Exception {
        WeatherData weatherData = locateWithWeather().weatherData;
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // An unlock at 08:30 should post a single notification titled with day 0's short text.
        unlockAt(8);
        assertTrue(Device.waitFor(() -> shadowOf(notifications).size() == 1, 20_000));
        Notification morning = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(app.getString(com.ixvoro.iweather.R.string.report_title_today,
                weatherData.dayForecast.get(0).dayTime.showTxtShort(app)), shadowOf(morning).getContentTitle());
        assertEquals(WeatherActivity.class.getName(),
                shadowOf(morning.contentIntent).getSavedIntent().getComponent().getClassName());

        notifications.cancelAll();
        unlockAt(9);
        // This only waits one second, to let any wrongly posted notification appear.
        Device.waitFor(() -> false, 1000);
        // The morning notification was already posted today, so the 09:30 unlock must post
        // nothing.
        assertEquals(0, shadowOf(notifications).size());

        // At 19:30 the evening notification carries tomorrow, which is dayForecast index 1.
        unlockAt(19);
        assertTrue(Device.waitFor(() -> shadowOf(notifications).size() == 1, 20_000));
        assertEquals(app.getString(com.ixvoro.iweather.R.string.report_title_tomorrow,
                        weatherData.dayForecast.get(1).dayTime.showTxtShort(app)),
                shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentTitle());
    }

    /**
     * The helper keeps one Calendar made when it was first used, so it is moved to the test's zone.
     */
    private void unlockAt(int hour) throws Exception {
        setLocalTime(Calendar.TUESDAY, hour);
        // The private "mCalendar" field is read through reflection and given the new default zone,
        // so that it reads the same hour as the test.
        Field calendar = ReportNotificationHelper.class.getDeclaredField("mCalendar");
        calendar.setAccessible(true);
        ((Calendar) calendar.get(ReportNotificationHelper.getInstance())).setTimeZone(TimeZone.getDefault());
        // A user-present broadcast stands for the unlock, and idling the main looper delivers it.
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(app.getMainLooper()).idle();
    }
}
