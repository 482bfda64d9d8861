/*
 * Tracks the player that started last, so starting another pauses it; both methods share one lock,
 * so current is checked and replaced together.
 */
package com.NorviLin.videoplayback;

/** Lets one video play at a time: a player that starts pauses the one playing before it. */
public final class VideoPlaybackController {
    private static volatile VideoPlaybackController instance;
    private VideoPlayer current;

    public static VideoPlaybackController getInstance() {
        if (instance == null) {
            synchronized (VideoPlaybackController.class) {
                if (instance == null) {
                    instance = new VideoPlaybackController();
                }
            }
        }
        return instance;
    }

    synchronized void onPlayerStarted(VideoPlayer player) {
        // A player restarting itself is not paused.
        if (current != null && current != player) {
            current.pause();
        }
        current = player;
    }

    synchronized void onPlayerStopped(VideoPlayer player) {
        // A stop from a player that is no longer current leaves the newer one in place.
        if (current == player) {
            current = null;
        }
    }
}
