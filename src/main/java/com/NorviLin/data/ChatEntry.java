/*
 * Builds the delete and count statements for one table, limited to one chat, with the jid as the
 * single bound argument.
 */
package com.NorviLin.data;

import com.NorviLin.jid.Jid;

/** One chat's rows in one table, as MessageDbGateway deletes them: its statements and their argument. */
final class ChatEntry {
    private final String table;
    final String[] args;

    ChatEntry(String table, Jid jid) {
        this.table = table;
        this.args = new String[]{jid.raw};
    }

    String deleteQuery() {
        // The table name is joined into the SQL text while the jid is bound through args, so the
        // single placeholder always matches the one-element args.
        return "DELETE FROM " + table + " WHERE key_remote_jid=?";
    }

    String countQuery() {
        return "SELECT COUNT(*) FROM " + table + " WHERE key_remote_jid=?";
    }
}
