/*
 * Extends GroupCreator for a group that is being created again. After the base class has set up
 * members, the creation message and the listener call, it finds the new group's chat entry and
 * renames the staged photo and thumbnail onto that chat's photo paths. It then invalidates the
 * cached picture.
 */
package com.NorviLin;

import com.NorviLin.core.Clock;
import com.NorviLin.data.ChatEntry2;
import com.NorviLin.data.MessageStore;
import com.NorviLin.jid.Jid;
import com.NorviLin.jid.JidResolver;
import com.NorviLin.protocol.StanzaFactory;
import com.NorviLin.timing.Timer;
import com.lanvedor.util.Log;

import java.io.File;
import java.util.List;

/**
 * Group creator that, once the server confirms the group, moves the locally staged photo and
 * thumbnail onto the new group's photo paths.
 */
final class GroupRecreator extends GroupCreator {
    /**
     * Gives access to the conversations fragment's resolver, chat store, photo paths and photo
     * cache.
     */
    final ConversationRowClickListener rowClickListener;
    /**
     * The pending jid the group was sent under. It is stored but not read in the code here.
     */
    final Jid jid;
    final File dataFile;
    final File thumbFile;

    GroupRecreator(
            final ConversationRowClickListener rowClickListener,
            final Clock clock,
            final JidResolver jidResolver,
            final Timer timer,
            final MessageStore messageStore,
            final UploadStatus uploadStatus,
            final StanzaFactory stanzaFactory,
            final GroupListener listener,
            final String subject,
            final String groupId,
            final List participants,
            final Jid jid,
            final File dataFile,
            final File thumbFile)
    {
        // The final constructor argument is passed as null here.
        super(clock, jidResolver, timer, messageStore, uploadStatus, stanzaFactory, listener, subject, groupId, participants, null);
        this.rowClickListener = rowClickListener;
        this.jid = jid;
        this.dataFile = dataFile;
        this.thumbFile = thumbFile;
    }

    @Override
    public final void onGroupCreated(final String s)
    {
        // The base handling runs first so the group exists before its chat entry is looked up.
        super.onGroupCreated(s);
        // The base class does not keep the jid it resolved, so the group id is resolved again
        // here.
        final Jid jid = this.rowClickListener.fragment.jidResolver.resolve(s);
        // The target photo paths depend on this entry, so it must be looked up after the base
        // class has created the group.
        final ChatEntry2 chatEntry = this.rowClickListener.fragment.chatStore.getChatEntry(jid);
        // A failed rename is only logged; the group stays created and the staged files remain
        // where they were.
        if (!this.dataFile.renameTo(this.rowClickListener.fragment.photoFiles.getPhotoFile(chatEntry)))
        {
            Log.w("group/create again, failed to rename " + this.dataFile.getAbsolutePath() + " to " + this.rowClickListener.fragment.photoFiles.getPhotoFile(chatEntry).getAbsolutePath());
        }
        if (!this.thumbFile.renameTo(this.rowClickListener.fragment.photoFiles.getThumbnailFile(chatEntry)))
        {
            Log.w("group/create again, failed to rename " + this.thumbFile.getAbsolutePath() + " to " + this.rowClickListener.fragment.photoFiles.getThumbnailFile(chatEntry).getAbsolutePath());
        }
        // Invalidated after both renames so the cached photo is reloaded from the new files.
        this.rowClickListener.fragment.contactPhotos.invalidate(chatEntry);
    }
}
