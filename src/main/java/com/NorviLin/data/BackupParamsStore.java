/*
 * Builds the key that opens a backup file by combining the account's stored recovery token with
 * the salt from the file's header. The store is a lazily created singleton with no state of its
 * own. Each getParams call reads the token afresh, so a token stored later is picked up without a
 * restart.
 */
package com.NorviLin.data;

import com.NorviLin.backup.BackupCrypto;
import com.NorviLin.core.AppComponent;
import com.NorviLin.tokens.TokenStore;
import com.lanvedor.util.Log;

import java.security.GeneralSecurityException;

/** The parameters that open a backup file: its key, from the file's header and the account's recovery token. */
public final class BackupParamsStore {
    private static volatile BackupParamsStore instance;

    public static final class BackupParams {
        public final byte[] key;

        BackupParams(byte[] key) {
            this.key = key;
        }
    }

    public static BackupParamsStore getInstance() {
        // Double-checked creation; because the field is volatile, other threads see a fully
        // constructed instance once they skip the lock.
        if (instance == null) {
            synchronized (BackupParamsStore.class) {
                if (instance == null) {
                    instance = new BackupParamsStore();
                }
            }
        }
        return instance;
    }

    /** The params for a file with header, or null while the account has no recovery token. */
    public BackupParams getParams(BackupCrypto.BackupHeader header) {
        byte[] token = TokenStore.getStoredToken(AppComponent.instance.context);
        if (token == null) {
            return null;
        }
        try {
            return new BackupParams(BackupCrypto.deriveKey(token, header.salt));
        } catch (GeneralSecurityException e) {
            Log.w("backupparams/derive", e);
            return null;
        }
    }
}
