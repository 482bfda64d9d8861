// Stand-in for the shrunk support-library name m (= real SimpleArrayMap), handing on to the real 28.0.0 class.
package android.support.v4.h;

import android.support.v4.util.SimpleArrayMap;

public class m<K, V> extends SimpleArrayMap<K, V> {
    public m() {
    }

    public m(int capacity) {
        super(capacity);
    }
}
