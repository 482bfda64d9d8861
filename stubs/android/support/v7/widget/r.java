// Stand-in for the shrunk support-library name r (= real AppCompatImageView), handing on to the real 28.0.0 class.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class r extends AppCompatImageView {
    public r(Context context) {
        super(context);
    }

    public r(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public r(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
