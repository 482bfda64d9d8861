// Stand-in for the GIF decoder library's view (pl.droidsonroids.gif.GifImageView): a plain ImageView.
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {
    /**
     * Unlike the library's view, it loads no GIF from its attributes.
     */
    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
