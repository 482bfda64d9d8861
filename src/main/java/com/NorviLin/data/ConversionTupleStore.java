/*
 * Reads and deletes rows of the conversion_tuples table, which are looked up by remote JID,
 * through one lazily created shared instance whose database helper comes from DatabaseLocks. Every
 * database error is logged and swallowed: a read then returns null, and a delete leaves the row in
 * place.
 */
package com.NorviLin.data;

import android.database.Cursor;

import com.NorviLin.data.db.Database;
import com.NorviLin.messaging.ConversionTuple;
import com.lanvedor.util.Log;

public class ConversionTupleStore {

    /**
     * volatile so that the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile ConversionTupleStore instance;
    public final DatabaseHelper db;

    private ConversionTupleStore(DatabaseLocks databaseLocks) {
        db = databaseLocks.db;
    }

    public static ConversionTupleStore getInstance() {
        if (instance == null) {
            synchronized (ConversionTupleStore.class) {
                if (instance == null) {
                    instance = new ConversionTupleStore(DatabaseLocks.getInstance());
                }
            }
        }
        return instance;
    }

    /**
     * Returns a tuple built from the first matching row. It returns null both when no row matches
     * and when the query throws, so callers can't tell those two cases apart.
     */
    public final ConversionTuple getConversionTuple(String jid) {
        Database database = db.getDatabase();
        try (Cursor query = database.rawQuery("SELECT data, source, last_interaction, first_interaction FROM conversion_tuples WHERE key_remote_jid=?", new String[]{jid})) {
            return query.moveToNext()
                    ? new ConversionTuple(jid, query.getString(0), query.getString(1), query.getLong(2), query.getLong(3))
                    : null;
        } catch (Exception e) {
            Log.e("conversiontuplemsgstore/getConversionTuple error accessing db", e);
            return null;
        }
    }


    /**
     * Static and given a Database, so deleteInvalidTuples can reuse the handle it already holds.
     */
    public static void deleteConversionTuple(Database databaseHelper, String jid) {
        try {
            databaseHelper.delete("conversion_tuples", "key_remote_jid=?", new String[]{jid});
        } catch (Exception e) {
            Log.e("conversiontuplemsgstore/deleteConversionTuple error accessing db", e);
        }
    }

    public final void deleteInvalidTuples() {
        Database database = this.db.getDatabase();
        try (Cursor query = database.rawQuery("SELECT key_remote_jid, data, source, last_interaction, first_interaction FROM conversion_tuples", new String[0])) {
            while (query.moveToNext()) {
                ConversionTuple tuple = new ConversionTuple(query.getString(0), query.getString(1), query.getString(2), query.getLong(3), query.getLong(4));
                if (tuple.isInvalid()) {
                    // A failed delete is logged inside deleteConversionTuple and does not stop the
                    // scan.
                    deleteConversionTuple(database, tuple.jid);
                }
            }
        } catch (Exception e) {
            // An exception from the query or from reading a row ends the scan, and rows not yet
            // reached stay in the table.
            Log.e("conversiontuplemsgstore/getConversionTuple error accessing db", e);
        }
    }
}
