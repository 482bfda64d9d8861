/*
 * A plain serializable holder of one chat's tallies, filled and read elsewhere: per-kind message
 * counts as ints and per-kind media byte totals as longs.
 */
package com.NorviLin.data;

import java.io.Serializable;

/** What one chat holds: message counts per kind and the bytes of its media files. */
public class ChatMemoryModel implements Serializable {
    /**
     * Nothing here ties overallSize to the sum of the media byte fields.
     */
    public long overallSize;
    public int numberOfMessages;
    public int numberOfGifs;
    public int numberOfTexts;
    public int numberOfAudios;
    public int numberOfImages;
    public int numberOfVideos;
    public int numberOfContacts;
    public int numberOfDocuments;
    public int numberOfLocations;
    public int numberOfStickers;
    public long mediaGifBytes;
    public long mediaAudioBytes;
    public long mediaImageBytes;
    public long mediaVideoBytes;
    public long mediaDocumentBytes;
    public long mediaStickerBytes;
}
