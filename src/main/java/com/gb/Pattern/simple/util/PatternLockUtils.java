/*
 * Turns a pattern into a hex SHA-1 string, which it stores in or compares against the default
 * shared preferences, so the setup and unlock screens only pass dot lists. Writing and checking
 * use the same sha1 routine, so a pattern matches only when it is drawn the same way.
 */
package com.gb.Pattern.simple.util;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;

import com.gb.Pattern.lib.PatternView;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * The hidden chats' pattern: only its SHA-1 (one byte per dot, row * 3 + column) is stored, under
 * {@link PreferenceContract#KEY_PATTERN_SHA1}.
 */
public final class PatternLockUtils {
    private PatternLockUtils() {
    }

    public static void setPattern(List<PatternView.Cell> pattern, Context context) {
        // apply writes in the background, and the new value can be read back at once from memory.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(PreferenceContract.KEY_PATTERN_SHA1, sha1(pattern)).apply();
    }

    public static boolean hasPattern(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(PreferenceContract.KEY_PATTERN_SHA1, PreferenceContract.DEFAULT_PATTERN_SHA1) != null;
    }

    /** False while no pattern is set. */
    public static boolean isPatternCorrect(List<PatternView.Cell> pattern, Context context) {
        return sha1(pattern).equals(PreferenceManager.getDefaultSharedPreferences(context)
                .getString(PreferenceContract.KEY_PATTERN_SHA1, PreferenceContract.DEFAULT_PATTERN_SHA1));
    }

    /** Leaving a pattern screen without confirming: it closes. */
    public static void OnBack(Activity activity) {
        activity.finish();
    }

    private static String sha1(List<PatternView.Cell> pattern) {
        byte[] bytes = new byte[pattern.size()];
        // Each dot becomes one byte from 0 to 8, in drawing order: (0,0),(1,1),(2,2) gives 0,4,8,
        // and the reverse order gives a different hash.
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) (pattern.get(i).row * 3 + pattern.get(i).column);
        try {
            StringBuilder hex = new StringBuilder();
            // Two lowercase hex digits per byte give a 40-character string.
            for (byte b : MessageDigest.getInstance("SHA-1").digest(bytes)) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // The exception is wrapped as unchecked so callers need no try block.
            throw new IllegalStateException(e);
        }
    }
}
