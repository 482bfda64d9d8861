// Stand-in for the shrunk support-library name b_2 (= real PaintCompat), handing on to the real 28.0.0 class.
package android.support.v4.a;

import android.graphics.Paint;
import android.support.v4.graphics.PaintCompat;

public final class b_2 {
    private b_2() {
    }

    /** hasGlyph */
    public static boolean a(Paint paint, String string) {
        return PaintCompat.hasGlyph(paint, string);
    }
}
