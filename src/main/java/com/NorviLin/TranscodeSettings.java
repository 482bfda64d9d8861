/*
 * Picks the transcoding mode from the platform API level alone. The class is static-only and keeps
 * no state.
 */
package com.NorviLin;

import android.os.Build;

/** How outgoing videos can be transcoded on this device. */
public final class TranscodeSettings {
    private TranscodeSettings() {
    }

    /** 1: re-encode on the device with MediaCodec (needs surface input, API 18); 0: no transcoder, files go as they are. */
    public static int getMode() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? 1 : 0;
    }
}
