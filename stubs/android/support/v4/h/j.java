// Stand-in for the shrunk support-library name j (= real Pair), handing on to the real 28.0.0 class.
package android.support.v4.h;

import android.support.v4.util.Pair;

public class j<F, S> extends Pair<F, S> {
    public final F a;
    public final S b;

    public j(F first, S second) {
        super(first, second);
        this.a = first;
        this.b = second;
    }
}
