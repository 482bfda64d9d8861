// Stand-in for the call engine (a device, not rebuilt): it keeps only the peer of the call screen that is open.
package com.lanvedor.voipcalling;

/**
 * The call in progress. The call engine (audio, network) is a device/host part left out here; the
 * call screen alone marks its peer while it is open.
 */
public final class Voip {
    private static volatile String peerJid;
    static volatile boolean video;

    private Voip() {
    }

    /** The raw jid of the current call's peer, or null with no call. */
    public static String getPeerJid() {
        return peerJid;
    }

    static void setPeerJid(String jid) {
        peerJid = jid;
    }
}
