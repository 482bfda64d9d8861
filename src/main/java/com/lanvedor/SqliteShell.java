/*
 * Declares a static native entry point into the sqlite shell and nothing else. The constructor is
 * private, so no instances can be made.
 */
package com.lanvedor;

/**
 * The sqlite3 shell's meta commands (.dump, .schema, .read, .tables) from the app's native
 * libsqlite; the caller loads the library first.
 */
public final class SqliteShell {
    private SqliteShell() {
    }

    /** Runs the command on the database, writing its output to outFile; 0 on success. */
    public static native int executeMetaCommand(String dbFile, String outFile, String command);
}
