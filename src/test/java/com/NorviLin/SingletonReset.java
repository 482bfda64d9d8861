package com.NorviLin;

import com.NorviLin.core.AppComponent;

import java.lang.reflect.Field;

import org.robolectric.RuntimeEnvironment;

/** Test helper: Robolectric gives each test a new Application, while the app's singletons live per JVM. */
public final class SingletonReset {
    private SingletonReset() {
    }

    /** Points AppComponent at this test's Application and drops the given singletons' cached instance. */
    public static void reset(Class<?>... singletons) throws ReflectiveOperationException {
        for (Class<?> c : singletons) {
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        AppComponent.instance = new AppComponent(RuntimeEnvironment.getApplication());
    }
}
