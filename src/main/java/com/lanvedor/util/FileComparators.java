/*
 * Orders files oldest first by last modification time; a file whose time cannot be read reports 0
 * and sorts first.
 */
package com.lanvedor.util;

import java.io.File;
import java.util.Comparator;

public final class FileComparators {
    /** Oldest modification time first. */
    public static final Comparator<File> BY_LAST_MODIFIED = (a, b) -> Long.compare(a.lastModified(), b.lastModified());

    private FileComparators() {
    }
}
