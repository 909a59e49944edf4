package com.ixvoro.iweather;

import android.content.Context;

import com.renrafen.lib.protocol.impl.ImplUtil;
import com.renrafen.lib.weatherdata.core.SDKContentProvider;
import com.renrafen.lib.weatherdata.core.db.CityWeatherDB;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * The app's Application as in a new process: Robolectric makes a new application for every test
 * in one JVM, so the SDK singletons an earlier test left (holding that test's database and content
 * resolver) are dropped before the app's own start runs.
 */
public class FreshWeatherApplication extends WeatherApplication {

    @Override
    protected void attachBaseContext(Context base) {
        try {
            ((Map<?, ?>) staticField(ImplUtil.class, "sInstances").get(null)).clear();
            staticField(CityWeatherDB.class, "instance").set(null, null);
            staticField(SDKContentProvider.ContentProviderUriUtil.class, "mInstance").set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.attachBaseContext(base);
    }

    private static Field staticField(Class<?> clazz, String name) throws NoSuchFieldException {
        Field field = clazz.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
