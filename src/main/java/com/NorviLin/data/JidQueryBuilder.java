/*
 * Builds a SELECT of distinct chat jids with the given number of key id placeholders.
 */
package com.NorviLin.data;

/**
 * SQL that finds the chats of messages by their key ids.
 */
final class JidQueryBuilder {
    private JidQueryBuilder() {
    }

    /** Binds count key ids. */
    static String build(int count) {
        StringBuilder sql = new StringBuilder("SELECT DISTINCT key_remote_jid FROM messages WHERE key_id IN (");
        for (int i = 0; i < count; i++) {
            // For count 3 the statement ends in "IN (?,?,?)"; for count 0 the list between the
            // parentheses is empty.
            sql.append(i == 0 ? "?" : ",?");
        }
        return sql.append(')').toString();
    }
}
