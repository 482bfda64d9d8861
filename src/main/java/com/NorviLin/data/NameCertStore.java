/*
 * Caches verified-name certificates per user in a ConcurrentHashMap backed by SharedPreferences.
 * load copies a stored entry into memory once, and getEntry reads memory only, so callers must
 * call load first. saveCertificate parses the serial out of the certificate bytes before it writes
 * both the map and the preferences, and remove clears both.
 */
package com.NorviLin.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.NorviLin.core.AppComponent;
import com.google.protobuf.CodedInputStream;
import com.lanvedor.util.Log;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Verified-name certificates of businesses by user, kept in the "vname_certs" preferences as
 * "serial,level,certificate". A certificate is a protobuf whose field 1 holds the details, whose
 * field 1 is the serial; load reads a user's entry into memory.
 */
public final class NameCertStore {
    private static volatile NameCertStore instance;
    private final SharedPreferences preferences;
    private final Map<String, VerifiedNameEntry> entries = new ConcurrentHashMap<>();

    private NameCertStore(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static NameCertStore getInstance() {
        if (instance == null) {
            synchronized (NameCertStore.class) {
                if (instance == null) {
                    instance = new NameCertStore(AppComponent.instance.context.getSharedPreferences("vname_certs", Context.MODE_PRIVATE));
                }
            }
        }
        return instance;
    }

    public void load(String user) {
        String stored = preferences.getString(user, null);
        // An entry already in memory wins over the stored string, so a user is parsed at most
        // once.
        if (stored == null || entries.containsKey(user)) {
            return;
        }
        // The limit of 3 keeps the Base64 part whole; a stored "7,2,..." gives serial 7 and level
        // 2, and a malformed string throws from parseLong, parseInt or the array index.
        String[] parts = stored.split(",", 3);
        entries.put(user, new VerifiedNameEntry(Long.parseLong(parts[0]), Integer.parseInt(parts[1]), Base64.decode(parts[2], Base64.NO_WRAP)));
    }

    public VerifiedNameEntry getEntry(String user) {
        return entries.get(user);
    }

    public void remove(String user) {
        entries.remove(user);
        // apply writes the preferences in the background, while the memory entry is already gone.
        preferences.edit().remove(user).apply();
    }

    /** Stores the certificate at level; false when it does not parse, so nothing is stored. */
    public boolean saveCertificate(String user, byte[] certificate, int verifiedLevel) {
        long serial;
        try {
            serial = readSerial(certificate);
        } catch (IOException e) {
            Log.w("vnamecerts/save/invalid " + user, e);
            return false;
        }
        save(user, new VerifiedNameEntry(serial, verifiedLevel, certificate));
        return true;
    }

    public void setVerifiedLevel(String user, int verifiedLevel) {
        // load comes first so a user saved in an earlier run is updated too; a user with no entry
        // anywhere is left without one.
        load(user);
        VerifiedNameEntry entry = entries.get(user);
        if (entry != null) {
            // The entry object is changed in place, so a caller that holds it from getEntry sees
            // the new level.
            entry.verifiedLevel = verifiedLevel;
            save(user, entry);
        }
    }

    private void save(String user, VerifiedNameEntry entry) {
        entries.put(user, entry);
        // NO_WRAP keeps line breaks out of the Base64, so load's split on commas reads the value
        // back.
        preferences.edit().putString(user, entry.serial + "," + entry.verifiedLevel + "," + Base64.encodeToString(entry.certificate, Base64.NO_WRAP)).apply();
    }

    private static long readSerial(byte[] certificate) throws IOException {
        CodedInputStream input = CodedInputStream.newInstance(certificate);
        for (int tag = input.readTag(); tag != 0; tag = input.readTag()) {
            // Tag 10 is field 1 with wire type 2, length-delimited: (1 << 3) | 2.
            if (tag == 10) {
                CodedInputStream details = input.readBytes().newCodedInput();
                for (int field = details.readTag(); field != 0; field = details.readTag()) {
                    // Tag 8 is field 1 as a varint, (1 << 3) | 0, which is read as the serial.
                    if (field == 8) {
                        return details.readUInt64();
                    }
                    // Other detail fields are skipped; readTag returns 0 at the end of the
                    // details, which ends the inner loop.
                    details.skipField(field);
                }
            } else {
                input.skipField(tag);
            }
        }
        // A certificate without a serial in field 1 of field 1 counts as unparsable, which
        // saveCertificate turns into false.
        throw new IOException("no serial in certificate");
    }
}
