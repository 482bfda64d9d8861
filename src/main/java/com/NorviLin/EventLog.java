/*
 * Holds the one event log instance; the private constructor allows no other.
 */
package com.NorviLin;

/** The message store's event log handle; the store keeps it for the tasks it runs. */
public final class EventLog {
    public static final EventLog INSTANCE = new EventLog();

    private EventLog() {
    }
}
