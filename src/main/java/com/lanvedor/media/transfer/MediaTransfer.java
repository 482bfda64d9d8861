/*
 * Namespace only: private constructors keep both classes from being instantiated, which leaves
 * Progress.Status as the one usable member.
 */
package com.lanvedor.media.transfer;

/** A media upload or download. */
public final class MediaTransfer {
    private MediaTransfer() {
    }

    public static final class Progress {
        private Progress() {
        }

        /** How a transfer ended: complete, or stopped to be resumed. */
        public enum Status {
            COMPLETE,
            RESUME
        }
    }
}
