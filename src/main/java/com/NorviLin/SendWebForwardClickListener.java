/*
 * On click, prepares the forward and drops the chat's stored draft. If the web session is
 * connected and the chat has a jid string, it then queues a SendWebForwardJob.
 */
package com.NorviLin;

import android.view.View;

import com.NorviLin.jobqueue.job.SendWebForwardJob;
import com.NorviLin.messaging.MessagingManager;
import com.NorviLin.messaging.WebStanzas;
import com.lanvedor.util.Preconditions;

final class SendWebForwardClickListener implements View.OnClickListener
{
    private final Conversation conversation;

    SendWebForwardClickListener(Conversation conversation)
    {
        this.conversation = conversation;
    }
    @Override
    public final void onClick(View view)
    {
        conversation.prepareForward();
        // The draft is keyed by userJid, which must be non-null.
        conversation.draftStore.remove(Preconditions.checkNotNull(conversation.chat.userJid));
        MessagingManager messaging = conversation.messagingManager;
        String jid = conversation.chat.jidString;
        // Only forwarded to the web client while its session is connected
        if (messaging.webSession.isConnected() && jid != null)
        {
            // One fresh id serves as both the job's id and the stanza's id, so the two match.
            String id = messaging.idGenerator.nextId();
            messaging.jobManager.addJob(new SendWebForwardJob(id, messaging.webSession.session.id, WebStanzas.build(id, jid, null, null)));
        }
    }
}
