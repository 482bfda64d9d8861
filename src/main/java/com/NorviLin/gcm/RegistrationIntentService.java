/*
 * Static-only holder that stores a received push id in the private "push" preferences under
 * "push_id". It logs only whether an id was present, never its value.
 */
package com.NorviLin.gcm;

import android.content.Context;

import com.lanvedor.util.Log;

/**
 * Push registration: keeps the push id that the server holds for this client.
 */
public final class RegistrationIntentService {
    private RegistrationIntentService() {
    }

    public static void onPushIdReceived(Context context, String pushId) {
        Log.i("gcm/push-id/received " + (pushId != null));
        context.getSharedPreferences("push", Context.MODE_PRIVATE).edit().putString("push_id", pushId).apply();
    }
}
