/*
 * One shared instance starts calls by opening the VoIP activity for a contact's raw jid, as a
 * voice call or a video call.
 */
package com.NorviLin;

import android.app.Activity;

import com.NorviLin.data.ChatEntry2;
import com.lanvedor.util.Log;
import com.lanvedor.voipcalling.VoipActivityV2;

/** Starts voice and video calls to a contact. */
public final class CallManager {
    private static final CallManager INSTANCE = new CallManager();

    public static CallManager getInstance() {
        return INSTANCE;
    }

    /** Video calls are offered only while the server allows them ("video_call_remote"). */
    public static boolean isVideoCallingEnabled() {
        return AppConfig.videoCallRemote;
    }

    /** origin names the screen the call starts from (for stats); confirm is unused here. */
    public void startCall(ChatEntry2 contact, Activity activity, Integer origin, boolean confirm, boolean video) {
        Log.i("callmanager/start " + contact.jid + " origin " + origin + " video " + video);
        // Only the raw jid and the video flag go into the intent; origin is used only in the log
        // line above.
        activity.startActivity(VoipActivityV2.createIntent(activity, contact.jid.raw, video));
    }
}
