/*
 * Keeps Signal protocol state in one SQLite database: the own identity and registration id, other
 * users' identity keys, sessions, one-time pre-keys, signed pre-keys and sender keys. Each lives
 * in its own table as the library's serialized bytes. The outer class answers the library's
 * session, pre-key and identity calls. The inner SignedPreKeys and SenderKeys share its helper and
 * blob reader. One-time pre-keys are handed out by takePreKey and refilled by generatePreKeys or
 * resetKeys, numbered on from the highest id. Those three methods and the own-identity methods
 * lock on the store so their reads and writes do not interleave.
 */
package com.NorviLin.crypto;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.NorviLin.core.AppComponent;
import com.NorviLin.core.Clock;
import com.NorviLin.jid.Jid;
import com.NorviLin.jid.JidUtils;
import com.NorviLin.protocol.PreKey;
import com.lanvedor.util.Log;

import org.whispersystems.a.c.b.d;
import org.whispersystems.a.c.b.f;
import org.whispersystems.a.e_2;
import org.whispersystems.libsignal.IdentityKey;
import org.whispersystems.libsignal.IdentityKeyPair;
import org.whispersystems.libsignal.InvalidKeyException;
import org.whispersystems.libsignal.InvalidKeyIdException;
import org.whispersystems.libsignal.SignalProtocolAddress;
import org.whispersystems.libsignal.ecc.Curve;
import org.whispersystems.libsignal.groups.SenderKeyName;
import org.whispersystems.libsignal.groups.state.SenderKeyRecord;
import org.whispersystems.libsignal.groups.state.SenderKeyStore;
import org.whispersystems.libsignal.state.IdentityKeyStore;
import org.whispersystems.libsignal.state.PreKeyRecord;
import org.whispersystems.libsignal.state.PreKeyStore;
import org.whispersystems.libsignal.state.SessionRecord;
import org.whispersystems.libsignal.state.SessionStore;
import org.whispersystems.libsignal.state.SignedPreKeyRecord;
import org.whispersystems.libsignal.state.SignedPreKeyStore;
import org.whispersystems.libsignal.util.KeyHelper;
import org.whispersystems.libsignal.util.Medium;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The Signal protocol store, kept in axolotl.db. It is the session, pre-key and identity store
 * itself; signed pre-keys and sender keys are its signedPreKeyStore and senderKeyStore. The own
 * identity and registration id are made on first use.
 */
public final class AxolotlStore implements SessionStore, PreKeyStore, IdentityKeyStore {
    /** Every address has this one device. */
    private static final int DEVICE_ID = 0;
    /**
     * How many pre-keys KeyHelper is asked for in each batch. Each key is stored under the id the
     * library gives it.
     */
    private static final int PRE_KEY_BATCH = 100;
    /** The identities row of the own identity. */
    private static final String LOCAL = "-1";

    /**
     * Volatile so that the unlocked null check in getInstance sees a fully built store.
     */
    private static volatile AxolotlStore instance;

    public final SignedPreKeys signedPreKeyStore = new SignedPreKeys();
    /**
     * This is the same object as signedPreKeyStore, not a second store.
     */
    public final SignedPreKeys signedPreKeyGenerator = signedPreKeyStore;
    public final SenderKeys senderKeyStore = new SenderKeys();
    /** The store itself, under the names its holders use: keyManager.sessionStore, keyStoreHelper.keyStore. */
    public final AxolotlStore sessionStore = this;
    public final AxolotlStore keyStore = this;

    /**
     * The database opens lazily: the first db() call creates the file and, if it is new, the
     * tables.
     */
    private final SQLiteOpenHelper helper;

    public static AxolotlStore getInstance() {
        if (instance == null) {
            synchronized (AxolotlStore.class) {
                if (instance == null) {
                    instance = new AxolotlStore(AppComponent.instance.context, "axolotl.db");
                }
            }
        }
        return instance;
    }

    AxolotlStore(Context context, String name) {
        // The schema version is 1, and tables are made only in onCreate, when the database file is
        // new.
        helper = new SQLiteOpenHelper(context, name, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // The own identity is the row LOCAL and holds a private key and a registration id.
                // Other users' rows hold only a public key.
                db.execSQL("CREATE TABLE identities (recipient_id TEXT PRIMARY KEY, registration_id INTEGER, public_key BLOB NOT NULL, private_key BLOB)");
                // sent_to_server is 0 while a key has not been given away; takePreKey sets it to
                // 1.
                db.execSQL("CREATE TABLE prekeys (prekey_id INTEGER PRIMARY KEY, sent_to_server INTEGER NOT NULL DEFAULT 0, record BLOB NOT NULL)");
                db.execSQL("CREATE TABLE signed_prekeys (prekey_id INTEGER PRIMARY KEY, timestamp INTEGER NOT NULL, record BLOB NOT NULL)");
                // There is one session per recipient and device pair. storeSession overwrites the
                // row for the same pair and stamps the time that findStale compares.
                db.execSQL("CREATE TABLE sessions (recipient_id TEXT NOT NULL, device_id INTEGER NOT NULL, timestamp INTEGER NOT NULL, record BLOB NOT NULL, PRIMARY KEY (recipient_id, device_id))");
                db.execSQL("CREATE TABLE sender_keys (name TEXT PRIMARY KEY, record BLOB NOT NULL)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /** The address of a user, given as the user part or as a full jid. */
    public static SignalProtocolAddress createAddress(String user) {
        // Everything before the first @ is the name, e.g. "abc@host" gives "abc", and a string
        // without @ is used whole.
        String name = user == null ? null : user.split("@", 2)[0];
        // Null, an empty string, and a string that starts with @ are rejected.
        if (TextUtils.isEmpty(name)) {
            throw new IllegalArgumentException("no user for an axolotl address: " + user);
        }
        return new SignalProtocolAddress(name, DEVICE_ID);
    }

    /** Hands out the lowest pre-key not yet given away (for a retry receipt) and marks it sent; null when none is left. */
    public static PreKey takePreKey(AxolotlStore store) {
        // The lock is the same monitor that the synchronized methods use. So no two takePreKey
        // calls, and no generatePreKeys or resetKeys, can run between the select and the update,
        // and one key is not handed out twice.
        synchronized (store) {
            // The lowest unsent id comes first. For example, with ids 1 to 3 already sent, the
            // next call gets 4.
            byte[] record = store.blob("SELECT record FROM prekeys WHERE sent_to_server = 0 ORDER BY prekey_id LIMIT 1");
            if (record == null) {
                return null;
            }
            PreKeyRecord preKey = preKeyRecord(record);
            ContentValues values = new ContentValues();
            values.put("sent_to_server", 1);
            // Only the flag changes. The record stays, so loadPreKey still finds the key when a
            // message uses it.
            store.db().update("prekeys", values, "prekey_id = ?", new String[]{String.valueOf(preKey.getId())});
            // One-time pre-keys carry no signature, unlike the signed pre-key built in
            // SignedPreKeys.toPreKey.
            return new PreKey(preKey.getId(), preKey.getKeyPair().getPublicKey().serialize(), null);
        }
    }

    public synchronized boolean hasPreKeys() {
        // Only keys not yet given away count, so a table that holds only sent keys reports none.
        return blob("SELECT record FROM prekeys WHERE sent_to_server = 0 LIMIT 1") != null;
    }

    /** Adds a batch of fresh pre-keys, numbered on from the highest id. */
    public synchronized void generatePreKeys() {
        // Numbering goes on past the highest id, sent or not. On an empty table MAX is NULL and
        // reads as 0, so the start is 1.
        generatePreKeys((int) maxId("prekeys") + 1);
    }

    private void generatePreKeys(int start) {
        SQLiteDatabase db = db();
        // One transaction, so a failure part way through leaves none of the batch stored.
        db.beginTransaction();
        try {
            for (PreKeyRecord record : KeyHelper.generatePreKeys(start, PRE_KEY_BATCH)) {
                storePreKey(record.getId(), record);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        Log.i("axolotl/prekeys/generated start=" + start + " count=" + PRE_KEY_BATCH);
    }

    /**
     * Drops every pre-key, given away or not, and makes a new batch for the next upload; its ids
     * go on from the dropped ones, so a key the server still hands out is never mistaken for a new one.
     */
    public synchronized void resetKeys() {
        // The start is read before the delete, because afterwards MAX would be NULL and numbering
        // would start again at 1.
        int start = (int) maxId("prekeys") + 1;
        // Sent and unsent keys go alike, so loadPreKey then throws InvalidKeyIdException for any
        // old id.
        db().delete("prekeys", null, null);
        Log.i("axolotl/prekeys/reset");
        generatePreKeys(start);
    }

    /** The own public identity key, coded. */
    public byte[] getIdentityKey() {
        // getIdentityKeyPair makes and stores the own identity first if none exists.
        return getIdentityKeyPair().getPublicKey().serialize();
    }

    /**
     * The raw jids of users (other than me) whose session was last written before the older of
     * the two cutoffs.
     */
    public List<String> findStale(Jid me, long cutoff, long extendedCutoff) {
        ArrayList<String> jids = new ArrayList<>();
        // Math.min picks the older cutoff, e.g. cutoffs 1000 and 400 compare against 400. Rows for
        // me are skipped, and DISTINCT lists each user once, however many device rows they have.
        try (Cursor cursor = db().rawQuery("SELECT DISTINCT recipient_id FROM sessions WHERE timestamp < ? AND recipient_id != ?",
                new String[]{String.valueOf(Math.min(cutoff, extendedCutoff)), me.user})) {
            while (cursor.moveToNext()) {
                // Stored names are bare user parts, so the user server is appended again.
                jids.add(cursor.getString(0) + "@" + JidUtils.USER_SERVER);
            }
        }
        return jids;
    }

    // IdentityKeyStore

    @Override
    public synchronized IdentityKeyPair getIdentityKeyPair() {
        // The LOCAL row holds the own pair. When it is missing, the code below makes one, so the
        // first call writes and later calls read.
        try (Cursor cursor = db().rawQuery("SELECT public_key, private_key FROM identities WHERE recipient_id = ?", new String[]{LOCAL})) {
            if (cursor.moveToFirst()) {
                // The 0 is the offset in the blob where the public key starts.
                return new IdentityKeyPair(new IdentityKey(cursor.getBlob(0), 0), Curve.decodePrivatePoint(cursor.getBlob(1)));
            }
        } catch (InvalidKeyException e) {
            // A stored key that no longer parses throws instead of being replaced by a new pair.
            throw new IllegalStateException("stored identity key is not valid", e);
        }
        IdentityKeyPair pair = KeyHelper.generateIdentityKeyPair();
        ContentValues values = new ContentValues();
        values.put("recipient_id", LOCAL);
        // The registration id is made together with the pair and kept in the same row, where
        // getLocalRegistrationId reads it.
        values.put("registration_id", KeyHelper.generateRegistrationId(false));
        values.put("public_key", pair.getPublicKey().serialize());
        values.put("private_key", pair.getPrivateKey().serialize());
        // insertOrThrow fails rather than overwrite an existing row. The method's lock keeps two
        // first calls from both reaching this insert.
        db().insertOrThrow("identities", null, values);
        Log.i("axolotl/identity/generated");
        // A new IdentityKeyPair is built from the generated pair's public and private keys, which
        // are the same keys stored in the row.
        return new IdentityKeyPair(pair.getPublicKey(), pair.getPrivateKey());
    }

    @Override
    public synchronized int getLocalRegistrationId() {
        // Called for its side effect: it makes the identity row first if none exists, so the row
        // read below is there.
        getIdentityKeyPair();
        try (Cursor cursor = db().rawQuery("SELECT registration_id FROM identities WHERE recipient_id = ?", new String[]{LOCAL})) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    /** Returns true when a different key was stored for the address before. */
    @Override
    public boolean saveIdentity(SignalProtocolAddress address, IdentityKey identityKey) {
        // The old key is read first because the replace below overwrites it.
        IdentityKey stored = getIdentity(address);
        ContentValues values = new ContentValues();
        values.put("recipient_id", address.getName());
        values.put("public_key", identityKey.serialize());
        // replace writes a whole new row with only the name and the public key. For another user's
        // address, the row therefore holds no private key or registration id.
        db().replace("identities", null, values);
        // A first save returns false, and so does a save of the same key. Only a changed key
        // returns true.
        return stored != null && !stored.equals(identityKey);
    }

    /** Trust on first use: a key is trusted when none or the same one is stored. */
    @Override
    public boolean isTrustedIdentity(SignalProtocolAddress address, IdentityKey identityKey, Direction direction) {
        IdentityKey stored = getIdentity(address);
        // The direction is not used, so sending and receiving are judged alike.
        return stored == null || stored.equals(identityKey);
    }

    @Override
    public IdentityKey getIdentity(SignalProtocolAddress address) {
        byte[] key = blob("SELECT public_key FROM identities WHERE recipient_id = ?", address.getName());
        try {
            return key == null ? null : new IdentityKey(key, 0);
        } catch (InvalidKeyException e) {
            throw new IllegalStateException("stored identity key is not valid", e);
        }
    }

    // SessionStore

    @Override
    public SessionRecord loadSession(SignalProtocolAddress address) {
        byte[] record = blob("SELECT record FROM sessions WHERE recipient_id = ? AND device_id = ?", address.getName(), String.valueOf(address.getDeviceId()));
        try {
            // With no row, an empty SessionRecord is returned instead of null.
            return record == null ? new SessionRecord() : new SessionRecord(record);
        } catch (IOException e) {
            throw new IllegalStateException("stored session is not valid", e);
        }
    }

    @Override
    public List<Integer> getSubDeviceSessions(String name) {
        ArrayList<Integer> devices = new ArrayList<>();
        // Lists the recipient's device ids other than DEVICE_ID.
        try (Cursor cursor = db().rawQuery("SELECT device_id FROM sessions WHERE recipient_id = ? AND device_id != ?", new String[]{name, String.valueOf(DEVICE_ID)})) {
            while (cursor.moveToNext()) {
                devices.add(cursor.getInt(0));
            }
        }
        return devices;
    }

    @Override
    public void storeSession(SignalProtocolAddress address, SessionRecord record) {
        ContentValues values = new ContentValues();
        values.put("recipient_id", address.getName());
        values.put("device_id", address.getDeviceId());
        // The time of the last write, which findStale compares with its cutoffs.
        values.put("timestamp", Clock.getInstance().now());
        values.put("record", record.serialize());
        db().replace("sessions", null, values);
    }

    @Override
    public boolean containsSession(SignalProtocolAddress address) {
        return blob("SELECT record FROM sessions WHERE recipient_id = ? AND device_id = ?", address.getName(), String.valueOf(address.getDeviceId())) != null;
    }

    @Override
    public void deleteSession(SignalProtocolAddress address) {
        db().delete("sessions", "recipient_id = ? AND device_id = ?", new String[]{address.getName(), String.valueOf(address.getDeviceId())});
    }

    @Override
    public void deleteAllSessions(String name) {
        db().delete("sessions", "recipient_id = ?", new String[]{name});
    }

    // PreKeyStore

    @Override
    public PreKeyRecord loadPreKey(int preKeyId) throws InvalidKeyIdException {
        // A key is found whether or not it was given away. A missing id throws
        // InvalidKeyIdException.
        byte[] record = blob("SELECT record FROM prekeys WHERE prekey_id = ?", String.valueOf(preKeyId));
        if (record == null) {
            throw new InvalidKeyIdException("no prekey " + preKeyId);
        }
        return preKeyRecord(record);
    }

    @Override
    public void storePreKey(int preKeyId, PreKeyRecord record) {
        ContentValues values = new ContentValues();
        values.put("prekey_id", preKeyId);
        values.put("record", record.serialize());
        // replace deletes and reinserts the row, so sent_to_server falls back to its default 0,
        // and storing a key again makes it count as not given away.
        db().replace("prekeys", null, values);
    }

    @Override
    public boolean containsPreKey(int preKeyId) {
        return blob("SELECT record FROM prekeys WHERE prekey_id = ?", String.valueOf(preKeyId)) != null;
    }

    @Override
    public void removePreKey(int preKeyId) {
        db().delete("prekeys", "prekey_id = ?", new String[]{String.valueOf(preKeyId)});
    }

    private static PreKeyRecord preKeyRecord(byte[] record) {
        try {
            return new PreKeyRecord(record);
        } catch (IOException e) {
            throw new IllegalStateException("stored prekey is not valid", e);
        }
    }

    private SQLiteDatabase db() {
        return helper.getWritableDatabase();
    }

    /** The first column of the first row, or null. */
    private byte[] blob(String sql, String... args) {
        try (Cursor cursor = db().rawQuery(sql, args)) {
            // Only the first row is read, so queries that could match more rows order and limit
            // themselves.
            return cursor.moveToFirst() ? cursor.getBlob(0) : null;
        }
    }

    private long maxId(String table) {
        // The table name goes into the SQL text because it cannot be a bound argument. MAX over an
        // empty table is NULL, which the cursor reads as 0.
        try (Cursor cursor = db().rawQuery("SELECT MAX(prekey_id) FROM " + table, null)) {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        }
    }

    /** Signed pre-keys; the newest one is the current one. */
    public final class SignedPreKeys implements SignedPreKeyStore {
        private SignedPreKeys() {
        }

        /** The current signed pre-key, made first when there is none. */
        public PreKey getSignedPreKey() {
            // The newest record by its own timestamp is current, and the higher id breaks ties.
            byte[] record = blob("SELECT record FROM signed_prekeys ORDER BY timestamp DESC, prekey_id DESC LIMIT 1");
            if (record == null) {
                try {
                    // When none is stored, one is made and stored here. It is signed with the own
                    // identity, which getIdentityKeyPair also makes on first use.
                    return generate(getIdentityKeyPair());
                } catch (e_2 e) {
                    throw new IllegalStateException(e);
                }
            }
            return toPreKey(signedPreKeyRecord(record));
        }

        /** Makes, signs and stores the next signed pre-key, which becomes the current one. */
        public synchronized PreKey generate(IdentityKeyPair identityKeyPair) throws e_2 {
            SignedPreKeyRecord record;
            try {
                // The id is the highest plus one, wrapped so it stays from 1 to Medium.MAX_VALUE -
                // 1. With none stored, MAX reads as 0 and the id is 1; with MAX_VALUE - 1 stored,
                // the id wraps back to 1.
                record = KeyHelper.generateSignedPreKey(identityKeyPair, (int) (maxId("signed_prekeys") % (Medium.MAX_VALUE - 1)) + 1);
            } catch (InvalidKeyException e) {
                // An InvalidKeyException from signing is passed on wrapped in e_2.
                throw new e_2(e);
            }
            // It is stored before the return. Its timestamp is the newest, so a following
            // getSignedPreKey picks it as current.
            storeSignedPreKey(record.getId(), record);
            Log.i("axolotl/signedprekey/generated id=" + record.getId());
            return toPreKey(record);
        }

        private PreKey toPreKey(SignedPreKeyRecord record) {
            // Unlike a one-time pre-key, the signature is carried along.
            return new PreKey(record.getId(), record.getKeyPair().getPublicKey().serialize(), record.getSignature());
        }

        @Override
        public SignedPreKeyRecord loadSignedPreKey(int signedPreKeyId) throws InvalidKeyIdException {
            byte[] record = blob("SELECT record FROM signed_prekeys WHERE prekey_id = ?", String.valueOf(signedPreKeyId));
            if (record == null) {
                throw new InvalidKeyIdException("no signed prekey " + signedPreKeyId);
            }
            return signedPreKeyRecord(record);
        }

        @Override
        public List<SignedPreKeyRecord> loadSignedPreKeys() {
            ArrayList<SignedPreKeyRecord> records = new ArrayList<>();
            try (Cursor cursor = db().rawQuery("SELECT record FROM signed_prekeys", null)) {
                while (cursor.moveToNext()) {
                    records.add(signedPreKeyRecord(cursor.getBlob(0)));
                }
            }
            return records;
        }

        @Override
        public void storeSignedPreKey(int signedPreKeyId, SignedPreKeyRecord record) {
            ContentValues values = new ContentValues();
            values.put("prekey_id", signedPreKeyId);
            // The record's own creation time, not the time of storing, decides which key
            // getSignedPreKey treats as current.
            values.put("timestamp", record.getTimestamp());
            values.put("record", record.serialize());
            db().replace("signed_prekeys", null, values);
        }

        @Override
        public boolean containsSignedPreKey(int signedPreKeyId) {
            return blob("SELECT record FROM signed_prekeys WHERE prekey_id = ?", String.valueOf(signedPreKeyId)) != null;
        }

        @Override
        public void removeSignedPreKey(int signedPreKeyId) {
            db().delete("signed_prekeys", "prekey_id = ?", new String[]{String.valueOf(signedPreKeyId)});
        }

        private SignedPreKeyRecord signedPreKeyRecord(byte[] record) {
            try {
                return new SignedPreKeyRecord(record);
            } catch (IOException e) {
                throw new IllegalStateException("stored signed prekey is not valid", e);
            }
        }
    }

    /** Sender keys of group senders, by sender-key name. */
    /** The sender keys, under the shrunk names the group cipher's receiving code uses and as the library's own store. */
    public final class SenderKeys implements f, SenderKeyStore {
        private SenderKeys() {
        }

        @Override
        public SenderKeyRecord loadSenderKey(SenderKeyName name) {
            // Rows are keyed by the serialized name. With no row, an empty SenderKeyRecord is
            // returned.
            byte[] record = blob("SELECT record FROM sender_keys WHERE name = ?", name.serialize());
            try {
                return record == null ? new SenderKeyRecord() : new SenderKeyRecord(record);
            } catch (IOException e) {
                throw new IllegalStateException("stored sender key is not valid", e);
            }
        }

        @Override
        public void storeSenderKey(SenderKeyName name, SenderKeyRecord record) {
            store(name, record.serialize());
        }

        @Override
        public d a(SenderKeyName name) {
            // This reads the same table and key as loadSenderKey. With no row, a new d is
            // returned.
            byte[] record = blob("SELECT record FROM sender_keys WHERE name = ?", name.serialize());
            try {
                return record == null ? new d() : new d(record);
            } catch (IOException e) {
                throw new IllegalStateException("stored sender key is not valid", e);
            }
        }

        @Override
        public void a(SenderKeyName name, d record) {
            // This writes the same row as storeSenderKey for that name, so whichever write comes
            // later wins.
            store(name, record.serialize());
        }

        private void store(SenderKeyName name, byte[] record) {
            ContentValues values = new ContentValues();
            values.put("name", name.serialize());
            values.put("record", record);
            // replace inserts or overwrites by name, so each sender-key name has one row.
            db().replace("sender_keys", null, values);
        }
    }
}
