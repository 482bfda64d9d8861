// Stand-in for the shrunk support-library name b_2 (= real CancellationSignal), handing on to the real 28.0.0 class.
package android.support.v4.e;

import android.support.v4.os.CancellationSignal;

public final class b_2 {
    private final CancellationSignal signal = new CancellationSignal();

    /** cancel */
    public void b() {
        signal.cancel();
    }

    /** The platform android.os.CancellationSignal, for SQLite queries. */
    public Object getCancellationSignalObject() {
        return signal.getCancellationSignalObject();
    }
}
