/*
 * Holds a plain mutable record of one media file's location, size and dimensions, transfer flags,
 * progress, key data, trim and face values, and scan result. copy() duplicates it through
 * Object.clone.
 */
package com.lanvedor;

import java.io.File;

/** The state of a message's media file: where it is, its transfer, its keys and its edits. */
public final class MediaData implements Cloneable {
    /** suspiciousContent value for media a scan flagged: it is not downloaded. */
    public static final int SUSPICIOUS = 1;

    public File file;
    public long fileSize;
    public int width;
    public int height;
    public boolean transferred;
    public boolean transferring;
    public boolean inProgress;
    public boolean partial;
    public boolean suspended;
    public boolean shared;
    public boolean transcoded;
    public int progress;
    public byte[] mediaKey;
    public long mediaKeyTimestampMs;
    public String directPath;
    public boolean hasStreamingSidecar;
    public float thumbnailHeightWidthRatio;
    public long trimFrom;
    public long trimTo;
    public int faceX;
    public int faceY;
    public int suspiciousContent;
    public long firstScanLength;
    public int gifAttribution;
    public String doodleId;
    public boolean alternateType;
    public boolean autodownloadRetryEnabled;
    /** com.NorviLin.InteractiveAnnotation[] (typed loosely until that class exists). */
    public Object[] interactiveAnnotations;

    /** A field-by-field copy; arrays are shared. */
    public MediaData copy() {
        try {
            // Object.clone copies every field value. File and String fields refer to the same
            // objects, as the arrays do.
            return (MediaData) clone();
        } catch (CloneNotSupportedException e) {
            // This class implements Cloneable, so clone cannot throw here. The AssertionError only
            // marks that path as impossible.
            throw new AssertionError(e);
        }
    }
}
