/*
 * Base for one transcode. Subclasses override transcode, while TranscodeSelector calls either
 * transcode or copy and then calls onDone with the output file or null.
 */
package com.lanvedor.media.transcode;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** One transcode of input into output, queued under its id. */
public abstract class TranscodeRequest {
    public final String id;
    public final File input;
    public final File output;

    protected TranscodeRequest(String id, File input, File output) {
        this.id = id;
        this.input = input;
        this.output = output;
    }

    /** Writes input, transcoded, into output; this base only copies it. */
    protected void transcode() throws IOException {
        copy();
    }

    /**
     * A null input fails with the id in the message, which the selector logs. An existing output
     * file is overwritten, so rerunning a request replaces the earlier output.
     */
    final void copy() throws IOException {
        if (input == null) {
            throw new IOException("no input for " + id);
        }
        Files.copy(input.toPath(), output.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /** How it ended: the output file, or null when it failed. */
    protected abstract void onDone(File result);
}
