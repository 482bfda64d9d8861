/*
 * Turns the ad's countdown into a 0 to 100 progress value and calls finish once it reaches 100;
 * for example, 2500 ms elapsed of 5000 gives 50.
 */
package com.NorviLin.statusplayback.content;

import com.NorviLin.statusplayback.StatusPlaybackProgressView;

final class AdImageProgressProvider implements StatusPlaybackProgressView.ProgressProvider {
    private final AdImageContent owner;

    AdImageProgressProvider(AdImageContent owner) {
        this.owner = owner;
    }

    @Override
    public final float getProgress() {
        AdImageContent owner = this.owner;
        float progress = Math.min(100.0f, (owner.timer.getElapsed() * 100.0f) / owner.timer.duration);
        if (progress >= 100.0f) {
            owner.finish();
        }
        return progress;
    }
}
