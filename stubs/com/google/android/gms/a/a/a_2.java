// Stand-in for the advertising-id client (shrunk name com.google.android.gms.a.a.a_2, its Info a_3):
// the ad-id service is not rebuilt, so no id can be read and callers go on without one.
package com.google.android.gms.a.a;

import android.content.Context;

import java.io.IOException;

public final class a_2 {
    private a_2() {
    }

    /**
     * Always throws IOException; the real client returns the id from Google Play services.
     */
    public static a_3 a(Context context) throws IOException {
        throw new IOException("advertising id service not available");
    }

    /** The advertising id and the limit-ad-tracking flag. */
    public static final class a_3 {
        public String a;
        public boolean b;
    }
}
