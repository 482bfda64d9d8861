/*
 * Stores one passcode hash per key in a private preferences file reached through the app-wide
 * context. Several locks can share the file by using different keys. Setting, checking and
 * clearing all go through the same hash routine.
 */
package com.gb.atnfas.CodesOther;

import android.content.Context;
import android.content.SharedPreferences;

import com.NorviLin.core.AppComponent;
import com.lanvedor.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * One passcode lock. Only the SHA-256 of the passcode is stored, in its own preferences file so
 * that a restored or downloaded mod settings file leaves it alone.
 */
public final class AppLock {
    private static final String PREFS = "GBMods_Lock";
    private final String key;

    AppLock(String key) {
        this.key = key;
    }

    private static SharedPreferences prefs() {
        return AppComponent.instance.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public boolean isPasscodeSet() {
        // A passcode counts as set when its key exists; setPasscode(null) removes the key rather
        // than storing an empty value.
        return prefs().contains(key);
    }

    /** A null passcode turns the lock off. */
    public void setPasscode(String passcode) {
        if (passcode == null) prefs().edit().remove(key).apply();
        else prefs().edit().putString(key, hash(passcode)).apply();
        // Only the key and whether the lock was turned on or off are logged, never the passcode.
        Log.i("applock/" + key + (passcode == null ? " off" : " set"));
    }

    public boolean checkPasscode(String passcode) {
        // A null input, or no stored hash, gives false, because equals against null fails.
        return passcode != null && hash(passcode).equals(prefs().getString(key, null));
    }

    private static String hash(String passcode) {
        try {
            StringBuilder hex = new StringBuilder();
            // Two hex digits for each byte of the 32-byte digest give 64 characters.
            for (byte b : MessageDigest.getInstance("SHA-256").digest(passcode.getBytes(StandardCharsets.UTF_8)))
                hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
