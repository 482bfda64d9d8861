/*
 * Groups what the dehydrated-message template writer needs: the shared database helper, the
 * corruption handler and a lock of its own. The instance is built once, with double-checked
 * locking, from the helper held by DatabaseLocks. Metadata carries a template's three fields as an
 * immutable value.
 */
package com.NorviLin.data;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Where the template (HSM) metadata of dehydrated business messages is kept
 * (messages_dehydrated_hsm); HsmMetadataWriter writes its rows.
 */
public final class HsmMetadataStore {
    private static volatile HsmMetadataStore instance;
    /**
     * This lock is separate from the DatabaseLocks read-write lock, so holding one does not
     * exclude holders of the other.
     */
    final ReentrantLock lock = new ReentrantLock();
    final DatabaseHelper database;
    final DatabaseCorruptionHandler corruptionListener;

    private HsmMetadataStore(DatabaseHelper database, DatabaseCorruptionHandler corruptionListener) {
        this.database = database;
        this.corruptionListener = corruptionListener;
    }

    public static HsmMetadataStore getInstance() {
        if (instance == null) {
            synchronized (HsmMetadataStore.class) {
                if (instance == null) {
                    instance = new HsmMetadataStore(DatabaseLocks.getInstance().databaseHelper, DatabaseCorruptionHandler.getInstance());
                }
            }
        }
        return instance;
    }

    /** A template's element name, namespace and language. */
    public static final class Metadata {
        final String elementName;
        final String namespace;
        final String lg;

        public Metadata(String elementName, String namespace, String lg) {
            this.elementName = elementName;
            this.namespace = namespace;
            this.lg = lg;
        }
    }
}
