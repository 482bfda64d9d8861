/*
 * Inserts one row into the messages_dehydrated_hsm table that ties a message's row id to the
 * element name, namespace and lg of its metadata, doing the write while holding the store's lock.
 * A corrupt database is logged and handed to the store's corruption listener rather than thrown,
 * while any other RuntimeException or Error is logged and rethrown.
 */
package com.NorviLin.data;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabaseCorruptException;

import com.lanvedor.util.Log;

public final class HsmMetadataWriter implements Runnable {
    private final HsmMetadataStore store;
    private final com.NorviLin.protocol.Message2 message;
    private final HsmMetadataStore.Metadata metadata;

    public HsmMetadataWriter(HsmMetadataStore store, com.NorviLin.protocol.Message2 message, HsmMetadataStore.Metadata metadata) {
        this.store = store;
        this.message = message;
        this.metadata = metadata;
    }

    @Override
    public final void run() {
        HsmMetadataStore store = this.store;
        com.NorviLin.protocol.Message2 message = this.message;
        HsmMetadataStore.Metadata metadata = this.metadata;
        // Taken before the try, so the finally block only unlocks a lock this thread actually
        // holds.
        store.lock.lock();
        try {
            ContentValues cv = new ContentValues();
            cv.put("message_row_id", message.rowId);
            cv.put("message_elementname", metadata.elementName);
            cv.put("message_namespace", metadata.namespace);
            cv.put("message_lg", metadata.lg);
            store.database.getWritableDatabase().insert("messages_dehydrated_hsm", cv);
        } catch (SQLiteDatabaseCorruptException e) {
            Log.e("HSMMessageMetadataStore/addDehydratedHsmMetadata db corrupt", e);
            store.corruptionListener.onDatabaseCorrupted();
        } catch (RuntimeException | Error e) {
            Log.e("HSMMessageMetadataStore/addDehydratedHsmMetadata RunntimeException", e);
            throw e;
        } finally {
            store.lock.unlock();
        }
    }
}
