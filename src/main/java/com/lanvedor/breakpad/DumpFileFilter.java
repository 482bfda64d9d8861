/*
 * Wraps NativeCrashDumpUploadService.isDumpFile as a FilenameFilter for directory listings.
 */
package com.lanvedor.breakpad;

import java.io.FilenameFilter;

/** Accepts crash dump files by their .dmp name. */
final class DumpFileFilter {
    static final FilenameFilter filter = (dir, name) -> NativeCrashDumpUploadService.isDumpFile(name);

    private DumpFileFilter() {
    }
}
