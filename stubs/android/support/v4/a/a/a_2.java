// Stand-in for the shrunk support-library name a_2 (= real DrawableCompat), handing on to the real 28.0.0 class.
package android.support.v4.a.a;

import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;

public final class a_2 {
    private a_2() {
    }

    /** setTint */
    public static void a(Drawable drawable, int tint) {
        DrawableCompat.setTint(drawable, tint);
    }
}
