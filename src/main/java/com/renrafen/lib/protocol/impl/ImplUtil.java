package com.renrafen.lib.protocol.impl;

import android.util.Log;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/**
 * Finds the implementation of an abstract type: the class named after it with "Impl" appended, in
 * the same package. One instance per type is made, through its no-arg constructor of any visibility.
 */
public class ImplUtil {
    private static final String TAG = "ImplUtil";
    /**
     * Keyed by the requested type. It is only accessed inside the synchronized getInstance.
     */
    private static final Map<Class<?>, Object> sInstances = new HashMap<>();

    private ImplUtil() {
    }

    /**
     * Returns null when the implementation cannot be found or made.
     */
    @SuppressWarnings("unchecked")
    public static synchronized <T> T getInstance(Class<T> clazz) {
        Object instance = sInstances.get(clazz);
        if (instance == null) {
            try {
                // Uses the type's own class loader and initializes the class. e.g. com.x.Foo
                // resolves to com.x.FooImpl.
                Class<?> implClass = Class.forName(clazz.getName() + "Impl", true, clazz.getClassLoader());
                Constructor<?> constructor = implClass.getDeclaredConstructor();
                // Lets a private constructor be called.
                constructor.setAccessible(true);
                instance = constructor.newInstance();
                sInstances.put(clazz, instance);
            } catch (Exception e) {
                Log.e(TAG, "getInstance: no implementation of " + clazz.getName(), e);
                // Failures are not cached, so a later call tries again.
                return null;
            }
        }
        return (T) instance;
    }
}
