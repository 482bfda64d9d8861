/*
 * Exposes the contacts table through ContentResolver. Each query or update fetches the database
 * from ContactStore on that call, and the uri is not parsed, so every query and update covers the
 * whole table and is narrowed only by selection. A successful update notifies observers of the
 * given uri, while insert and delete always throw.
 */
package com.NorviLin.contact;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.NorviLin.data.ContactStore;

/**
 * The contacts table of contacts.db as a content provider, so that writers through a
 * ContentResolver (contact sync) also notify observers of CONTENT_URI. Only reads and updates are
 * offered: rows are added and removed by ContactStore.
 */
public final class ContactProvider extends ContentProvider {
    public static final String AUTHORITY = "com.NorviLin.provider.contact";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/contacts");

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The uri is not used to narrow the query, so selection alone picks the rows.
        return ContactStore.getInstance().contactDb.getReadableDatabase().query("contacts", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = ContactStore.getInstance().contactDb.getWritableDatabase().update("contacts", values, selection, selectionArgs);
        // Observers are told only when a row really changed, and only for the uri the caller
        // passed.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("contacts are added by ContactStore");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("contacts are removed by ContactStore");
    }

    @Override
    public String getType(Uri uri) {
        // A directory MIME type, since every uri here names the whole contacts table.
        return "vnd.android.cursor.dir/vnd." + AUTHORITY + ".contacts";
    }
}
