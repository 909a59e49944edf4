/*
 * Shows one page of a city-weather pager: the page index in the arguments picks one entry from the
 * shared view model's city list, and that entry fills a header, an hourly list and a daily list.
 * The daily list starts with an ad slot, then has one row per forecast day, then a bottom block
 * bound to the whole weather record. Two LiveData observers drive updates: the city list rebinds
 * only when the selected entry's updateTime changes, and the temperature-unit stream redraws what
 * is already bound. The ad slot requests at most once per bound data set, guarded by isRequested,
 * which each rebind clears.
 */
package com.ixvoro.iweather.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.arch.ui.recycler.adapter.RecyclerAdapter;
import androidx.arch.ui.recycler.adapter.RecyclerAdapterFactory;
import androidx.arch.ui.recycler.binder.ViewInjector;
import androidx.arch.ui.recycler.holder.ViewFinder;
import androidx.arch.ui.recycler.holder.ViewTypeHolder;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.renrafen.lib.weatherdata.core.module.cityWeather.CityWeather;
import com.renrafen.lib.weatherdata.core.module.weather.WeatherData;
import com.dorroto.sdk.amberadsdk.manager.AmberMultiNativeManager;
import com.dorroto.sdk.amberadsdk.multinative.base.AmberMultiNativeAd;
import com.dorroto.sdk.amberadsdk.natived.helper.AmberViewBinder;
import com.ixvoro.iweather.R;
import com.ixvoro.iweather.ad.AdConstants;
import com.ixvoro.iweather.ad.AdEntity;
import com.ixvoro.iweather.ad.AmberMultiNativeAdListenerImpl;
import com.ixvoro.iweather.flow.ILauncherFlowUtil;
import com.ixvoro.iweather.ui.widget.WeatherBottomLayout;
import com.ixvoro.iweather.ui.widget.WeatherHeadLayout;
import com.ixvoro.iweather.util.Injector;
import com.ixvoro.iweather.viewmodel.WeatherViewModel;
import com.google.android.material.appbar.AppBarLayout;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class WeatherFragment extends Fragment {
    /**
     * Fallback ad view fetched when the view is created; it may be null, and then the request
     * callback leaves the container alone.
     */
    private View iLauncherAdView;
    /**
     * Argument key holding the zero-based position of this page in the view model's city list.
     */
    private static final String BUNDLE_KEY_PAGE_INDEX = "page_index";
    private WeatherViewModel weatherViewModel;
    /**
     * Formats a day's local millis as the full weekday name, using the locale read when the
     * fragment was constructed.
     */
    private SimpleDateFormat simpleDateFormat;
    /**
     * Last city entry bound to the views; its updateTime is compared against each emission to skip
     * duplicate rebinds, and the unit observer redraws from it.
     */
    private CityWeather mCurrentCityWeather;
    /**
     * Set when an ad request starts so that repeated binds of the ad row send no more requests;
     * cleared whenever a new data set is placed in the daily list.
     */
    private boolean isRequested = false;
    /**
     * Set once the fallback view has been shown and never cleared, so the fallback appears at most
     * once for this fragment instance, even across view recreation.
     */
    private boolean isLoaded = false;

    /**
     * Stores the page index in the arguments; onViewCreated binds nothing when arguments are
     * missing, so pages must be created here.
     */
    public static WeatherFragment newInstance(int pageIndex) {
        Bundle bundle = new Bundle();
        bundle.putInt(BUNDLE_KEY_PAGE_INDEX, pageIndex);
        WeatherFragment weatherFragment = new WeatherFragment();
        weatherFragment.setArguments(bundle);
        return weatherFragment;
    }

    public WeatherFragment() {
        simpleDateFormat = new SimpleDateFormat("EEEE", Locale.getDefault());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_weather, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without arguments there is no page index, so the view stays unbound and no observers are
        // attached.
        Bundle args = getArguments();
        if (args == null) {
            return;
        }
        AppBarLayout appBarLayout = view.findViewById(R.id.weatherAppBarLayout);
        WeatherHeadLayout weatherHeadLayout = view.findViewById(R.id.weatherHeadLayout);
        // The head layout reacts to the app bar's scroll offset.
        appBarLayout.addOnOffsetChangedListener(weatherHeadLayout);
        RecyclerView weatherHourRv = view.findViewById(R.id.weatherHourRv);
        RecyclerView weatherDayRv = view.findViewById(R.id.weatherDayRv);
        final Context context = getContext();
        iLauncherAdView = ILauncherFlowUtil.getILauncherAdView(context);

        // Single-type adapter: each hourly item fills its name, temperature and icon from the
        // Hour's own show methods, using the fragment's context.
        final RecyclerAdapter hourRecyclerAdapter = RecyclerAdapterFactory.<WeatherData.Hour>asSingle(R.layout.item_weather_hourly)
                .injector(new Injector<WeatherData.Hour>() {
                    @Override
                    public void onBindViewHolder(RecyclerAdapter<WeatherData.Hour> adapter, WeatherData.Hour hour,
                                                 ViewTypeHolder holder, List<Object> payloads) {
                        ViewFinder finder = holder.getFinder();
                        TextView weatherHourName = finder.find(R.id.weatherHourName);
                        TextView weatherHourTemp = finder.find(R.id.weatherHourTemp);
                        ImageView weatherHourIcon = finder.find(R.id.weatherHourIcon);
                        weatherHourName.setText(hour.showTime(context));
                        weatherHourTemp.setText(String.valueOf(hour.showTemperature(context)));
                        weatherHourIcon.setImageResource(hour.showWeatherIconRes(context));
                    }
                }).adapt();
        weatherHourRv.setAdapter(hourRecyclerAdapter);

        // The multi-class adapter picks the row layout by item class: AdEntity gets the ad
        // container, Day a daily row, and the whole WeatherData the bottom block.
        final RecyclerAdapter dayRecyclerAdapter = RecyclerAdapterFactory.asMultiClass()
                .register(AdEntity.class, R.layout.item_ad_weather_container, new ViewInjector.Any<AdEntity>() {
                    @Override
                    public void onBindViewHolder(RecyclerAdapter<Object> adapter, AdEntity adEntity,
                                                 ViewTypeHolder holder, List<Object> payloads) {
                        ViewGroup adContainer = holder.itemView.findViewById(R.id.weatherAdContainer);
                        // Runs on every bind of the ad row, including rebinds after scrolling;
                        // loadAd's isRequested guard limits this to one request per data set.
                        loadAd(adContainer);
                    }

                    @Override
                    public void onUnbindViewHolder(RecyclerAdapter<Object> adapter, ViewTypeHolder holder) {

                    }
                })
                .register(WeatherData.Day.class, R.layout.item_weather_daily, new ViewInjector.Any<WeatherData.Day>() {
                    @Override
                    public void onBindViewHolder(RecyclerAdapter<Object> adapter, WeatherData.Day day,
                                                 ViewTypeHolder holder, List<Object> payloads) {
                        ViewFinder finder = holder.getFinder();
                        TextView weatherDailyWeek = finder.find(R.id.weatherDailyWeek);
                        TextView weatherDailyHigh = finder.find(R.id.weatherDailyHigh);
                        TextView weatherDailyLow = finder.find(R.id.weatherDailyLow);
                        ImageView weatherDailyIcon = finder.find(R.id.weatherDailyIcon);
                        // For example, a localMills that falls on a Tuesday shows "Tuesday" in an
                        // English locale.
                        weatherDailyWeek.setText(simpleDateFormat.format(new Date(day.localMills)));
                        weatherDailyHigh.setText(String.valueOf(day.dayTime.showHighTemperature(context)));
                        weatherDailyLow.setText(String.valueOf(day.dayTime.showLowTemperature(context)));
                        weatherDailyIcon.setImageResource(day.dayTime.showWeatherIconRes(context));
                    }

                    @Override
                    public void onUnbindViewHolder(RecyclerAdapter<Object> adapter, ViewTypeHolder holder) {

                    }
                })
                .register(WeatherData.class, R.layout.item_weather_bottom, new ViewInjector.Any<WeatherData>() {
                    @Override
                    public void onBindViewHolder(RecyclerAdapter<Object> adapter, WeatherData weatherData,
                                                 ViewTypeHolder holder, List<Object> payloads) {
                        // Binds only if the inflated root is a WeatherBottomLayout; otherwise the
                        // row stays as inflated.
                        if (holder.itemView instanceof WeatherBottomLayout) {
                            WeatherBottomLayout view = (WeatherBottomLayout) holder.itemView;
                            view.bindData(weatherData);
                        }
                    }

                    @Override
                    public void onUnbindViewHolder(RecyclerAdapter<Object> adapter, ViewTypeHolder holder) {

                    }
                })
                .adapt();
        weatherDayRv.setAdapter(dayRecyclerAdapter);

        // Scoped to the activity, so all pages share one view model and its LiveData, and each
        // page picks its own entry by index.
        weatherViewModel = new ViewModelProvider(requireActivity(), new ViewModelProvider.NewInstanceFactory())
                .get(WeatherViewModel.class);
        final int index = args.getInt(BUNDLE_KEY_PAGE_INDEX);
        // A new view has nothing bound yet, so the next emission binds it whatever its updateTime.
        mCurrentCityWeather = null;
        weatherViewModel.getCityWeatherLiveData().observe(getViewLifecycleOwner(), new Observer<List<CityWeather>>() {
            @Override
            public void onChanged(List<CityWeather> cityWeatherList) {
                // The list can be shorter than the pager; for example, index 3 with three cities
                // ignores the emission until a fourth entry exists.
                if (index >= cityWeatherList.size()) {
                    return;
                }
                CityWeather cityWeather = cityWeatherList.get(index);
                if (cityWeather == null) {
                    return;
                }
                // Rebinding only on a changed updateTime skips emissions caused by other cities in
                // the shared list; the first emission always binds because the field starts null.
                if (mCurrentCityWeather == null || mCurrentCityWeather.weatherData.updateTime != cityWeather.weatherData.updateTime) {
                    mCurrentCityWeather = cityWeather;
                    // The entry is stored as current even when canUse is false, so a repeat
                    // emission with the same updateTime does not send another update request.
                    if (cityWeather.weatherData.canUse) {
                        weatherHeadLayout.bindData(cityWeather);
                        //hour
                        hourRecyclerAdapter.updateData(cityWeather.weatherData.hourForecast);
                        hourRecyclerAdapter.notifyDataSetChanged();
                        //day
                        dayRecyclerAdapter.clear();
                        isRequested = false;
                        dayRecyclerAdapter.add(new AdEntity());
                        dayRecyclerAdapter.addData(cityWeather.weatherData.dayForecast);
                        dayRecyclerAdapter.add(cityWeather.weatherData);
                    } else {
                        // Unusable data is never shown; instead the view model is asked to refresh
                        // this city, and the views keep their previous content.
                        weatherViewModel.updateCityWeatherByCityId(cityWeather.cityId);
                    }
                }
            }
        });
        // A unit change leaves the city data untouched, so the updateTime check would skip it;
        // this observer rebinds the header and forces both lists to rebind from the current entry.
        // The unit string itself is not read.
        weatherViewModel.getTempUnitLiveData().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String s) {
                if (mCurrentCityWeather != null && mCurrentCityWeather.weatherData.canUse) {
                    weatherHeadLayout.bindData(mCurrentCityWeather);
                    hourRecyclerAdapter.notifyDataSetChanged();
                    dayRecyclerAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Loads a native ad into the given container; it returns early when the fragment has no
     * context or a request has already been made for the current data set.
     */
    private void loadAd(final ViewGroup parentView) {
        final Context context = getContext();
        if (context == null) {
            return;
        }

        if (isRequested) {
            return;
        }

        isRequested = true;
        final AmberViewBinder amberViewBinder = new AmberViewBinder.Builder(R.layout.layout_ad_weather)
                .iconImageId(R.id.adIcon)
                .mainImageId(R.id.adPhoto)
                .titleId(R.id.adTitle)
                .callToActionId(R.id.adCta)
                .textId(R.id.adDesc)
                .privacyInformationIconImageId(R.id.adChoices)
                .build();

        // Only the photo and the call-to-action views are registered for interaction.
        amberViewBinder.registerViewForInteraction(Arrays.asList(R.id.adPhoto, R.id.adCta));
        // The listener first shows the fallback launcher view when the request starts, provided
        // one exists and has not been shown before; onAdLoaded then replaces the container's
        // content with the loaded ad view.
        AmberMultiNativeManager adManager = new AmberMultiNativeManager(context,
                AdConstants.AD_APP_ID, AdConstants.AD_UNIT_WEATHER, amberViewBinder,
                new AmberMultiNativeAdListenerImpl() {
                    @Override
                    public void onAdRequest(AmberMultiNativeAd amberMultiNativeAd) {
                        super.onAdRequest(amberMultiNativeAd);
                        if (!isLoaded) {
                            if (iLauncherAdView != null) {
                                isLoaded = true;
                                // Empties the container first so the fallback is its only child.
                                parentView.removeAllViews();
                                parentView.addView(iLauncherAdView);
                            }
                        }
                    }

                    @Override
                    public void onAdLoaded(AmberMultiNativeAd amberMultiNativeAd) {
                        // Removes whatever the container held, the fallback view included, so only
                        // the loaded ad remains.
                        parentView.removeAllViews();
                        parentView.addView(amberMultiNativeAd.getAdView(parentView));
                    }
                }, 1003
        );
        adManager.requestAd();
    }
}
