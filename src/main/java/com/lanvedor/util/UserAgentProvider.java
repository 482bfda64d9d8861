/*
 * Builds the User-Agent and version strings once, lazily, using double-checked locking on the
 * volatile instance. It then serves them unchanged for the life of the process.
 */
package com.lanvedor.util;

import android.content.pm.PackageManager;
import android.os.Build;

import com.NorviLin.core.AppComponent;

/**
 * The User-Agent the app's web requests send: app version, Android release and device model.
 */
public final class UserAgentProvider {
    private static volatile UserAgentProvider instance;
    private final String userAgent;
    private final String version;

    private UserAgentProvider(String userAgent, String version) {
        this.userAgent = userAgent;
        this.version = version;
    }

    public static UserAgentProvider getInstance() {
        if (instance == null) {
            synchronized (UserAgentProvider.class) {
                if (instance == null) {
                    String version;
                    try {
                        version = AppComponent.instance.context.getPackageManager().getPackageInfo(AppComponent.instance.context.getPackageName(), 0).versionName;
                    } catch (PackageManager.NameNotFoundException e) {
                        // If the package lookup fails, the version falls back to "0", which is
                        // used in both the header and getVersion.
                        version = "0";
                    }
                    // The format is name/version, then Android/ with the OS release, then Device/
                    // with the model, all separated by spaces.
                    instance = new UserAgentProvider("NorviLin/" + version + " Android/" + Build.VERSION.RELEASE + " Device/" + Build.MODEL, version);
                }
            }
        }
        return instance;
    }

    /** The app's version name. */
    public String getVersion() {
        return version;
    }

    public String getUserAgent() {
        return userAgent;
    }
}
