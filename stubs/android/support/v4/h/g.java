// Stand-in for the shrunk support-library name g (= real LruCache), handing on to the real 28.0.0 class.
package android.support.v4.h;

import android.support.v4.util.LruCache;

import java.util.Map;

public class g<K, V> extends LruCache<K, V> {
    public g(int maxSize) {
        super(maxSize);
    }

    /** get */
    public final V a(K key) {
        return get(key);
    }

    /** put */
    public final V a(K key, V value) {
        return put(key, value);
    }

    /** trimToSize; -1 empties the cache. */
    public final void a(int maxSize) {
        trimToSize(maxSize);
    }

    /** snapshot */
    public final Map<K, V> d() {
        return snapshot();
    }

    @Override
    protected final void entryRemoved(boolean evicted, K key, V oldValue, V newValue) {
        a(evicted, key, oldValue, newValue);
    }

    /** entryRemoved */
    protected void a(boolean evicted, K key, V oldValue, V newValue) {
    }
}
