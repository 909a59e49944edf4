/*
 * Shows the cities as a list of three row kinds: a temperature unit header, one row per city, and
 * an add-city row at the end. The view model is taken from the activity scope, and the rows are
 * rebuilt from its city list whenever it changes. Taps select a city or delete it through the view
 * model. Drags reach onItemMove through an ItemTouchHelper, which swaps rows and hands the new
 * order to the view model. Closing pops the back stack, and onDestroyView then posts
 * notifyCitySort.
 */
package com.ixvoro.iweather.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.arch.ui.recycler.adapter.RecyclerAdapter;
import androidx.arch.ui.recycler.adapter.RecyclerAdapterFactory;
import androidx.arch.ui.recycler.binder.ViewInjector;
import androidx.arch.ui.recycler.entries.HeaderEntryHolder;
import androidx.arch.ui.recycler.holder.ViewFinder;
import androidx.arch.ui.recycler.holder.ViewTypeHolder;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvoro.iweather.R;
import com.ixvoro.iweather.entities.BottomMenu;
import com.ixvoro.iweather.entities.CityEntity;
import com.ixvoro.iweather.ui.widget.SwipeMenuLayout;
import com.ixvoro.iweather.util.CityManagerCallBack;
import com.ixvoro.iweather.util.WeatherBgAdapter;
import com.ixvoro.iweather.util.WeatherConstants;
import com.ixvoro.iweather.viewmodel.WeatherViewModel;
import com.renrafen.lib.weatherdata.core.module.cityWeather.CityWeather;
import com.renrafen.lib.weatherdata.core.module.weather.WeatherData;
import com.renrafen.lib.weatherdata.core.module.weather.WeatherDataUnitManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The city list: a unit switch first, one row per city (tap selects, swipe reveals delete, long
 * press drags), and an add-city row last.
 */
public class CityManagerFragment extends Fragment implements CityManagerCallBack.ItemTouchHelperAdapter {
    private WeatherViewModel weatherViewModel;
    private RecyclerAdapter<Object> cityAdapter;

    public static CityManagerFragment newInstance() {
        return new CityManagerFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_city_manager, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Context context = requireContext();
        // Scoped to the activity, so this is the same view model instance the weather pages use.
        weatherViewModel = new ViewModelProvider(requireActivity(),
                new ViewModelProvider.AndroidViewModelFactory(requireActivity().getApplication()))
                .get(WeatherViewModel.class);
        view.findViewById(R.id.cityManagerBack).setOnClickListener(v -> close());
        RecyclerView cityManagerRv = view.findViewById(R.id.cityManagerRv);

        // Each registration gives a row class, its layout, a creator that wires the clicks once
        // per holder, and a binder that fills the holder for each item.
        cityAdapter = RecyclerAdapterFactory.asMultiClass()
                .register(HeaderEntryHolder.class, R.layout.item_city_manager_header,
                        (adapter, holder, parent) -> holder.getFinder()
                                .click(R.id.cityManagerUnitC, v -> weatherViewModel.setTempUnit(WeatherDataUnitManager.TEMP_UNIT_C))
                                .click(R.id.cityManagerUnitF, v -> weatherViewModel.setTempUnit(WeatherDataUnitManager.TEMP_UNIT_F)),
                        new ViewInjector.Any<HeaderEntryHolder>() {
                            @Override
                            public void onBindViewHolder(RecyclerAdapter<Object> adapter, HeaderEntryHolder header,
                                                         ViewTypeHolder holder, List<Object> payloads) {
                                RadioGroup unitGroup = holder.getFinder().find(R.id.cityManagerUnitGroup);
                                // Any value other than F, including no value yet, checks the C
                                // button.
                                unitGroup.check(WeatherDataUnitManager.TEMP_UNIT_F.equals(weatherViewModel.getTempUnitLiveData().getValue())
                                        ? R.id.cityManagerUnitF : R.id.cityManagerUnitC);
                            }

                            @Override
                            public void onUnbindViewHolder(RecyclerAdapter<Object> adapter, ViewTypeHolder holder) {

                            }
                        })
                .register(CityEntity.class, R.layout.item_city_manager,
                        (adapter, holder, parent) -> holder.getFinder()
                                .click(R.id.cityManagerItemContent, v -> {
                                    // A tap on a row whose menu is open only closes the menu and
                                    // does not select the city.
                                    SwipeMenuLayout swipeMenuLayout = (SwipeMenuLayout) holder.itemView;
                                    if (swipeMenuLayout.isOpen()) {
                                        swipeMenuLayout.close();
                                        return;
                                    }
                                    // Row 0 is the header, so the city index is one less.
                                    weatherViewModel.setSelectIndex(holder.getAdapterPosition() - 1);
                                    close();
                                })
                                .click(R.id.cityManagerItemDelete, v -> {
                                    // The position is read at click time, since dragging may have
                                    // moved this holder since it was created.
                                    CityEntity cityEntity = adapter.getItem(holder.getAdapterPosition());
                                    ((SwipeMenuLayout) holder.itemView).close();
                                    weatherViewModel.removeCityById(cityEntity.cityId);
                                }),
                        new ViewInjector.Any<CityEntity>() {
                            // Binding first closes the swipe menu, because a recycled holder may
                            // still be scrolled open from the city it showed before.
                            @Override
                            public void onBindViewHolder(RecyclerAdapter<Object> adapter, CityEntity cityEntity,
                                                         ViewTypeHolder holder, List<Object> payloads) {
                                ((SwipeMenuLayout) holder.itemView).close();
                                ViewFinder finder = holder.getFinder();
                                CityWeather cityWeather = cityEntity.cityWeather;
                                TextView name = finder.find(R.id.cityManagerItemName);
                                TextView temp = finder.find(R.id.cityManagerItemTemp);
                                ImageView thumb = finder.find(R.id.cityManagerItemThumb);
                                name.setText(cityWeather.cityData.showAddressName);
                                // The auto-located city shows the location mark and hides delete.
                                // With the menu gone, SwipeMenuLayout's menu width is 0, so that
                                // row cannot be swiped open.
                                finder.find(R.id.cityManagerItemLocation).setVisibility(
                                        cityWeather.isAutoLocationCity() ? View.VISIBLE : View.GONE);
                                finder.find(R.id.cityManagerItemDelete).setVisibility(
                                        cityWeather.isAutoLocationCity() ? View.GONE : View.VISIBLE);
                                WeatherData weatherData = cityWeather.weatherData;
                                // The temperature and thumbnail come from the current conditions
                                // only when the data exists and is marked usable; otherwise the
                                // row shows the default text.
                                if (weatherData != null && weatherData.canUse) {
                                    WeatherData.CurrentConditions currentConditions = weatherData.currentConditions;
                                    temp.setText(String.valueOf(currentConditions.showTemperature(context)));
                                    thumb.setImageResource(WeatherBgAdapter.getBgTumbleRes(
                                            currentConditions.weatherIcon, currentConditions.isLight()));
                                } else {
                                    temp.setText(R.string.default_weather_text);
                                    thumb.setImageResource(WeatherBgAdapter.getBgTumbleRes(-999, true));
                                }
                            }

                            @Override
                            public void onUnbindViewHolder(RecyclerAdapter<Object> adapter, ViewTypeHolder holder) {

                            }
                        })
                .register(BottomMenu.class, R.layout.item_city_manager_bottom,
                        (adapter, holder, parent) -> holder.getFinder().click(R.id.cityManagerAdd, v -> addCity()))
                .adapt();
        cityManagerRv.setAdapter(cityAdapter);
        // The ItemTouchHelper drives drags and calls back into onItemMove on this fragment.
        new ItemTouchHelper(new CityManagerCallBack(this)).attachToRecyclerView(cityManagerRv);

        // Every change of the city list rebuilds all rows in list order: the header, the cities,
        // then the add row. That is why the capacity is the city count plus 2.
        weatherViewModel.getCityWeatherLiveData().observe(getViewLifecycleOwner(), cityWeathers -> {
            List<Object> rows = new ArrayList<>(cityWeathers.size() + 2);
            rows.add(new HeaderEntryHolder());
            for (CityWeather cityWeather : cityWeathers) {
                rows.add(new CityEntity(cityWeather));
            }
            rows.add(new BottomMenu());
            cityAdapter.updateData(rows);
            cityAdapter.notifyDataSetChanged();
        });
        // A unit change rebinds every row, so the header's checked button and each temperature
        // follow the new unit.
        weatherViewModel.getTempUnitLiveData().observe(getViewLifecycleOwner(),
                unit -> cityAdapter.notifyDataSetChanged());
    }

    @Override
    public void onDestroyView() {
        // The order dragged here is applied to the pages once the manager has closed: the pages
        // cannot change while the fragment manager is still removing this fragment.
        new Handler(Looper.getMainLooper()).post(weatherViewModel::notifyCitySort);
        super.onDestroyView();
    }

    /**
     * Example: with a header, three cities and the add row, the size is 5, so only targets 1 to 3
     * are accepted.
     */
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        List<Object> rows = cityAdapter.getCollections();
        // The header and the add-city row stay in place.
        if (toPosition <= 0 || toPosition >= rows.size() - 1) {
            return false;
        }
        // The swap is made in the adapter's own list. The full row list goes to the view model
        // after every single step of a drag.
        Collections.swap(rows, fromPosition, toPosition);
        cityAdapter.notifyItemMoved(fromPosition, toPosition);
        weatherViewModel.saveSortConfigByCityEntity(rows);
        return true;
    }

    private void addCity() {
        List<CityWeather> cityWeathers = weatherViewModel.getCityWeatherLiveData().getValue();
        // While the list has no value yet, adding is allowed.
        if (cityWeathers != null && cityWeathers.size() >= WeatherConstants.MAX_CITY_COUNT) {
            Toast.makeText(requireContext(), getString(R.string.city_manager_max_count, WeatherConstants.MAX_CITY_COUNT),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        // Shown in the child fragment manager, so the search dialog belongs to this fragment.
        SearchCityFragment.newInstance().show(getChildFragmentManager(), SearchCityFragment.TAG);
    }

    private void close() {
        // Popping the back stack removes this fragment, which leads to onDestroyView.
        getParentFragmentManager().popBackStack();
    }
}
