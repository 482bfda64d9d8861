/*
 * Hashes upload tokens with SHA-256 over a per-install salt. The salt is 32 random bytes, created
 * once and saved in the AbTestConfig preferences under "upload_token_random_bytes", then read back
 * on later runs. Because the same salt is reused, a given token hashes to the same string each
 * time.
 */
package com.lanvedor.media;

import android.text.TextUtils;
import android.util.Base64;

import com.NorviLin.core.AbTestConfig;
import com.lanvedor.util.StringCodec;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import org.spongycastle.util.Arrays;

public final class UploadTokenHasher {

    private static UploadTokenHasher instance;
    private final byte[] salt;

    private UploadTokenHasher(AbTestConfig config) {
        byte[] saltBytes = null;
        // Flag 3 is Base64 NO_PADDING plus NO_WRAP; encoding and decoding use the same flags so
        // the saved salt reads back byte for byte.
        String saltBase64 = config.prefs.getString("upload_token_random_bytes", null);
        if (!TextUtils.isEmpty(saltBase64)) {
            saltBytes = Base64.decode(saltBase64, 3);
        }
        // Reached when the preference is absent or empty; the new salt is saved with apply, which
        // writes in the background.
        if (saltBytes == null) {
            saltBytes = new byte[32];
            new SecureRandom().nextBytes(saltBytes);
            String encoded = Base64.encodeToString(saltBytes, 3);
            config.editor().putString("upload_token_random_bytes", encoded).apply();
        }
        this.salt = saltBytes;
    }

    public static UploadTokenHasher getInstance() {
        if (instance == null) {
            instance = new UploadTokenHasher(AbTestConfig.getInstance());
        }
        return instance;
    }

    /**
     * The token must be NO_WRAP Base64 text; its decoded bytes are appended after the salt, the
     * 32-byte digest is encoded as NO_WRAP Base64 and then passed through StringCodec.normalize.
     */
    public final String hashToken(String token) {
        byte[] tokenBytes = Base64.decode(token, 2);
        byte[] combined = Arrays.concatenate(this.salt, tokenBytes);
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            return StringCodec.normalize(Base64.encodeToString(digest.digest(combined), 2));
        } catch (NoSuchAlgorithmException e) {
            // SHA-256 is an algorithm every Java platform must provide, so this branch is treated
            // as impossible.
            throw new AssertionError(e);
        }
    }
}
