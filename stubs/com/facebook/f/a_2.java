// Stand-in for the phone-id SDK's request receiver: answers an ordered broadcast with the app's phone id
package com.facebook.f;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public abstract class a_2 extends BroadcastReceiver {
    protected abstract d a();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (isOrderedBroadcast()) {
            d phoneId = a();
            Bundle extras = new Bundle();
            extras.putString("phone_id", phoneId.a);
            extras.putLong("timestamp", phoneId.b);
            setResult(Activity.RESULT_OK, null, extras);
        }
    }
}
