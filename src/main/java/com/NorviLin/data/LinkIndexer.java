/*
 * Decides once, when the instance is first built, whether link indexing is on. It is on only if
 * the messages_links table exists at that moment; a table created later is not noticed by this
 * instance.
 */
package com.NorviLin.data;

/**
 * Whether the links found in messages are indexed (messages_links) for the chat's links gallery.
 */
public final class LinkIndexer {
    private static volatile LinkIndexer instance;
    private final boolean enabled;

    private LinkIndexer(DatabaseHelper databaseHelper) {
        this.enabled = databaseHelper.hasTable("messages_links");
    }

    public static LinkIndexer getInstance() {
        if (instance == null) {
            synchronized (LinkIndexer.class) {
                if (instance == null) {
                    instance = new LinkIndexer(DatabaseLocks.getInstance().databaseHelper);
                }
            }
        }
        return instance;
    }

    final boolean isEnabled() {
        return this.enabled;
    }
}
