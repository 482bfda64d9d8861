/*
 * Stateless singleton whose getters fetch a system service from the application context on every
 * call and cast it to its manager type. Nothing is cached, and every getter needs
 * AppComponent.instance to be set.
 */
package com.NorviLin.core;

import android.app.ActivityManager;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.hardware.SensorManager;
import android.view.accessibility.AccessibilityManager;

/** Reaches the system services through the running Application (AppComponent.instance). */
public final class AppConfig {
    private static volatile AppConfig instance;

    private AppConfig() {
    }

    public static AppConfig getInstance() {
        if (instance == null) {
            synchronized (AppConfig.class) {
                if (instance == null) {
                    instance = new AppConfig();
                }
            }
        }
        return instance;
    }

    private static Context context() {
        // Read on each call rather than stored, so the singleton can be created before the
        // Application exists.
        return AppComponent.instance.context;
    }

    public ContentResolver getContentResolver() {
        return context().getContentResolver();
    }

    public ClipboardManager getClipboardManager() {
        return (ClipboardManager) context().getSystemService(Context.CLIPBOARD_SERVICE);
    }

    public ActivityManager getActivityManager() {
        return (ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE);
    }

    public SensorManager getSensorManager() {
        return (SensorManager) context().getSystemService(Context.SENSOR_SERVICE);
    }

    public AccessibilityManager getAccessibilityManager() {
        return (AccessibilityManager) context().getSystemService(Context.ACCESSIBILITY_SERVICE);
    }
}
