/*
 * Turns the image's countdown into a 0 to 100 progress value and calls finish once it reaches 100;
 * for example, 3000 ms elapsed of a 6000 ms timer gives 50.
 */
package com.NorviLin.statusplayback.content;

import com.NorviLin.statusplayback.StatusPlaybackProgressView;

final class ImageProgressProvider implements StatusPlaybackProgressView.ProgressProvider {
    private final ImageContent owner;

    ImageProgressProvider(ImageContent owner) {
        this.owner = owner;
    }

    @Override
    public final float getProgress() {
        ImageContent owner = this.owner;
        float progress = Math.min(100.0f, (owner.timer.getElapsed() * 100.0f) / owner.timer.duration);
        if (progress >= 100.0f) {
            owner.finish();
        }
        return progress;
    }
}
