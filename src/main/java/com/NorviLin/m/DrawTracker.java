package com.NorviLin.m;

import android.os.SystemClock;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;

import com.NorviLin.ConversationMessageScheduler;
import com.lanvedor.util.Preconditions;

import java.util.HashSet;
import java.util.Set;

/**
 * Records the last pre-draw time of a window until it is marked drawn, then releases waiting
 * listeners once.
 */
public final class DrawTracker {
    public final Set<ConversationMessageScheduler> listeners = new HashSet<ConversationMessageScheduler>();
    public final DrawNotifier notifier = new DrawNotifier(this);
    /**
     * Starts at construction time, so a value exists before the first frame.
     */
    public long lastDrawTime = SystemClock.elapsedRealtime();
    public boolean drawn = false;

    /**
     * Binds this tracker to a window and installs a pre-draw listener that
     * records the SystemClock.elapsedRealtime() of the most recent pre-draw.
     * Once {@link #drawn} is set by {@link DrawNotifier#markDrawn()} the
     * underlying listener removes itself.
     */
    public DrawTracker(Window window) {
        final View decorView = window.getDecorView();
        decorView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public final boolean onPreDraw() {
                Preconditions.checkMainThread();
                // Removal happens on the first pre-draw after marking, not at the moment of
                // marking. That frame does not update lastDrawTime.
                if (DrawTracker.this.drawn) {
                    decorView.getViewTreeObserver().removeOnPreDrawListener(this);
                } else {
                    DrawTracker.this.lastDrawTime = SystemClock.elapsedRealtime();
                }
                // Returning true never cancels the frame.
                return true;
            }
        });
    }
}
