/*
 * When a pending group is sent again, builds a GroupRecreator from the conversations fragment's
 * dependencies and registers it under the pending jid. The server's answer can then finish the
 * group and move its staged photo files.
 */
package com.NorviLin;

import com.NorviLin.jid.Jid;
import com.NorviLin.protocol.Message2;
import com.NorviLin.protocol.media.GroupCreateMessage;
import com.NorviLin.timing.Timer;

import java.io.File;

/**
 * After a pending group was sent again: waits for the server's answer with a creator that then
 * moves the group's staged photo files to the new group.
 */
final class GroupRecreateRunnable implements Runnable {
    private final ConversationRowClickListener rowClickListener;
    private final Jid jid;
    private final Message2 message;
    private final File photoFile;
    private final File thumbnailFile;

    GroupRecreateRunnable(ConversationRowClickListener rowClickListener, Jid jid, Message2 message, File photoFile, File thumbnailFile) {
        this.rowClickListener = rowClickListener;
        this.jid = jid;
        this.message = message;
        this.photoFile = photoFile;
        this.thumbnailFile = thumbnailFile;
    }

    @Override
    public final void run() {
        // The subject is the pending message's text. Participants come only from a
        // GroupCreateMessage; any other message passes null.
        ConversationsFragment fragment = rowClickListener.fragment;
        GroupCreator creator = new GroupRecreator(rowClickListener, fragment.clock, fragment.jidResolver, new Timer(),
                fragment.messageStore, fragment.groupCreations, fragment.stanzaBuilder, fragment.groupListener, message.getText(), jid.raw,
                message instanceof GroupCreateMessage ? ((GroupCreateMessage) message).participants : null, jid, photoFile, thumbnailFile);
        // fragment.groupCreations serves both as the creator's UploadStatus and as the registry
        // keyed by the pending jid.
        fragment.groupCreations.register(jid, creator);
    }
}
