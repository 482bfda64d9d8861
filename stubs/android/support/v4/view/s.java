// Stand-in for the shrunk support-library name s (= real ViewCompat), handing on to the real 28.0.0 class.
package android.support.v4.view;

import android.view.View;

public final class s {
    /** ViewCompat's IMPL: {@code s.a.l(view)} is the start padding. */
    public static final Impl a = new Impl();

    private s() {
    }

    public static final class Impl {
        public int l(View view) {
            return ViewCompat.getPaddingStart(view);
        }
    }

    public static void a(View view, int mode) {
        ViewCompat.setImportantForAccessibility(view, mode);
    }

    public static void b(View view, float elevation) {
        ViewCompat.setElevation(view, elevation);
    }

    public static void c(View view, int offset) {
        ViewCompat.offsetTopAndBottom(view, offset);
    }

    public static int h(View view) {
        return ViewCompat.getPaddingEnd(view);
    }

    public static ViewPropertyAnimatorCompat l(View view) {
        return ViewCompat.animate(view);
    }

    /** Lets the view take part in nested scrolling (e.g. under a CoordinatorLayout's app bar). */
    public static void y(View view) {
        ViewCompat.setNestedScrollingEnabled(view, true);
    }
}
