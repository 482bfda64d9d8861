// Stand-in for the shrunk support-library name a_2 (= real ArrayMap), handing on to the real 28.0.0 class.
package android.support.v4.h;

import android.support.v4.util.ArrayMap;

public class a_2<K, V> extends ArrayMap<K, V> {
    public a_2(int capacity) {
        super(capacity);
    }
}
