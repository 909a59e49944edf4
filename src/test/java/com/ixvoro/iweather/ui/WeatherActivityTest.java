/*
 * Launches WeatherActivity as from the launcher, against the stub server and the geocoder shadow,
 * and checks what its pages, pager, indicator, refresh button and promo dialog show. Cities are
 * stored through CityWeatherManager before launch, and the expected figures are those the stub
 * server answers with. Native graphics mode makes bitmap pixels readable, so background checks
 * compare the top-left pixel of the crossfade's target layer with that of a decoded drawable. Two
 * tests read inner state, one through the activity's WeatherViewModel and one through a private
 * animator field taken by reflection. The default time zone is saved per instance and restored
 * after each test because one test changes it.
 */
package com.ixvoro.iweather.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.ixvoro.iweather.Device;
import com.ixvoro.iweather.DeviceGeocoder;
import com.ixvoro.iweather.R;
import com.ixvoro.iweather.ui.widget.WeatherBottomLayout;
import com.ixvoro.iweather.viewmodel.WeatherViewModel;
import com.renrafen.lib.weatherdata.core.module.cityWeather.CityWeather;
import com.renrafen.lib.weatherdata.core.module.cityWeather.CityWeatherManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * The app from its launcher entry: the start, the weather pages, refresh and the launcher promo
 * dialog.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = DeviceGeocoder.class)
public class WeatherActivityTest {
    /**
     * JUnit makes a new instance per test, so this holds the zone from before that test.
     */
    private final TimeZone realZone = TimeZone.getDefault();

    @Before
    public void pointAtServer() throws Exception {
        Device.useStubServer();
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(realZone);
    }

    @Test
    public void startShowsTheLocationCityPage() {
        // The device's clock is a day ahead of San Francisco's (UTC-8): the pages follow the city's date.
        TimeZone.setDefault(new SimpleTimeZone(16 * 3_600_000, "Test"));
        WeatherActivity activity = Device.launch();

        View page = Device.page(activity, 0);
        assertEquals("San Francisco", text(page, R.id.weatherCityName));
        assertEquals("Partly cloudy", text(page, R.id.weatherText));
        assertEquals("16", text(page, R.id.weatherTemp));
        assertEquals("18", text(page, R.id.weatherHighTemp));
        assertEquals("11", text(page, R.id.weatherLowTemp));
        RecyclerView hours = page.findViewById(R.id.weatherHourRv);
        // 24 hourly items, and the first laid-out hour shows a temperature.
        assertEquals(24, hours.getAdapter().getItemCount());
        assertFalse(text(hours.getChildAt(0), R.id.weatherHourTemp).isEmpty());
        // The ad row, one row per forecast day, then the details.
        RecyclerView days = page.findViewById(R.id.weatherDayRv);
        // 9 items are the ad row, seven days and the details, so position 8 is the details row.
        assertEquals(9, days.getAdapter().getItemCount());
        days.scrollToPosition(8);
        // Position 8 must be laid out after the scroll before its view holder can be read.
        Device.waitFor(() -> days.findViewHolderForAdapterPosition(8) != null, 5_000);
        View bottom = days.findViewHolderForAdapterPosition(8).itemView;
        assertTrue(bottom instanceof WeatherBottomLayout);
        assertEquals("72", text(bottom, R.id.weatherHumidity));
        assertEquals("16", text(bottom, R.id.weatherFeelLike));
        // Pressure is shown in kPa with one decimal.
        assertEquals("101.8 kPa", text(bottom, R.id.weatherPressure));
        assertEquals("Partly cloudy today, high 18°, low 11°.", text(bottom, R.id.weatherDesc));
    }

    @Test
    public void pageViewMadeAgainShowsItsWeather() {
        WeatherActivity activity = Device.launch();
        FragmentManager manager = activity.getSupportFragmentManager();
        // FragmentStateAdapter tags its fragments "f" plus the item id, so "f0" is the first page
        // under default ids.
        Fragment page = manager.findFragmentByTag("f0");
        WeatherViewModel viewModel = new ViewModelProvider(activity).get(WeatherViewModel.class);

        // Detaching destroys the page's view but keeps the fragment. No observer may stay on the
        // unit LiveData once the view is gone, and attaching builds a view whose lists fill again.
        manager.beginTransaction().detach(page).commitNow();
        assertFalse(viewModel.getTempUnitLiveData().hasObservers());
        manager.beginTransaction().attach(page).commitNow();
        RecyclerView hours = page.getView().findViewById(R.id.weatherHourRv);
        assertEquals(24, hours.getAdapter().getItemCount());
        RecyclerView days = page.getView().findViewById(R.id.weatherDayRv);
        assertEquals(9, days.getAdapter().getItemCount());
    }

    @Test
    public void addedCitiesGivePagesAndDotsAndSwipingChangesBackground() {
        CityWeatherManager.getInstance().addCityWeatherSync(Device.city("Reykjavik", 64.15, -21.94));
        CityWeatherManager.getInstance().addCityWeatherSync(Device.city("San Diego", 32.72, -117.16));
        WeatherActivity activity = Device.launch();

        // Three pages, one for the location city and two stored, and one indicator dot each.
        assertTrue(Device.waitFor(() -> Device.pageCount(activity) == 3, 10_000));
        ViewGroup indicator = activity.findViewById(R.id.weatherIndicator);
        assertEquals(3, indicator.getChildCount());

        View content = activity.findViewById(R.id.weatherContent);
        // Before the swipe the background settles on the cloudy drawable, day or night.
        assertTrue(Device.waitFor(() -> backgroundColor(content) == color(R.drawable.weather_bg_cloudy_d)
                || backgroundColor(content) == color(R.drawable.weather_bg_cloudy_n), 10_000));
        ViewPager2 pager = activity.findViewById(R.id.weatherVp);
        pager.beginFakeDrag();
        // The negative offset drags toward the next page, and 60% of the width is past the halfway
        // point, so the pager settles on page 1 after endFakeDrag.
        pager.fakeDragBy(-pager.getWidth() * 0.6f);
        pager.endFakeDrag();
        assertTrue(Device.waitFor(() -> pager.getCurrentItem() == 1
                && backgroundColor(content) == color(R.drawable.weather_bg_snow), 10_000));
        assertEquals("Reykjavik", Device.pageText(activity, 1, R.id.weatherCityName));
    }

    @Test
    public void refreshSpinsTheIconAndRefetchesEveryCity() throws Exception {
        CityWeatherManager.getInstance().addCityWeatherSync(Device.city("San Diego", 32.72, -117.16), true);
        WeatherActivity activity = Device.launch();
        assertTrue(Device.waitFor(() -> Device.pageCount(activity) == 2, 10_000));
        List<CityWeather> before = CityWeatherManager.getInstance().getAllCityWeathersSync();
        WeatherViewModel viewModel = new ViewModelProvider(activity).get(WeatherViewModel.class);

        ImageView refresh = activity.findViewById(R.id.weatherRefresh);
        // The click sets the refresh flag at once and starts the spin animator.
        refresh.performClick();
        assertTrue(viewModel.getIsRefreshLiveData().getValue());
        ObjectAnimator spin = refreshAnimator(activity);
        assertTrue(spin.isRunning());

        // Once the flag clears, the spin stops and the rotation is back at 0. Each city's
        // updateTime must be strictly later, compared by index, so the cities must keep their
        // order.
        assertTrue(Device.waitFor(() -> !viewModel.getIsRefreshLiveData().getValue(), 20_000));
        assertFalse(spin.isRunning());
        assertEquals(0f, refresh.getRotation(), 0f);
        List<CityWeather> after = CityWeatherManager.getInstance().getAllCityWeathersSync();
        assertEquals(2, after.size());
        for (int i = 0; i < after.size(); i++) {
            assertTrue(after.get(i).weatherData.updateTime > before.get(i).weatherData.updateTime);
        }
    }

    @Test
    public void promoDialogShowsOnTheSecondOpenOnly() {
        Device.launch();
        // The first launch shows no dialog.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());

        Robolectric.buildActivity(WeatherActivity.class, Device.launchIntent()).setup();
        // getShownDialogs gathers dialogs across launches in this test. A count of 1 here means
        // the second launch showed the promo, and 1 again after the third means that launch showed
        // none.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        assertEquals(1, shown.size());
        Dialog dialog = shown.get(0);
        assertTrue(dialog.isShowing());
        // The cancel button dismisses the dialog.
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertFalse(dialog.isShowing());

        Robolectric.buildActivity(WeatherActivity.class, Device.launchIntent()).setup();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The colour of the background the crossfade leads to. */
    private static int backgroundColor(View content) {
        Drawable background = content.getBackground();
        // Returns 0 when the background is not a crossfade or layer 1 holds no bitmap.
        if (!(background instanceof TransitionDrawable)) {
            return 0;
        }
        Drawable shown = ((TransitionDrawable) background).findDrawableByLayerId(1);
        // Only the top-left pixel is compared, so the checks rely on the drawables differing
        // there.
        return shown instanceof BitmapDrawable ? ((BitmapDrawable) shown).getBitmap().getPixel(0, 0) : 0;
    }

    private static int color(int drawable) {
        // The drawable is decoded the same way on each call and its top-left pixel returned for
        // comparison with the background.
        Bitmap bitmap = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), drawable);
        return bitmap.getPixel(0, 0);
    }

    private static ObjectAnimator refreshAnimator(WeatherActivity activity) throws Exception {
        // Looked up by field name, so renaming the field in WeatherActivity makes this throw
        // NoSuchFieldException.
        Field field = WeatherActivity.class.getDeclaredField("weatherRefreshAnimator");
        field.setAccessible(true);
        return (ObjectAnimator) field.get(activity);
    }
}
