/*
 * One eagerly created instance wrapping Context.startService. It returns true when the system
 * gives back a component name. It returns false when the system gives null or throws
 * IllegalStateException or SecurityException; those exceptions are logged with the intent's
 * component.
 */
package com.NorviLin.service;

import android.content.Context;
import android.content.Intent;

import com.lanvedor.util.Log;

/** Starts the app's services; a start that the system refuses (app in the background) is logged, not thrown. */
public final class ServiceHelper {
    private static final ServiceHelper instance = new ServiceHelper();

    private ServiceHelper() {
    }

    public static ServiceHelper getInstance() {
        return instance;
    }

    public boolean startService(Context context, Intent intent) {
        try {
            return context.startService(intent) != null;
        } catch (IllegalStateException | SecurityException e) {
            Log.w("service-helper/start-refused " + intent.getComponent(), e);
            return false;
        }
    }
}
