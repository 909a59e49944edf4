/*
 * Robolectric tests that build adapters with RecyclerAdapterFactory, attach them to a RecyclerView
 * shown in an activity, force a measure and layout pass, and then read the bound child views. They
 * cover binding through an injector, picking a layout per item class, the load-more footer's state
 * changes and retry click, and the order in which ViewFinder applies ranges and values.
 */
package androidx.arch.ui.recycler.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.arch.ui.recycler.R;
import androidx.arch.ui.recycler.binder.DefaultLoadMoreBinder;
import androidx.arch.ui.recycler.binder.LoadMoreBinder;
import androidx.arch.ui.recycler.binder.ViewInjector;
import androidx.arch.ui.recycler.holder.ViewFinder;
import androidx.arch.ui.recycler.holder.ViewTypeHolder;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class RecyclerAdapterFactoryTest {

    private RecyclerView recyclerView;

    @Before
    public void setUp() {
        // setup() runs the activity through create, start and resume, so setContentView attaches
        // the RecyclerView to a window; without a LinearLayoutManager, RecyclerView lays out no
        // children.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(recyclerView);
    }

    private void layout() {
        // Measuring and laying out at 480 by 1600 pixels by hand creates the child views, and the
        // height leaves room for the few rows these tests use.
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 480, 1600);
    }

    private TextView text1(int position) {
        // Relies on child index matching adapter position, which holds only while no row has been
        // scrolled off.
        return recyclerView.getChildAt(position).findViewById(android.R.id.text1);
    }

    @Test
    public void singleTypeAdapterBindsItemsThroughInjector() {
        RecyclerAdapter<String> adapter = RecyclerAdapterFactory.<String>asSingle(android.R.layout.simple_list_item_1)
                .injector(new ViewInjector.Target<String>() {
                    @Override
                    public void onBindViewHolder(RecyclerAdapter<String> adapter, String data,
                                                 ViewTypeHolder holder, List<Object> payloads) {
                        // Uppercasing lets the assert prove the text came from this injector and
                        // not from some other binding.
                        holder.getFinder().label(android.R.id.text1, data.toUpperCase());
                    }

                    @Override
                    public void onUnbindViewHolder(RecyclerAdapter<String> adapter, ViewTypeHolder holder) {
                    }
                }).adapt();
        recyclerView.setAdapter(adapter);
        adapter.addData(Arrays.asList("paris", "tokyo"));
        layout();

        assertEquals(2, recyclerView.getChildCount());
        assertEquals("PARIS", text1(0).getText().toString());
        assertEquals("TOKYO", text1(1).getText().toString());
    }

    @Test
    public void multiClassAdapterPicksEachClassLayout() {
        RecyclerAdapter<Object> adapter = RecyclerAdapterFactory.asMultiClass()
                .register(String.class, android.R.layout.simple_list_item_1, new ViewInjector.Any<String>() {
                    @Override
                    public void onBindViewHolder(RecyclerAdapter<Object> adapter, String data,
                                                 ViewTypeHolder holder, List<Object> payloads) {
                        holder.getFinder().label(android.R.id.text1, data);
                    }

                    @Override
                    public void onUnbindViewHolder(RecyclerAdapter<Object> adapter, ViewTypeHolder holder) {
                    }
                })
                .register(Integer.class, android.R.layout.simple_list_item_2, new ViewInjector.Any<Integer>() {
                    @Override
                    public void onBindViewHolder(RecyclerAdapter<Object> adapter, Integer data,
                                                 ViewTypeHolder holder, List<Object> payloads) {
                        holder.getFinder().label(android.R.id.text2, "#" + data);
                    }

                    @Override
                    public void onUnbindViewHolder(RecyclerAdapter<Object> adapter, ViewTypeHolder holder) {
                    }
                })
                .adapt();
        recyclerView.setAdapter(adapter);
        adapter.addData(Arrays.<Object>asList("head", 7));
        layout();

        assertEquals("head", text1(0).getText().toString());
        // Only simple_list_item_2 has a text2 view, so a non-null text2 in row 1 shows that the
        // Integer row used its own registered layout.
        TextView text2 = recyclerView.getChildAt(1).findViewById(android.R.id.text2);
        assertNotNull(text2);
        assertEquals("#7", text2.getText().toString());
        // Distinct view types confirm that each registered class gets its own type, not just its
        // own binding.
        assertNotEquals(adapter.getItemViewType(0), adapter.getItemViewType(1));
    }

    @Test
    public void loadMoreFooterSwitchesStatesAndCallsListener() {
        AtomicInteger loads = new AtomicInteger();
        DefaultLoadMoreBinder<String> binder = new DefaultLoadMoreBinder<>();
        RecyclerAdapter<String> adapter = RecyclerAdapterFactory.<String>asSingle(android.R.layout.simple_list_item_1)
                .enableLoadMore(binder)
                .loadMoreListener(() -> loads.incrementAndGet() > 0)
                .adapt();
        recyclerView.setAdapter(adapter);
        adapter.addData(Arrays.asList("a", "b"));
        layout();

        // Two data rows plus one load-more footer.
        assertEquals(3, adapter.getItemCount());
        ViewGroup footer = (ViewGroup) recyclerView.getChildAt(2);
        // Binding the footer during the first layout already makes one load-more call, and the
        // footer starts in the loading state.
        assertEquals(1, loads.get());
        assertEquals(View.VISIBLE, footer.findViewById(R.id.id_state_loading).getVisibility());
        assertEquals(View.GONE, footer.findViewById(R.id.id_state_error).getVisibility());

        binder.setCurrentState(LoadMoreBinder.STATE_COMPLETE);
        // The state is set on the binder, then refreshState and a new layout pass bring the footer
        // view up to date. The footer is looked up again after each pass because the child at
        // index 2 may be a different view.
        binder.refreshState(recyclerView);
        layout();
        footer = (ViewGroup) recyclerView.getChildAt(2);
        assertEquals(View.GONE, footer.findViewById(R.id.id_state_loading).getVisibility());
        assertEquals(View.VISIBLE, footer.findViewById(R.id.id_state_completed).getVisibility());

        binder.setCurrentState(LoadMoreBinder.STATE_ERROR);
        binder.refreshState(recyclerView);
        layout();
        footer = (ViewGroup) recyclerView.getChildAt(2);
        View error = footer.findViewById(R.id.id_state_error);
        assertEquals(View.VISIBLE, error.getVisibility());
        // Clicking the error view retries: it calls the listener a second time and switches the
        // same footer back to loading without another layout pass.
        error.performClick();
        assertEquals(2, loads.get());
        assertEquals(View.VISIBLE, footer.findViewById(R.id.id_state_loading).getVisibility());
    }

    @Test
    public void finderAppliesTheNewRangeBeforeTheValue() {
        FrameLayout item = new FrameLayout(recyclerView.getContext());
        // The horizontal style gives a determinate bar; a default ProgressBar is indeterminate and
        // reports 0 progress.
        ProgressBar progress = new ProgressBar(item.getContext(), null, android.R.attr.progressBarStyleHorizontal);
        // Ids are set by hand so the finder can look up each view by id inside the FrameLayout.
        progress.setId(1);
        RatingBar stars = new RatingBar(item.getContext());
        stars.setId(2);
        RatingBar ranged = new RatingBar(item.getContext());
        ranged.setId(3);
        item.addView(progress);
        item.addView(stars);
        item.addView(ranged);
        ViewFinder finder = new ViewTypeHolder(item).getFinder();

        // 150 is above ProgressBar's default maximum of 100, so it survives only if the 0 to 200
        // range is set before the value. The two rating calls check the same order with their own
        // range arguments.
        finder.progress(1, 150, 0, 200).rating(2, 3.5f, 20).rating(3, 3.5f, 0, 20);

        assertEquals(150, progress.getProgress());
        assertEquals(3.5f, stars.getRating(), 0f);
        assertEquals(3.5f, ranged.getRating(), 0f);
    }
}
