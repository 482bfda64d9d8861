package com.facebook.maps.overlay;

import android.app.Activity;

/** Stand-in for the vendor maps SDK's permission hook: the host app may set one; none is set here. */
public abstract class PermissionHelper {
    public static PermissionHelper instance;

    public interface Callback {
        void onResult(int result, String permission);
    }

    public abstract void requestPermissions(Activity activity, String[] permissions, int requestCode, Callback callback);
}
