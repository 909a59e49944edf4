package com.ixvoro.iweather;

import android.content.Context;
import android.os.Handler;

import com.renrafen.lib.protocol.impl.ImplUtil;
import com.renrafen.lib.screen.ScreenStatusManager;
import com.renrafen.lib.statistical.StatisticalManager;
import com.renrafen.lib.statistical.ecs.EcsEvent;
import com.renrafen.lib.statistical.ecs.db.EventDatabase;
import com.renrafen.lib.weatherdata.core.SDKContentProvider;
import com.renrafen.lib.weatherdata.core.db.CityWeatherDB;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The app's Application as in a new process (robolectric.properties names it for every test):
 * Robolectric makes a new application for every test in one JVM, so the singletons an earlier test
 * left (holding that test's database, content resolver and event sinks) are dropped before the
 * app's own start runs.
 */
public class FreshWeatherApplication extends WeatherApplication {

    @Override
    protected void attachBaseContext(Context base) {
        // Held until the SDK is set up again, so that a background thread of an earlier test never
        // gets an SDK instance that is not yet set up.
        synchronized (ImplUtil.class) {
            try {
                ((Map<?, ?>) staticField(ImplUtil.class, "sInstances").get(null)).clear();
                staticField(CityWeatherDB.class, "instance").set(null, null);
                staticField(SDKContentProvider.ContentProviderUriUtil.class, "mInstance").set(null, null);
                staticField(StatisticalManager.class, "sInstance").set(null, null);
                staticField(EcsEvent.class, "sInstance").set(null, null);
                staticField(EventDatabase.class, "sDatabase").set(null, null);
                staticField(ScreenStatusManager.class, "sInstance").set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            // The app's own setup runs inside the same lock as the clearing above.
            super.attachBaseContext(base);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The start's first update check runs on the SDK's update thread. It ends here, before
        // the test: run into the end of a short test, it would end that thread for the later ones.
        try {
            Method getInstance = Class.forName("com.renrafen.lib.weatherdata.core.UpdateHandler")
                    .getDeclaredMethod("getInstance");
            getInstance.setAccessible(true);
            CountDownLatch checked = new CountDownLatch(1);
            ((Handler) getInstance.invoke(null)).post(checked::countDown);
            // The wait's result is not checked; after 20 s the start goes on regardless.
            checked.await(20, TimeUnit.SECONDS);
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field staticField(Class<?> clazz, String name) throws NoSuchFieldException {
        Field field = clazz.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
