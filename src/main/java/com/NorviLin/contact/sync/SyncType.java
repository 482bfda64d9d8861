/*
 * Lists the kinds of contact sync a SyncRequest can carry.
 */
package com.NorviLin.contact.sync;

/** What a contact sync asks the server: here a delta of the numbers outside the address book (the sidelist), on a user's action. */
public enum SyncType {
    INTERACTIVE_DELTA_SIDELIST
}
