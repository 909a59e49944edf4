/*
 * Main weather screen: a ViewPager2 shows one WeatherFragment page per city in the list held by
 * WeatherViewModel. A circle indicator tracks the pages, and TransitionHandler switches the
 * background for the current page. The view model pushes three streams: the city weather list,
 * which resets the pager's data and may reset the page; the selected index, which jumps the pager;
 * and the refresh flag, which spins the refresh icon. At creation an InsertAdController starts
 * work, and when it lets the flow continue the activity asks for fine location. If that is
 * granted, the location city's weather is updated. The menu button opens the city manager over the
 * content, and back presses go to the ad controller first.
 */
package com.ixvoro.iweather.ui;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.renrafen.lib.weatherdata.core.module.cityWeather.CityWeather;
import com.ixvoro.iweather.R;
import com.ixvoro.iweather.ad.AdConstants;
import com.ixvoro.iweather.ad.InsertAdController;
import com.ixvoro.iweather.ad.InsertAdFragment;
import com.ixvoro.iweather.ad.LoadingPageSwitch;
import com.ixvoro.iweather.flow.ILauncherFlowUtil;
import com.ixvoro.iweather.ui.widget.CircleIndicator;
import com.ixvoro.iweather.util.TransitionHandler;
import com.ixvoro.iweather.util.WeatherConstants;
import com.ixvoro.iweather.viewmodel.WeatherViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class WeatherActivity extends FullScreenActivity implements View.OnClickListener {
    private InsertAdController mInsertAdController;
    private WeatherViewModel weatherViewModel;
    private ViewPager2 weatherVp;
    private WeatherFragmentStateAdapter fragmentStateAdapter;
    private View bgDisplayView;
    private ImageView weatherRefresh;
    private ObjectAnimator weatherRefreshAnimator;
    private TransitionHandler transitionHandler;
    /**
     * Matches the location permission request to its result in onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE = 1000;

    public static void start(Context context) {
        Intent starter = new Intent(context, WeatherActivity.class);
        context.startActivity(starter);
    }

    /**
     * Unlike start, this adds FLAG_ACTIVITY_NEW_TASK, so the intent can be launched from a context
     * that is not an activity.
     */
    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, WeatherActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weather);
        //广告选项

        final InsertAdFragment fragment = new InsertAdFragment();
        // The arguments are passed as they stand: the ad unit, 0, a ten-second span in
        // milliseconds (10000), true and a LoadingPageSwitch. The switch's enter and exit add and
        // remove the same InsertAdFragment over android.R.id.content, allowing state loss so they
        // still commit after state is saved.
        mInsertAdController = new InsertAdController(AdConstants.AD_UNIT_WEATHER_INSERT, 0, TimeUnit.SECONDS.toMillis(10), true, new
                LoadingPageSwitch() {
                    @Override
                    public void enter() {
                        getSupportFragmentManager().beginTransaction().add(android.R.id.content,
                                fragment).commitAllowingStateLoss();
                    }

                    @Override
                    public void exit() {
                        getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
                    }
                });
        // Location permission is asked for only after the ad flow continues, and only on API 23
        // and above, where runtime permissions exist.
        mInsertAdController.setContinueCallback(() -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(WeatherActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE);
                }
            }
        });
        mInsertAdController.startWork(this);
        weatherVp = findViewById(R.id.weatherVp);
        // Keeps up to MAX_CITY_COUNT pages alive on each side of the current one, so swiping
        // between cities does not recreate their fragments.
        weatherVp.setOffscreenPageLimit(WeatherConstants.MAX_CITY_COUNT);
        findViewById(R.id.weatherMenu).setOnClickListener(this);
        weatherRefresh = findViewById(R.id.weatherRefresh);
        weatherRefresh.setOnClickListener(this);
        fragmentStateAdapter = new WeatherFragmentStateAdapter(this);
        weatherVp.setAdapter(fragmentStateAdapter);
        CircleIndicator circleIndicator = findViewById(R.id.weatherIndicator);
        circleIndicator.setViewPager(weatherVp);
        // The indicator receives the adapter's data changes, so it can follow changes in the city
        // count.
        fragmentStateAdapter.registerAdapterDataObserver(circleIndicator.getAdapterDataObserver());
        weatherViewModel = new ViewModelProvider(this, new ViewModelProvider.AndroidViewModelFactory(getApplication())).get(WeatherViewModel.class);
        weatherViewModel.getCityWeatherLiveData().observe(this, (List<CityWeather> cityWeatherData) -> {
            updateWeatherData(cityWeatherData);
        });
        // Passes the index to setSelectIndex, which ignores any index at or past the page count.
        weatherViewModel.getSelectIndexLiveData().observe(this, index -> fragmentStateAdapter.setSelectIndex(index));
        weatherViewModel.getIsRefreshLiveData().observe(this, (isRefresh) -> {
            updateRefreshStatus(isRefresh);
        });
        weatherVp.registerOnPageChangeCallback(mCallback);
        bgDisplayView = findViewById(R.id.weatherContent);
        // This is created after the observers are registered. That works because LiveData delivers
        // to them only once the activity is started, by which point the handler exists for
        // updateWeatherData.
        transitionHandler = new TransitionHandler(this, bgDisplayView, weatherViewModel);
        ILauncherFlowUtil.showILauncherFlowDialog(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        // Ad controller work stops whenever the activity is no longer visible.
        mInsertAdController.stopWork();
        super.onStop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result is judged by checking the permission again, not by reading grantResults. Only
        // a grant leads to a location weather update, and only once the view model exists.
        if (requestCode == REQUEST_CODE) {
            if (ContextCompat.checkSelfPermission(WeatherActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                if (weatherViewModel != null) {
                    weatherViewModel.updateLocationCityWeather();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the background handler and detaches the page callback so that neither outlives
        // the activity.
        transitionHandler.recycle();
        weatherVp.unregisterOnPageChangeCallback(mCallback);
        super.onDestroy();
    }

    /**
     * After the list changes, a current page past the new end is reset to the first city. For
     * example, on page 3 with a list shrunk to 2 cities, 3 >= 2 moves the pager to 0; an empty
     * list gives 0 >= 0, which also sets 0. The background is then switched for whichever page is
     * current.
     */
    private void updateWeatherData(List<CityWeather> cityWeatherData) {
        fragmentStateAdapter.setData(cityWeatherData);
        if (weatherVp.getCurrentItem() >= cityWeatherData.size()) {
            weatherVp.setCurrentItem(0, false);
        }
        transitionHandler.switchBackground(weatherVp.getCurrentItem());
    }

    /**
     * The animator is built once and reused: one linear 360-degree turn every 1000 ms, repeated
     * without end, since -1 is ValueAnimator.INFINITE. Stopping puts the icon back at 0 degrees
     * and cancels the animation.
     */
    private void updateRefreshStatus(boolean isRefresh) {
        if (isRefresh) {
            if (weatherRefreshAnimator == null) {
                weatherRefreshAnimator = ObjectAnimator.ofFloat(weatherRefresh, "rotation", 0, 360);
                //设置动画运行的时长
                weatherRefreshAnimator.setDuration(1000);
                weatherRefreshAnimator.setInterpolator(new LinearInterpolator());
                //设置动画循环播放次数
                weatherRefreshAnimator.setRepeatCount(-1);
            }
            weatherRefreshAnimator.start();
        } else {
            if (weatherRefreshAnimator != null) {
                weatherRefresh.setRotation(0);
                weatherRefreshAnimator.cancel();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The city manager is added over the whole content with a back-stack entry, so pressing
        // back removes it and shows the pager again.
        if (id == R.id.weatherMenu) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content,
                    CityManagerFragment.newInstance(), "CityManagerFragment").addToBackStack(null).commitAllowingStateLoss();
        } else if (id == R.id.weatherRefresh) {
            // Refreshes every city. The spinning icon follows the view model's refresh flag, not
            // this click.
            weatherViewModel.updateAllCityWeather();
        }
    }

    /**
     * Pages are built from their positions alone, with each WeatherFragment given its index. The
     * list here only supplies the page count.
     */
    class WeatherFragmentStateAdapter extends FragmentStateAdapter {
        private List<CityWeather> mDataList = new ArrayList<>();

        WeatherFragmentStateAdapter(FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        /**
         * Copies the items into the adapter's own list, so later changes to the caller's list
         * leave the page count alone until setData is called again.
         */
        void setData(List<CityWeather> dataList) {
            mDataList.clear();
            mDataList.addAll(dataList);
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            return WeatherFragment.newInstance(position);
        }

        @Override
        public int getItemCount() {
            return mDataList.size();
        }

        void setSelectIndex(int index) {
            if (weatherVp != null && index < getItemCount()) {
                weatherVp.setCurrentItem(index, false);
            }
        }
    }

    private final ViewPager2.OnPageChangeCallback mCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            transitionHandler.switchBackground(position);
        }
    };

    @Override
    public void onBackPressed() {
        // The ad controller gets the first claim on back. When it reports the press as handled,
        // the activity stays open.
        if(mInsertAdController.handleBackPressed()){
            return;
        }
        super.onBackPressed();
    }
}
