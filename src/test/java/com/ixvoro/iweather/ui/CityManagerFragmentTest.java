/*
 * Drives the city manager through WeatherActivity, with the stub server and the geocoder shadow in
 * place, and checks that what it lists and edits reaches the weather pages. Each test stores its
 * cities through CityWeatherManager before launching. It then opens the manager from the menu
 * button and works the rows with clicks, synthesized touch gestures and main-looper idling. Row 0
 * is the unit switch and the last row adds a city, so city rows start at position 1. The row
 * helpers go through findViewHolderForAdapterPosition and so only see rows that are laid out,
 * which is why a test scrolls before it touches a far row.
 */
package com.ixvoro.iweather.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.ixvoro.iweather.Device;
import com.ixvoro.iweather.DeviceGeocoder;
import com.ixvoro.iweather.R;
import com.ixvoro.iweather.ui.widget.SwipeMenuLayout;
import com.renrafen.lib.weatherdata.core.module.cityWeather.CityWeatherManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The city manager as WeatherActivity opens it from its menu, and the city search it opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceGeocoder.class)
public class CityManagerFragmentTest {
    @Before
    public void pointAtServer() throws Exception {
        // Called before every test, so each launch in this class gets its weather from the stub
        // server.
        Device.useStubServer();
    }

    /** The location city, then Reykjavik and San Diego, each with its weather. */
    private WeatherActivity launchWithTwoCities() {
        // Both cities are stored before the activity exists, so its first read of the city list
        // already holds them after the location city.
        CityWeatherManager.getInstance().addCityWeatherSync(Device.city("Reykjavik", 64.15, -21.94), true);
        CityWeatherManager.getInstance().addCityWeatherSync(Device.city("San Diego", 32.72, -117.16), true);
        WeatherActivity activity = Device.launch();
        // Waiting for three pages and for San Diego's name on page 2 ensures the last added city's
        // page is drawn before any test touches the manager.
        assertTrue(Device.waitFor(() -> Device.pageCount(activity) == 3
                && "San Diego".equals(Device.pageText(activity, 2, R.id.weatherCityName)), 10_000));
        return activity;
    }

    @Test
    public void listsCitiesAndSelectingOneShowsItsPage() {
        WeatherActivity activity = launchWithTwoCities();
        RecyclerView rows = openManager(activity);

        // The unit switch, one row per city, the add-city row.
        assertEquals(5, rows.getAdapter().getItemCount());
        // Row 1 is the location city with the stub temperature of 16, and only it shows the
        // location marker; Reykjavik's marker is GONE.
        assertEquals("San Francisco", text(row(rows, 1), R.id.cityManagerItemName));
        assertEquals("16", text(row(rows, 1), R.id.cityManagerItemTemp));
        assertEquals(View.VISIBLE, row(rows, 1).findViewById(R.id.cityManagerItemLocation).getVisibility());
        assertEquals("Reykjavik", text(row(rows, 2), R.id.cityManagerItemName));
        assertEquals("-1", text(row(rows, 2), R.id.cityManagerItemTemp));
        assertEquals(View.GONE, row(rows, 2).findViewById(R.id.cityManagerItemLocation).getVisibility());
        assertEquals("San Diego", text(row(rows, 3), R.id.cityManagerItemName));

        // Tapping the content view of San Diego's row closes the manager and moves the pager to
        // index 2, one less than the row position because row 0 is the unit switch.
        row(rows, 3).findViewById(R.id.cityManagerItemContent).performClick();
        // Idling runs the fragment removal and pager change posted by the click before the
        // assertions read them.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(manager(activity));
        assertEquals(2, ((ViewPager2) activity.findViewById(R.id.weatherVp)).getCurrentItem());
    }

    @Test
    public void swipingARowOpenAndDeletingRemovesItsPage() {
        WeatherActivity activity = launchWithTwoCities();
        RecyclerView rows = openManager(activity);
        // Row 2 is Reykjavik, the first city added after the location city.
        SwipeMenuLayout reykjavik = (SwipeMenuLayout) row(rows, 2);

        // The synthetic swipe covers 400 px, enough for the row to report itself open before its
        // delete view is clicked.
        swipeLeft(reykjavik);
        assertTrue(reykjavik.isOpen());
        reykjavik.findViewById(R.id.cityManagerItemDelete).performClick();

        // The delete takes the pages from 3 to 2 and the rows from 5 to 4, so San Diego moves up
        // to row 2 and, after back, to page index 1.
        assertTrue(Device.waitFor(() -> Device.pageCount(activity) == 2, 10_000));
        assertEquals(4, rows.getAdapter().getItemCount());
        assertEquals("San Diego", text(row(rows, 2), R.id.cityManagerItemName));
        activity.onBackPressed();
        assertTrue(Device.waitFor(() -> "San Diego".equals(Device.pageText(activity, 1, R.id.weatherCityName)), 10_000));
    }

    @Test
    public void draggingACityReordersThePagesWhenTheManagerCloses() {
        WeatherActivity activity = launchWithTwoCities();
        RecyclerView rows = openManager(activity);

        // Dragging row 3 onto row 2 swaps San Diego and Reykjavik in the list at once.
        drag(rows, 3, 2);
        assertEquals("San Diego", text(row(rows, 2), R.id.cityManagerItemName));
        assertEquals("Reykjavik", text(row(rows, 3), R.id.cityManagerItemName));
        // The pages keep their order while the manager is open.
        assertEquals("Reykjavik", Device.pageText(activity, 1, R.id.weatherCityName));

        activity.onBackPressed();
        // Only after back, once the manager fragment is gone, do pages 1 and 2 follow the new row
        // order.
        assertTrue(Device.waitFor(() -> manager(activity) == null
                && "San Diego".equals(Device.pageText(activity, 1, R.id.weatherCityName))
                && "Reykjavik".equals(Device.pageText(activity, 2, R.id.weatherCityName)), 10_000));
    }

    @Test
    public void unitSwitchRedrawsTemperaturesInFahrenheit() {
        // Only the location city is present, so row 1 is San Francisco at 16 in Celsius.
        WeatherActivity activity = Device.launch();
        RecyclerView rows = openManager(activity);

        // The F control in row 0 redraws row 1 from 16 to 61. After the manager closes, the page
        // shows 61 with a high of 64 and a low of 52.
        row(rows, 0).findViewById(R.id.cityManagerUnitF).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("61", text(row(rows, 1), R.id.cityManagerItemTemp));

        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        View page = Device.page(activity, 0);
        assertEquals("61", text(page, R.id.weatherTemp));
        assertEquals("64", text(page, R.id.weatherHighTemp));
        assertEquals("52", text(page, R.id.weatherLowTemp));
    }

    @Test
    public void searchFindsPlacesAndTappingOneAddsItsCity() {
        WeatherActivity activity = Device.launch();
        RecyclerView rows = openManager(activity);
        // With one city the rows are unit switch, city and add row, so the add control sits in row
        // 2.
        row(rows, 2).findViewById(R.id.cityManagerAdd).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The search sheet is a child fragment of the manager, found by its tag.
        Fragment sheet = manager(activity).getChildFragmentManager().findFragmentByTag(SearchCityFragment.TAG);
        View view = sheet.getView();
        EditText query = view.findViewById(R.id.search_bar_edit_text);
        TextView noResult = view.findViewById(R.id.searchCityNoResult);
        RecyclerView results = view.findViewById(R.id.searchCityResultRv);

        search(query, "Atlantis");
        // "Atlantis" gets no places from the stub lookup, so only the no-result text shows.
        assertTrue(Device.waitFor(() -> noResult.isShown() && "No result".contentEquals(noResult.getText()), 10_000));
        search(query, "San");
        // Both the adapter count and the laid-out child count must reach 2 before getChildAt(0)
        // and getChildAt(1) can be read.
        assertTrue(Device.waitFor(() -> results.getAdapter().getItemCount() == 2 && results.getChildCount() == 2, 10_000));
        assertFalse(noResult.isShown());
        assertEquals("San Francisco, US", text(results.getChildAt(0), R.id.searchResultItemText));
        assertEquals("San Diego, US", text(results.getChildAt(1), R.id.searchResultItemText));

        // Tapping San Diego closes the sheet and adds the city. The manager grows from 3 to 4 rows
        // and the pager from 1 to 2 pages, and the row keeps the name the search result showed.
        results.getChildAt(1).performClick();
        assertTrue(Device.waitFor(() -> sheet.isRemoving() || !sheet.isAdded(), 10_000));
        assertTrue(Device.waitFor(() -> rows.getAdapter().getItemCount() == 4 && Device.pageCount(activity) == 2, 10_000));
        assertEquals("San Diego, US", text(row(rows, 2), R.id.cityManagerItemName));
    }

    @Test
    public void addingIsRefusedAtTheCityLimit() {
        // Nine stored places, three of them reusing earlier coordinates under new names, plus the
        // location city make ten cities.
        String[][] places = {{"Reykjavik", "64.15", "-21.94"}, {"San Diego", "32.72", "-117.16"},
                {"Singapore", "1.29", "103.85"}, {"Cairo", "30.04", "31.24"}, {"Mumbai", "19.08", "72.88"},
                {"Sydney", "-33.87", "151.21"}, {"Reykjavik 2", "64.15", "-21.94"}, {"Cairo 2", "30.04", "31.24"},
                {"Sydney 2", "-33.87", "151.21"}};
        for (String[] place : places) {
            // These calls pass no second argument, unlike the two-argument calls in
            // launchWithTwoCities.
            CityWeatherManager.getInstance().addCityWeatherSync(
                    Device.city(place[0], Double.parseDouble(place[1]), Double.parseDouble(place[2])));
        }
        WeatherActivity activity = Device.launch();
        RecyclerView rows = openManager(activity);
        // 12 rows are the unit switch, ten cities and the add row.
        assertEquals(12, rows.getAdapter().getItemCount());

        // Row 11 must be laid out before row() is called, or findViewHolderForAdapterPosition
        // returns null and row() throws.
        rows.scrollToPosition(11);
        shadowOf(Looper.getMainLooper()).idle();
        row(rows, 11).findViewById(R.id.cityManagerAdd).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // At ten cities the add control opens no search sheet and only shows the limit toast.
        assertNull(manager(activity).getChildFragmentManager().findFragmentByTag(SearchCityFragment.TAG));
        assertEquals("You can add up to 10 cities.", ShadowToast.getTextOfLatestToast());
    }

    private static Fragment manager(WeatherActivity activity) {
        // Returns null once the manager has closed, which the tests use to confirm that back or a
        // row tap closed it.
        return activity.getSupportFragmentManager().findFragmentByTag("CityManagerFragment");
    }

    private static RecyclerView openManager(WeatherActivity activity) {
        // The menu click commits the manager fragment, and idling lets it create and lay out its
        // list before the list is returned.
        activity.findViewById(R.id.weatherMenu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return manager(activity).getView().findViewById(R.id.cityManagerRv);
    }

    private static View row(RecyclerView rows, int position) {
        // Precondition: the row at that position is laid out.
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void search(EditText query, String text) {
        // Sets the text and then sends the search action, as the keyboard's search key would.
        query.setText(text);
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static void swipeLeft(View view) {
        // The gesture starts 10 px inside the right edge at mid-height. Ten moves then go 40 px
        // further left every 10 ms, and the lift comes at 400 px left of the start, 120 ms after
        // the press.
        float y = view.getHeight() / 2f;
        float x = view.getWidth() - 10f;
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, x - i * 40f, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, x - 400f, y, 0));
    }

    /** Long-presses the row at one position and drags it onto the row at another. */
    private static void drag(RecyclerView rows, int from, int to) {
        View fromRow = row(rows, from);
        View toRow = row(rows, to);
        float x = fromRow.getWidth() / 2f;
        float y = fromRow.getTop() + fromRow.getHeight() / 2f;
        // A little past the middle of the other row, so the dragged row passes its edge.
        float targetY = toRow.getTop() + toRow.getHeight() / 2f + Math.signum(toRow.getTop() - fromRow.getTop()) * 10;
        long down = SystemClock.uptimeMillis();
        // Holding still for one idle second lets the long-press fire and start the drag before any
        // move arrives.
        rows.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (int i = 1; i <= 10; i++) {
            // Each step goes a tenth of the way. From y = 300 to targetY = 190 the steps fall at
            // 289, 278 and so on down to 190, with 20 ms of idling after each.
            float stepY = y + (targetY - y) * i / 10;
            rows.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, stepY, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        rows.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, targetY, 0));
        // The final idle lets the drop and its settle animation finish before the caller reads the
        // rows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
