/*
 * Serializable record of a GIF's stored location and its still image.
 */
package com.NorviLin.gif_search;

import java.io.File;
import java.io.Serializable;

/**
 * A downloaded GIF's file and its first-frame still (null when none was made).
 */
public final class GifCacheItemSerializable implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Kept as an absolute path string. getFile builds a new File on each call, and that file may
     * since have been removed, so check exists().
     */
    private final String path;
    public final byte[] preview;

    public GifCacheItemSerializable(File file, byte[] preview) {
        this.path = file.getAbsolutePath();
        this.preview = preview;
    }

    public File getFile() {
        return new File(path);
    }
}
