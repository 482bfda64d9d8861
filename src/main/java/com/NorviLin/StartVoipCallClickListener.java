/*
 * On click, opens the call screen for the current call's peer, if there is one.
 */
package com.NorviLin;

import android.view.View;

import com.lanvedor.voipcalling.Voip;
import com.lanvedor.voipcalling.VoipActivityV2;

final class StartVoipCallClickListener implements View.OnClickListener
{
    private final Conversation conversation;

    StartVoipCallClickListener(Conversation conversation)
    {this.conversation = conversation;}

    @Override
    public final void onClick(View v)
    {
        String peerJid = Voip.getPeerJid();
        // When Voip reports no peer jid, the click does nothing.
        if (peerJid != null) conversation.startActivity(VoipActivityV2.createIntent(conversation, peerJid, Boolean.valueOf(false)));
    }
}
