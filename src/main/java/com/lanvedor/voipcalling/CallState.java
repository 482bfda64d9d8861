/*
 * Derives call status from Voip: a call is on while a peer jid is set, and it is a video call when
 * Voip.video is also true.
 */
package com.lanvedor.voipcalling;

/** Whether a call (or a video call) is in progress, as the call screen records it in Voip. */
public final class CallState {
    private CallState() {
    }

    public static boolean isInCall() {
        return Voip.getPeerJid() != null;
    }

    public static boolean isInVideoCall() {
        return isInCall() && Voip.video;
    }
}
