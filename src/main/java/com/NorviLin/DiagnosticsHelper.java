/*
 * Builds a diagnostics text as newline-separated name=value lines after a package line, through
 * the Reporter held by the lazily created single instance. Every field goes through append, which
 * drops nulls.
 */
package com.NorviLin;

import android.content.Context;
import android.os.Build;

/**
 * Plain-text debug reports about this client, for the log and for support requests.
 */
public final class DiagnosticsHelper {
    private static volatile DiagnosticsHelper instance;

    public final Reporter reporter = new Reporter();

    public static DiagnosticsHelper getInstance() {
        if (instance == null) {
            synchronized (DiagnosticsHelper.class) {
                if (instance == null) {
                    instance = new DiagnosticsHelper();
                }
            }
        }
        return instance;
    }

    public static final class Reporter {
        /**
         * Sizes below 0 are unknown and left out, as are null texts; logs are added only when
         * includeLogs is set.
         */
        public String buildReport(Context context, String description, String email, String tags, boolean includeDevice,
                                  long databaseSize, long mediaSize, String mediaState, boolean includeLogs, String logs) {
            StringBuilder report = new StringBuilder("diagnostics package=").append(context.getPackageName());
            append(report, "description", description);
            append(report, "email", email);
            append(report, "tags", tags);
            if (includeDevice) {
                // The device line is maker, model and SDK level, e.g. ending sdk=28, and is added
                // only when includeDevice is set.
                append(report, "device", Build.MANUFACTURER + " " + Build.MODEL + " sdk=" + Build.VERSION.SDK_INT);
            }
            append(report, "db-size", databaseSize < 0 ? null : String.valueOf(databaseSize));
            // A negative media size falls back to mediaState, which is also left out if null.
            append(report, "media-size", mediaSize < 0 ? mediaState : String.valueOf(mediaSize));
            append(report, "logs", includeLogs ? logs : null);
            return report.toString();
        }

        private static void append(StringBuilder report, String name, String value) {
            // A null value writes nothing, not even the name, while an empty string still writes
            // "name=".
            if (value != null) {
                report.append('\n').append(name).append('=').append(value);
            }
        }
    }
}
