// Stand-in for the shrunk support-library name b.b_2 (= real FastOutSlowInInterpolator), handing on to the real 28.0.0 class.
package android.support.v4.view.b;

import android.support.v4.view.animation.FastOutSlowInInterpolator;

public class b_2 extends FastOutSlowInInterpolator {
}
