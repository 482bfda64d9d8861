/*
 * Creates and versions the SQLite database that stores status ads and their actors. The schema is
 * at version 3. Both recognized upgrades and every downgrade drop both tables and rebuild them, so
 * stored ads are discarded rather than migrated.
 */
package com.NorviLin.ads;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanvedor.util.Log;

public final class StatusAdOpenHelper extends SQLiteOpenHelper {

    public StatusAdOpenHelper(Context ctxt) {
        // Version 3 must match the check in onUpgrade; raising it without a new case there makes
        // opening throw.
        super(ctxt, "stad.db", null, 3);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        Log.i("StatusAdOpenHelper/Initializing DB for stads");
        // fbid is UNIQUE, so each actor appears once.
        db.execSQL("CREATE TABLE actors (_id INTEGER PRIMARY KEY AUTOINCREMENT, fbid TEXT UNIQUE, name TEXT, jid TEXT, photo_url TEXT, photo_mimetype TEXT, fb_deeplink TEXT, fb_url TEXT, ig_deeplink TEXT, ig_url TEXT)");
        // tracking_token is UNIQUE, so there is one row per ad token; the ads table also has a
        // seen flag and an fbid column with the same name as the actor key.
        db.execSQL("CREATE TABLE ads (_id INTEGER PRIMARY KEY AUTOINCREMENT, tracking_token TEXT UNIQUE, type INTEGER, expiration_server_time_millis INTEGER, seen BOOLEAN, creative_media_type INTEGER, creative_media_id TEXT, creative_media_mimetype TEXT, creative_media_url TEXT, creative_media_size INTEGER, creative_caption TEXT, action_type INTEGER, action_cta TEXT, action_link_url TEXT, action_link_domain TEXT, action_link_image_url TEXT, action_link_image_mimetype TEXT, action_link_title TEXT, action_link_snippet TEXT, action_prefill TEXT, fbid TEXT)");
    }

    @Override
    public final void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

    @Override
    public final void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i("StatusAdOpenHelper/onDowngrade "+oldVersion+" to "+newVersion);
        // A downgrade cannot interpret a newer schema, so it wipes both tables and rebuilds the
        // current one through onCreate.
        db.execSQL("DROP TABLE IF EXISTS ads");
        db.execSQL("DROP TABLE IF EXISTS actors");
        onCreate(db);
        Log.i("StatusAdOpenHelper/onDowngrade done");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i("StatusAdOpenHelper/onUpgrade "+oldVersion+" to "+newVersion);
        // Only upgrades to 3 are handled; any other target throws, which aborts opening the
        // database.
        if(newVersion != 3) {
            throw new SQLiteException("Unknown upgrade version for stad.db: "+oldVersion+" to "+newVersion+". Current version is 3");
        }
        // Versions 1 and 2 get the same treatment, with both tables dropped and rebuilt; any other
        // old version throws.
        switch (oldVersion) {
            case 1:
                db.execSQL("DROP TABLE IF EXISTS ads");
                db.execSQL("DROP TABLE IF EXISTS actors");
                onCreate(db);
                break;
            case 2:
                db.execSQL("DROP TABLE IF EXISTS ads");
                db.execSQL("DROP TABLE IF EXISTS actors");
                onCreate(db);
                break;
            default:
                throw new SQLiteException("Unknown old version for stad.db upgrade: "+oldVersion+" to "+newVersion+". Current version is 3");
        }
        Log.i("StatusAdOpenHelper/onUpgrade done");
    }
}
