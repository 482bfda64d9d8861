/*
 * Keeps a video surface at the video's aspect ratio: setVideoSize records the size, fixes the
 * surface buffer to it and requests a new layout, and onMeasure then shrinks whichever side of the
 * offered space is too large for that ratio.
 */
package com.NorviLin.videoplayback;

import android.content.Context;
import android.view.SurfaceView;

/** Surface of a video that keeps the video's aspect ratio inside the space it is given. */
public class VideoSurfaceView extends SurfaceView {
    private int videoWidth;
    private int videoHeight;

    public VideoSurfaceView(Context context) {
        super(context);
    }

    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        getHolder().setFixedSize(width, height);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        // Until a video size is set, the view keeps the default size taken from the measure specs.
        if (videoWidth > 0 && videoHeight > 0) {
            // Compares the ratios by cross-multiplying in ints: a 1920x1080 video offered
            // 1080x1920 gives 1920*1920 > 1080*1080, so height becomes 1080*1080/1920 = 607.
            if (videoWidth * height > width * videoHeight) {
                height = width * videoHeight / videoWidth;
            } else {
                width = height * videoWidth / videoHeight;
            }
        }
        setMeasuredDimension(width, height);
    }
}
