/*
 * Checks that SuccessLatencyReporter and FailureLatencyReporter each log one field-stats sample
 * with the time elapsed since a given start stamp. The singletons are reset so that a fresh logger
 * writes a single file. That file is flushed and read back as records, each a type byte, an int
 * and an optional long.
 */
package com.NorviLin;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;

import com.lanvedor.fieldstats.FieldStatsLogger;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LatencyReporterTest {
    @Test
    public void reportersLogTheTimeSinceTheStartStampWithTheirResult() throws Exception {
        SingletonReset.reset(FieldStatsLogger.class, MessageStatsReporter.class, MessageDependencies.class);
        MessageDependencies deps = MessageDependencies.getInstance();
        // The stamps are 1500 and 300 ms in the past, and the exact latencies expected below hold
        // only if the Robolectric clock does not move in between.
        new SuccessLatencyReporter(deps).onResult(SystemClock.elapsedRealtime() - 1500);
        new FailureLatencyReporter(deps).onResult(SystemClock.elapsedRealtime() - 300);
        // Flushing writes the buffered samples out, so the file exists and holds them before the
        // directory is listed.
        deps.statsLogger.fieldStats.flush();

        File[] files = new File(RuntimeEnvironment.getApplication().getFilesDir(), "fieldstats").listFiles();
        assertEquals(1, files.length);
        List<String> entries = new ArrayList<>();
        try (DataInputStream in = new DataInputStream(new FileInputStream(files[0]))) {
            while (in.available() > 0) {
                String entry = in.readByte() + "/" + in.readInt() + "/";
                // A flag of 1 means a long value follows, and any other flag means the record has
                // no value, which shows as "-".
                entry += in.readByte() == 1 ? String.valueOf(in.readLong()) : "-";
                entries.add(entry);
            }
        }
        // the first-batch gauge, then per sample: event 24, request type 4, result, latency, detail
        assertEquals(Arrays.asList("1/1/1", "3/24/-", "2/1/4", "2/2/2", "2/3/1500", "2/4/0",
                "3/24/-", "2/1/4", "2/2/1", "2/3/300", "2/4/0"), entries);
    }
}
