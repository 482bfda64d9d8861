/*
 * Immutable holder for the local file a media load produced, passed to loader callbacks.
 */
package com.NorviLin;

import java.io.File;

/** A message's media as loaded: its file on this device. */
public final class MediaResult {
    public final File file;

    public MediaResult(File file) {
        this.file = file;
    }
}
