/*
 * Turns a chunked download's progress into a percentage line, counting what is available onward
 * from the player's current position.
 */
package com.NorviLin.videoplayback;

import com.NorviLin.R;
import com.NorviLin.chunkedmedia.ChunkSource;
import com.NorviLin.contact.ContactNames;
import com.NorviLin.core.locale.StringResources;
import com.NorviLin.data.db.Database;
import com.NorviLin.jid.JidResolver;
import com.NorviLin.protocol.media.VideoMessageBase;

/** The status line of a video that plays while it downloads: how far ahead of the player it has arrived. */
public final class PlaybackStatusFormatter {
    private PlaybackStatusFormatter() {
    }

    public static String format(JidResolver jidResolver, StringResources strings, ContactNames contactNames, Database database, VideoMessageBase message, ChunkSource source) {
        long total = source.getTotalLength();
        // An unknown or zero length gives no line, which also keeps the division below from
        // dividing by zero.
        if (total <= 0) {
            return null;
        }
        long position = source.seekScheduler.getPosition();
        long buffered = position + source.getAvailableLength(position);
        // Example: total 1000, position 200, 300 bytes available from there gives buffered 500 and
        // a line showing 50.
        return strings.getString(R.string.video_streaming_status, (int) (buffered * 100 / total));
    }
}
