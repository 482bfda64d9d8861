/*
 * Groups the per-recipient copies of one media message under a single upload job, whose id is a
 * random UUID fixed at construction. The first message stands for the whole group in the media
 * checks, and finish fans every message out to every registered listener. The list must not be
 * empty, since getMessage reads index 0.
 */
package com.NorviLin;

import com.NorviLin.jid.JidUtils;
import com.NorviLin.protocol.Message2;
import com.NorviLin.protocol.media.MediaMessage;
import com.lanvedor.media.transcode.CancelCheck;
import com.lanvedor.util.ValueListener;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The messages made from one media file, one per recipient, and the one media job that uploads
 * the file for all of them. When the group is done, each message goes to the group's listeners.
 */
public final class MediaGroup {
    public final List<MediaMessage> messages;
    private final Job job = new Job(UUID.randomUUID().toString());
    private final List<ValueListener> listeners = new ArrayList<>();

    public MediaGroup(List<MediaMessage> messages) {
        this.messages = messages;
    }

    /**
     * Static access to the one job of a group; every caller gets the same instance and id.
     */
    public static Job getMediaJob(MediaGroup group) {
        return group.job;
    }

    public final MediaMessage getMessage() {
        return messages.get(0);
    }

    public final boolean isGroupMessage() {
        for (Message2 message : messages) {
            if (JidUtils.isGroup(message.key.remoteJid)) {
                return true;
            }
        }
        return false;
    }

    /** Whether the file can go as it is, without a transcode. */
    public final boolean isCancelled(CancelCheck check) {
        // Decided by the check alone, on the first message's file, which the other messages share.
        return check.skips(getMessage().mediaData.file);
    }

    /** Videos are uploaded so that they can be played while they download, once registered. */
    public final boolean isEnabled(AppConfig2 me) {
        // True only for media type 3 when a self jid is present.
        return getMessage().mediaType == 3 && me.getSelfJid() != null;
    }

    public final synchronized void addListener(ValueListener listener) {
        listeners.add(listener);
    }

    /**
     * Replaces every earlier listener, so only this one hears finish.
     */
    public final synchronized void setListener(ValueListener listener) {
        listeners.clear();
        listeners.add(listener);
    }

    public final void finish() {
        List<ValueListener> targets;
        synchronized (this) {
            // The copy is taken under the lock and the callbacks run outside it, so a listener may
            // add or set listeners without blocking or disturbing the loop.
            targets = new ArrayList<>(listeners);
        }
        // Calls go in message-major order: with messages A and B and listeners x and y, the calls
        // are x(A), y(A), x(B), y(B).
        for (MediaMessage message : messages) {
            for (ValueListener listener : targets) {
                listener.accept(message);
            }
        }
    }

    public static final class Job {
        public final String mediaJobUuid;

        Job(String mediaJobUuid) {
            this.mediaJobUuid = mediaJobUuid;
        }
    }
}
