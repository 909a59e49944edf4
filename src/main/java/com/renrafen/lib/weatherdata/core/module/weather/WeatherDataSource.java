/*
 * Entry point for fetching WeatherData for a city, with the concrete implementation looked up
 * through ImplUtil. The static get methods either run getOnThread on a pool thread or call
 * getOnThreadSync on the caller's thread. Order is a cursor over a list of source type codes, and
 * each code indexes ALL_URL. The implementation advances the cursor with moveToNext and tries each
 * source in turn until one yields data. Because an Order keeps its position, one instance serves
 * one request; clone gives a copy with the same list and the position reset.
 */
package com.renrafen.lib.weatherdata.core.module.weather;

import android.content.Context;
import android.os.Bundle;

import com.renrafen.lib.protocol.impl.ImplUtil;
import com.renrafen.lib.weatherdata.core.SDKContext;
import com.renrafen.lib.weatherdata.core.module.city.CityData;
import com.renrafen.lib.weatherdata.interf.IDataResult;
import com.renrafen.lib.weatherdata.utils.ThreadPoolManager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public abstract class WeatherDataSource {

    /**
     * These codes double as indexes into ALL_URL, so their values must match the order in which
     * the static block adds the URLs.
     */
    public static final int AMBER_WEATHER_DATA = 0x0;
    public static final int ACCU_WEATHER_DATA = 0x1;
    public static final int ACCU_WEATHER_DATA_ANOTHER = 0x2;

    static final List<String> ALL_URL;

    static String AMBER_WEATHER_DATA_BASE_URL = "http://w.ws.dorroto.com/api/v1/weather";
    static String ACCU_WEATHER_DATA_BASE_URL = "http://htc2.accu-weather.com/widget/htc2/weather-data.asp";
    static String ACCU_WEATHER_DATA_ANOTHER_BASE_URL = "http://accuwxturbo.accu-weather.com/widget/htc2/weather-data.asp";

    // indexed by data source type
    static {
        ALL_URL = new ArrayList<>();
        ALL_URL.add(AMBER_WEATHER_DATA_BASE_URL);
        ALL_URL.add(ACCU_WEATHER_DATA_BASE_URL);
        ALL_URL.add(ACCU_WEATHER_DATA_ANOTHER_BASE_URL);
    }

    static final String AQI_DATA_URL = "http://aqi.wd.dorroto.com/query.php";
    static final String OPEN_WARNING = "1";

    /**
     * Source retention means this marker is dropped after compilation. It only labels int
     * parameters that hold a source code and checks nothing.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface WeatherUrl {
    }

    public static WeatherDataSource getInstance() {
        return ImplUtil.getInstance(WeatherDataSource.class);
    }

    public static final void get(final Context context, final CityData cityData, final IDataResult<WeatherData> iDataResult, final Bundle extra) {
        get(context, cityData, SDKContext.getInstance().getOrder(), iDataResult, extra);
    }

    /**
     * Returns at once. The result reaches iDataResult later, after the pool thread has finished
     * its network calls.
     */
    public static final void get(final Context context, final CityData cityData, final Order order, final IDataResult<WeatherData> iDataResult, final Bundle extra) {
        ThreadPoolManager.runThread(new Runnable() {
            @Override
            public void run() {
                WeatherDataSource.getInstance().getOnThread(context, cityData, order, iDataResult, extra);
            }
        });
    }


    public static final WeatherData getSync(final Context context, final CityData cityData, final Bundle extra) {
        return getSync(context, cityData, SDKContext.getInstance().getOrder(), extra);
    }

    /**
     * Blocks the calling thread through every network request. The implementation returns null
     * when all sources in the order fail.
     */
    public static final WeatherData getSync(final Context context, final CityData cityData, final Order order, final Bundle extra) {
        return WeatherDataSource.getInstance().getOnThreadSync(context, cityData, order, extra);
    }

    @Deprecated
    public static final void getSync(final Context context, final CityData cityData, final IDataResult<WeatherData> iDataResult, final Bundle extra) {
        getSync(context, cityData, SDKContext.getInstance().getOrder(), iDataResult, extra);
    }

    /**
     * Despite the name, this runs the callback-style getOnThread directly on the caller's thread,
     * so the network work blocks that thread.
     */
    @Deprecated
    public static final void getSync(final Context context, final CityData cityData, final Order order, final IDataResult<WeatherData> iDataResult, final Bundle extra) {
        WeatherDataSource.getInstance().getOnThread(context, cityData, order, iDataResult, extra);
    }


    abstract void getOnThread(Context context, CityData cityData, Order order, IDataResult<WeatherData> iDataResult, final Bundle extra);

    abstract WeatherData getOnThreadSync(Context context, CityData cityData, Order order, final Bundle extra);

    public static class Order {
        private List<Integer> mList;
        /**
         * Starting at -1 makes the first moveToNext land on element 0.
         */
        private int index = -1;

        public Order() {
            mList = new ArrayList<>();
        }

        /**
         * The new object's index starts again at -1, so a clone can be walked from the first
         * source.
         */
        private Order(Order order) {
            if (order != null) {
                mList = new ArrayList<>(order.mList);
            } else {
                mList = new ArrayList<>();
            }
        }

        /**
         * Unlike addOrderUrl, this keeps codes without a range check. A code of 3 or more makes
         * getUrl throw IndexOutOfBoundsException.
         */
        public Order(List<Integer> list) {
            if (list != null && list.size() > 0) {
                mList = new ArrayList<>(list);
            } else {
                mList = new ArrayList<>();
            }
        }

        /**
         * Out-of-range codes are dropped, and a repeated code moves to the end: adding 0, 1, 0
         * gives [1, 0].
         */
        private void addOrderUrl(@WeatherUrl int type) {
            if (type >= 0 && type < ALL_URL.size()) {
                if (mList.contains(type)) {
                    // The cast makes this call remove(Object) and remove the value, rather than
                    // remove(int), which would remove by position.
                    mList.remove((Integer) type);
                }
                mList.add(type);
            }
        }

        /**
         * Keeps incrementing after the end, so once it returns false, later calls also return
         * false.
         */
        public boolean moveToNext() {
            index++;
            return index < mList.size();
        }

        /**
         * Valid only after moveToNext has returned true. Before the first call, index -1 makes get
         * throw.
         */
        public @WeatherUrl int getType() {
            return mList.get(index);
        }

        public String getUrl() {
            return ALL_URL.get(getType());
        }

        @Override
        public Order clone() {
            return new Order(this);
        }

        /**
         * build returns the same Order each time, so addOrder calls after build still change that
         * Order.
         */
        public static class OrderBuilder {
            private Order order;

            public OrderBuilder() {
                order = new Order();
            }

            public OrderBuilder addOrder(@WeatherUrl Integer type) {
                order.addOrderUrl(type);
                return this;
            }

            public Order build() {
                return order;
            }

            public static Order build(List<Integer> types) {
                return new Order(types);
            }
        }

    }
}
