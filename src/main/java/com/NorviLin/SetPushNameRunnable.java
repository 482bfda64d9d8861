/*
 * Runnable that applies a push name sent from the web client. When connected, an empty name or one
 * containing any checkmark emoji string is refused with code 400; otherwise the name is stored in
 * the profile and sent through the XMPP sender. The request is acknowledged and the tracker
 * flushed and refreshed whether or not there was a connection.
 */
package com.NorviLin;

import android.text.TextUtils;

import com.NorviLin.emoji.CheckmarkEmojis;
import com.NorviLin.emoji.EmojiUtils2;
import com.NorviLin.protocol.RequestInfo;
import com.lanvedor.util.Log;

final class SetPushNameRunnable implements Runnable {

    private final String jid;

    private final String name;

    private final String id;

    private final WebActionHandler owner;

    SetPushNameRunnable(WebActionHandler owner, String name, String jid, String id) {
        super();
        this.owner = owner;
        this.name = name;
        this.jid = jid;
        this.id = id;
    }

    public final void run() {
        WebActionHandler handler = this.owner;
        String name = this.name;
        String jid = this.jid;
        String id = this.id;

        if (handler.connectionState.isConnected()) {
            if (TextUtils.isEmpty(name) || EmojiUtils2.containsAny(name, CheckmarkEmojis.checkmarkStrings)) {
                // The logged flag is always the literal false.
                Log.w("app/xmpp/recv/web_action/set_push_name/error/is_biz/" + false);
                handler.webSender.sendError(jid, 400);
            } else {
                handler.profile.setPushName(name);
                handler.xmppSender.sendSetPushName(name, new RequestInfo(jid, "set"));
            }
        }

        handler.ackSender.sendAck(jid, id, "web");
        handler.requestTracker.flush();
        handler.requestTracker.refresh();
    }
}
