/*
 * Measures the gap between successive display frames with the platform Choreographer and passes
 * each gap, in milliseconds, to the sampler's listener. The callback re-posts itself on every
 * frame, so it keeps running from start() until stop() removes it.
 */
package com.lanvedor.perf.framerate;

import android.annotation.TargetApi;
import android.view.Choreographer;

import java.util.concurrent.TimeUnit;

@TargetApi(16)
public final class ChoreographerFrameSampler extends FrameSampler {

    final Choreographer choreographer;

    ChoreographerFrameSampler() {
        this.choreographer = Choreographer.getInstance();
    }

    final Choreographer.FrameCallback frameCallback = new Choreographer.FrameCallback() {

        @Override
        public final void doFrame(long frameTimeNanos){
            long frameTimeMs = TimeUnit.NANOSECONDS.toMillis(frameTimeNanos);

            // The -1 set by start() skips the first frame, which has no earlier frame to compare
            // with; frames at 1000 and 1017 ms give a delta of 17.
            if (lastFrameTimeMs != -1 && listener != null) {
                long delta = frameTimeMs - lastFrameTimeMs;
                listener.onFrameDelta((int) delta);
            }
            lastFrameTimeMs = frameTimeMs;

            choreographer.postFrameCallback(frameCallback);
        }
    };

    @Override
    public final void start(){
        super.start();
        this.choreographer.postFrameCallback(frameCallback);
    }

    @Override
    public final void stop(){
        super.stop();
        this.choreographer.removeFrameCallback(frameCallback);
    }

}
