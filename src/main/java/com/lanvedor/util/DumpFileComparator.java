/*
 * Orders files newest first by last modification time; b and a are swapped in the compare to
 * reverse the order.
 */
package com.lanvedor.util;

import java.io.File;
import java.util.Comparator;

/** Newest modification time first. */
public final class DumpFileComparator {
    public static final Comparator<File> comparator = (a, b) -> Long.compare(b.lastModified(), a.lastModified());

    private DumpFileComparator() {
    }
}
