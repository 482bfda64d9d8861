/*
 * Checks that logging an event through FieldStatsLogger writes exactly one batch file under the
 * app's fieldstats directory. The file holds the first-batch gauge first, then the attribute set
 * before the event, then the event. The read helper decodes that file entry by entry into
 * "tag/id/value" strings so the whole file can be compared in one assertion.
 */
package com.lanvedor.fieldstats;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.NorviLin.core.AppComponent;
import com.lanvedor.fieldstats.events.StatusViewEvent;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FieldStatsLoggerTest {
    @Test
    public void eventIsFlushedToABatchFileAfterGaugesAndAttributes() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        // The logger is built only after AppComponent.instance is set, so it finds the Robolectric
        // application when it creates its files.
        AppComponent.instance = new AppComponent(app);
        FieldStatsLogger logger = new FieldStatsLogger();
        logger.setAttribute(9, 7);
        StatusViewEvent event = new StatusViewEvent();
        event.sessionId = 5L;
        event.viewResult = 1;
        logger.logEventNow(event);
        // listFiles returns null when the directory does not exist, so a logger that never flushed
        // fails on files.length with an exception rather than on the count.
        File[] files = new File(app.getFilesDir(), "fieldstats").listFiles();
        assertEquals(1, files.length);
        // tag/id/value: first-batch gauge, attribute 9, event 22 header, its two fields
        assertEquals(Arrays.asList("1/1/1", "0/9/7.0", "3/22/-", "2/1/5", "2/2/1"), read(files[0]));
    }

    private static List<String> read(File file) throws IOException {
        List<String> entries = new ArrayList<>();
        DataInputStream in = new DataInputStream(new FileInputStream(file));
        try {
            // Each entry is a tag byte, an int id and a type byte. Types 1, 2 and 3 carry a long,
            // a double or a UTF string; any other type carries nothing and prints as "-".
            // available() on a file stream counts the bytes left, so the loop stops at the end of
            // the file.
            while (in.available() > 0) {
                String entry = in.readByte() + "/" + in.readInt() + "/";
                switch (in.readByte()) {
                    case 1: entry += in.readLong(); break;
                    case 2: entry += in.readDouble(); break;
                    case 3: entry += in.readUTF(); break;
                    default: entry += "-";
                }
                entries.add(entry);
            }
        } finally {
            // Closing in finally releases the file even when a truncated entry makes a read throw
            // EOFException.
            in.close();
        }
        return entries;
    }
}
