// Stand-in for the shrunk support-library name d (= real GestureDetectorCompat), handing on to the real 28.0.0 class.
package android.support.v4.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

public final class d {
    private final GestureDetectorCompat detector;

    public d(Context context, GestureDetector.OnGestureListener listener, byte unused) {
        this.detector = new GestureDetectorCompat(context, listener);
    }

    public boolean a(MotionEvent event) {
        return detector.onTouchEvent(event);
    }
}
