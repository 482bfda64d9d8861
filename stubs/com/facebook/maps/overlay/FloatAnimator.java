package com.facebook.maps.overlay;

/** Stand-in for the vendor maps SDK's animator (not rebuilt: nothing animates); holds its settings and listeners. */
public final class FloatAnimator {
    public interface Listener {
        void onAnimationUpdate(FloatAnimator animation);
    }

    public int repeatCount;
    public float fraction;
    private long duration;
    private Listener listener;

    public static FloatAnimator ofFloat(float from, float to) {
        return new FloatAnimator();
    }

    public void addListener(Listener listener) {
        this.listener = listener;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void cancel() {
        fraction = 0f;
    }

    public void abort() {
        cancel();
    }
}
