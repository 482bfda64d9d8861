/*
 * Tracks whether the app is in the foreground by counting started activities through lifecycle
 * callbacks registered on the Application. getInstance creates and registers the single listener,
 * and isForeground then reads the count. Only start and stop events change it; the other callbacks
 * do nothing.
 */
package com.NorviLin;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/** Whether any of the app's screens is started, counted from the activity lifecycle. */
public final class AppState implements Application.ActivityLifecycleCallbacks {
    private static AppState instance;
    private final Application application;
    private int started;

    private AppState(Application application) {
        this.application = application;
    }

    public static synchronized AppState getInstance(Application application) {
        // Passing a different Application builds a fresh counter starting at zero and registers
        // that one with it.
        if (instance == null || instance.application != application) {
            instance = new AppState(application);
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public boolean isForeground() {
        // When switching screens the new activity starts before the old one stops, so the count
        // goes 1, 2, 1 and never reaches 0 in between.
        return this.started > 0;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        this.started++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        this.started--;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
