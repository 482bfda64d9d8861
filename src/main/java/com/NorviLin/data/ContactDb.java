/*
 * Owns the contacts.db file and maps contacts rows to and from ChatEntry2. The COLUMNS array fixes
 * both the query projection and the index order that read() relies on. A column added there must
 * therefore be mirrored in read() and save(). Business profiles are stored under a jid's user
 * part, so jids with the same user part share one row. A batch of profile writes runs in one
 * transaction.
 */
package com.NorviLin.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.NorviLin.jid.Jid;
import com.NorviLin.jid.JidResolver;
import com.lanvedor.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * contacts.db: one row per known jid with what the address book, the server and contact sync know
 * of it (contacts), the business profiles sync fetched (biz_profiles, keyed by the jid's user part)
 * and group membership (group_participants). resolver reaches the same tables through
 * ContactProvider.
 */
public final class ContactDb extends SQLiteOpenHelper {
    static final String CONTACTS = "contacts";
    private static final String PROFILES = "biz_profiles";
    /**
     * The order is load-bearing: read() takes COLUMNS[i] from cursor index i, with jid at index 0
     * read only by getAllContacts.
     */
    static final String[] COLUMNS = {"jid", "raw_contact_id", "display_name", "wa_name", "status",
            "status_timestamp", "status_unseen", "is_whatsapp_user", "photo_id", "thumb_id", "verified_name",
            "verified_level", "business_id", "is_business_synced", "is_sidelist_synced"};
    /**
     * The jid key is not in this list; getBizProfile reads indexes 0 to 10 in this order.
     */
    private static final String[] PROFILE_COLUMNS = {"business_id", "tag", "description", "category", "email",
            "address", "latitude", "longitude", "vertical", "websites", "has_catalog"};

    public final ContentResolver resolver;

    ContactDb(Context context) {
        // Version 1 with no cursor factory. SQLiteOpenHelper creates or opens the file on the
        // first getReadableDatabase or getWritableDatabase call.
        super(context, "contacts.db", null, 1);
        this.resolver = context.getContentResolver();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i("contactdb/create");
        // jid is UNIQUE and NOT NULL, which keeps at most one contacts row per jid for save's
        // update-or-insert.
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, jid TEXT NOT NULL UNIQUE, raw_contact_id INTEGER, display_name TEXT, wa_name TEXT, status TEXT, status_timestamp INTEGER, status_unseen INTEGER, is_whatsapp_user INTEGER, photo_id INTEGER, thumb_id INTEGER, verified_name TEXT, verified_level INTEGER, business_id TEXT, is_business_synced INTEGER, is_sidelist_synced INTEGER)");
        // jid is the primary key here, so replace in saveBizProfiles overwrites an existing
        // profile.
        db.execSQL("CREATE TABLE biz_profiles (jid TEXT PRIMARY KEY, business_id TEXT, tag TEXT, description TEXT, category TEXT, email TEXT, address TEXT, latitude REAL, longitude REAL, vertical TEXT, websites TEXT, has_catalog INTEGER)");
        // UNIQUE (gjid, jid) allows one membership row per group and participant.
        db.execSQL("CREATE TABLE group_participants (_id INTEGER PRIMARY KEY AUTOINCREMENT, gjid TEXT NOT NULL, jid TEXT NOT NULL, admin INTEGER, UNIQUE (gjid, jid))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public List<ChatEntry2> getAllContacts() {
        List<ChatEntry2> contacts = new ArrayList<>();
        JidResolver jids = JidResolver.getInstance();
        // Reads every row with no ordering.
        try (Cursor cursor = getReadableDatabase().query(CONTACTS, COLUMNS, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                Jid jid = jids.resolve(cursor.getString(0));
                if (jid == null) {
                    Log.w("contactdb/load/bad-jid " + cursor.getString(0));
                    continue;
                }
                ChatEntry2 entry = new ChatEntry2(jid);
                read(cursor, entry);
                contacts.add(entry);
            }
        }
        return contacts;
    }

    /** Copies a contacts row, in COLUMNS order, into entry. */
    static void read(Cursor cursor, ChatEntry2 entry) {
        // A NULL raw_contact_id becomes a null Long rather than 0.
        entry.contactId = cursor.isNull(1) ? null : cursor.getLong(1);
        entry.displayName = cursor.getString(2);
        entry.pushName = cursor.getString(3);
        entry.statusText = cursor.getString(4);
        entry.statusTimestamp = cursor.getLong(5);
        entry.statusUnseen = cursor.getInt(6) != 0;
        entry.registered = cursor.getInt(7) != 0;
        entry.photoId = cursor.getInt(8);
        entry.thumbnailPhotoId = cursor.getInt(9);
        entry.verifiedName = cursor.getString(10);
        entry.verifiedLevel = cursor.getInt(11);
        // A NULL business_id means no profile. Otherwise the profile holds only the id; its
        // details live in biz_profiles.
        entry.businessProfile = cursor.isNull(12) ? null : new ChatEntry2.BusinessProfile(cursor.getString(12));
        entry.businessSynced = cursor.getInt(13) != 0;
        entry.sidelistSynced = cursor.getInt(14) != 0;
    }

    /** Fills entry from its row; false when the jid has no row. */
    boolean load(ChatEntry2 entry) {
        // Matched on the exact rawJid string.
        try (Cursor cursor = getReadableDatabase().query(CONTACTS, COLUMNS, "jid = ?", new String[]{entry.rawJid}, null, null, null)) {
            if (!cursor.moveToFirst()) {
                return false;
            }
            read(cursor, entry);
            return true;
        }
    }

    /** Writes every stored field of entry, adding its row when there is none. */
    void save(ChatEntry2 entry) {
        // Every column is written, nulls included, so save also clears fields the entry leaves
        // null.
        ContentValues values = new ContentValues(COLUMNS.length);
        values.put("jid", entry.rawJid);
        values.put("raw_contact_id", entry.contactId);
        values.put("display_name", entry.displayName);
        values.put("wa_name", entry.pushName);
        values.put("status", entry.statusText);
        values.put("status_timestamp", entry.statusTimestamp);
        values.put("status_unseen", entry.statusUnseen);
        values.put("is_whatsapp_user", entry.registered);
        values.put("photo_id", entry.photoId);
        values.put("thumb_id", entry.thumbnailPhotoId);
        values.put("verified_name", entry.verifiedName);
        values.put("verified_level", entry.verifiedLevel);
        values.put("business_id", entry.businessProfile == null ? null : entry.businessProfile.id);
        values.put("is_business_synced", entry.businessSynced);
        values.put("is_sidelist_synced", entry.sidelistSynced);
        SQLiteDatabase db = getWritableDatabase();
        // The update runs first; when it changes 0 rows, the same values, jid included, are
        // inserted.
        if (db.update(CONTACTS, values, "jid = ?", new String[]{entry.rawJid}) == 0) {
            db.insert(CONTACTS, null, values);
        }
    }

    /** Sets the given columns of the jid's row; false when it has no row. */
    boolean update(Jid jid, ContentValues values) {
        // Only the given columns change, and a jid with no row is not inserted.
        return getWritableDatabase().update(CONTACTS, values, "jid = ?", new String[]{jid.raw}) > 0;
    }

    /** Saves the profiles by jid; a null profile removes the stored one. */
    public void saveBizProfiles(Map<String, BizProfile> profiles) {
        SQLiteDatabase db = getWritableDatabase();
        // Without setTransactionSuccessful, reached only after the whole loop, endTransaction
        // rolls back every delete and replace.
        db.beginTransaction();
        try {
            for (Map.Entry<String, BizProfile> entry : profiles.entrySet()) {
                // For example, "x@y" becomes "x", and a key without '@' is used whole.
                String user = userOf(entry.getKey());
                BizProfile profile = entry.getValue();
                if (profile == null) {
                    // A null profile deletes the row; a missing row makes this a no-op.
                    db.delete(PROFILES, "jid = ?", new String[]{user});
                    continue;
                }
                ContentValues values = new ContentValues(PROFILE_COLUMNS.length + 1);
                values.put("jid", user);
                values.put("business_id", profile.id);
                values.put("tag", profile.tag);
                values.put("description", profile.description);
                values.put("category", profile.category);
                values.put("email", profile.email);
                values.put("address", profile.address);
                values.put("latitude", profile.latitude);
                values.put("longitude", profile.longitude);
                values.put("vertical", profile.vertical);
                // Websites are joined with newlines, and a null list is stored as NULL.
                values.put("websites", profile.websites == null ? null : TextUtils.join("\n", profile.websites));
                values.put("has_catalog", profile.hasCatalog);
                // replace inserts, or first deletes the row with the same jid primary key.
                db.replace(PROFILES, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // The logged count includes deletions.
        Log.i("contactdb/save-biz-profiles " + profiles.size());
    }

    /** The stored profile of a jid, given whole or as its user part, or null. */
    BizProfile getBizProfile(String jid) {
        // The whole jid is reduced to its user part, as saveBizProfiles does, so either form finds
        // the row.
        try (Cursor cursor = getReadableDatabase().query(PROFILES, PROFILE_COLUMNS, "jid = ?", new String[]{userOf(jid)}, null, null, null)) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            // Index 0 is business_id, passed to the constructor.
            BizProfile profile = new BizProfile(cursor.getString(0));
            profile.tag = cursor.getString(1);
            profile.description = cursor.getString(2);
            profile.category = cursor.getString(3);
            profile.email = cursor.getString(4);
            profile.address = cursor.getString(5);
            // NULL coordinates become null Doubles, not 0.
            profile.latitude = cursor.isNull(6) ? null : cursor.getDouble(6);
            profile.longitude = cursor.isNull(7) ? null : cursor.getDouble(7);
            profile.vertical = cursor.getString(8);
            // "a\nb" reads back as [a, b]. A NULL column gives an empty list, so a stored null
            // list comes back empty. The asList result is fixed-size.
            profile.websites = cursor.isNull(9) ? Collections.<String>emptyList() : Arrays.asList(cursor.getString(9).split("\n"));
            profile.hasCatalog = cursor.getInt(10) != 0;
            return profile;
        }
    }

    private static String userOf(String jid) {
        // Cuts at the first '@'.
        int at = jid.indexOf('@');
        return at < 0 ? jid : jid.substring(0, at);
    }
}
