/*
 * Records deletion jobs for a chat and answers the queries that carry them out. scheduleDelete
 * inserts a deleted_chat_jobs row that fixes the highest row id to remove, whether starred rows go
 * too, and which media types are affected. From then on the HIDDEN filter, bound through
 * hiddenArgs, selects exactly the rows that job covers. countMessages and nextBatch run that
 * filter against messages for the chat's newest job, and getJob reloads a job from its row; the
 * deleting itself is done by MessageStore.
 */
package com.NorviLin.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.NorviLin.jid.Jid;
import com.NorviLin.jid.JidUtils;
import com.lanvedor.util.Log;

/**
 * Deleted-chat jobs: deleting or clearing a chat first records a deleted_chat_jobs row, which
 * hides the chat's rows at once (see MessageQueries), then the rows are removed in batches.
 */
public final class ChatDeletionManager {
    /**
     * Rows per batch. The size is also stored on the job row, so a reloaded job keeps the size it
     * was scheduled with.
     */
    private static final int BLOCK_SIZE = 100;
    /**
     * A row is covered only if it is not newer than deleted_message_id, is not a starred row newer
     * than deleted_starred_message_id, and, when categories are set, has its media_wa_type appear
     * quoted in them. IFNULL turns a NULL result into 0, so such rows count as covered. Example
     * with deleted 500, starred 1 and no categories: an unstarred row 400 is covered, a starred
     * row 400 is spared, and row 600 is spared as newer.
     */
    private static final String HIDDEN = " AND NOT IFNULL((messages._id>? OR (messages._id>? AND messages.starred=1) OR (? IS NOT \"null\" AND ? NOT LIKE '%\"'|| messages.media_wa_type ||'\"%')), 0)";
    private static volatile ChatDeletionManager instance;
    private final DatabaseHelper databaseHelper;
    private final ChatMessageIndex messageIndex;

    private ChatDeletionManager(DatabaseHelper databaseHelper, ChatMessageIndex messageIndex) {
        this.databaseHelper = databaseHelper;
        this.messageIndex = messageIndex;
    }

    public static ChatDeletionManager getInstance() {
        if (instance == null) {
            synchronized (ChatDeletionManager.class) {
                if (instance == null) {
                    instance = new ChatDeletionManager(DatabaseLocks.getInstance().databaseHelper, ChatMessageIndex.getInstance());
                }
            }
        }
        return instance;
    }

    /**
     * Hides the chat's rows up to its newest one, starred rows too when deleteStarred; categories
     * (media types as "\"3\"", comma-separated) limits it to those types. Null when the chat is empty.
     */
    final DeletionJob scheduleDelete(Jid jid, boolean deleteStarred, String categories, boolean deleteFiles) {
        long lastRowId = this.messageIndex.getLastMessageRowId(jid);
        // 1 is the "no row" value, so a chat without messages gets no job row.
        if (lastRowId == 1L) {
            Log.i("chatdeletion/schedule/empty " + jid);
            return null;
        }
        ContentValues values = new ContentValues(6);
        values.put("key_remote_jid", jid.raw);
        values.put("block_size", BLOCK_SIZE);
        values.put("deleted_message_id", lastRowId);
        // Without deleteStarred the starred bound is 1, so every starred row above it is spared.
        // With deleteStarred the bound equals lastRowId, and starred rows go like the rest.
        values.put("deleted_starred_message_id", deleteStarred ? lastRowId : 1L);
        values.put("deleted_messages_remove_files", deleteFiles);
        values.put("deleted_message_categories", categories);
        // The row is written before the job is returned, so the chat's rows stay hidden even if
        // the batches never run.
        long id = this.databaseHelper.getWritableDatabase().insert("deleted_chat_jobs", values);
        DeletionJob job = new DeletionJob(id, jid, BLOCK_SIZE, lastRowId, deleteStarred ? lastRowId : 1L, categories, deleteFiles);
        // This is set only on the in-memory job and is not stored, so a job reloaded by getJob has
        // it false.
        job.keepPlaintextMessage = JidUtils.isGroup(jid);
        return job;
    }

    private static String[] hiddenArgs(DeletionJob job, String... first) {
        // Null or empty categories become the string "null", which the ? IS NOT "null" test reads
        // as no type filter. The value is bound twice because HIDDEN uses it twice.
        String categories = job.categories == null || job.categories.isEmpty() ? "null" : job.categories;
        // The leading args (the jid) come first, followed by the four HIDDEN values in the order
        // of their placeholders.
        String[] args = new String[first.length + 4];
        System.arraycopy(first, 0, args, 0, first.length);
        args[first.length] = String.valueOf(job.deletedMessageId);
        args[first.length + 1] = String.valueOf(job.deletedStarredMessageId);
        args[first.length + 2] = categories;
        args[first.length + 3] = categories;
        return args;
    }

    /** How many of the chat's rows its newest job still has to delete. */
    final int countMessages(Jid jid) {
        // Counts only against the newest job; with no job nothing is pending, and the answer is 0.
        DeletionJob job = latestJob(jid);
        if (job == null) {
            return 0;
        }
        // Rows with media_wa_type 8 are left out here and in nextBatch alike.
        try (Cursor cursor = this.databaseHelper.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM messages WHERE key_remote_jid=? AND media_wa_type!=8" + HIDDEN,
                hiddenArgs(job, jid.raw))) {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    /**
     * The newest block of rows the job hides; reference is the oldest row of the block, 1 when
     * none is left.
     */
    final MessageStore.CursorResult nextBatch(DeletionJob job) {
        // Rows come newest first, so each batch takes the top blockSize covered rows; as those are
        // deleted, the next call reaches older ones.
        String sql = "SELECT " + MessageQueries.MESSAGE_COLUMNS + " FROM messages WHERE key_remote_jid=? AND media_wa_type!=8" + HIDDEN + " ORDER BY _id DESC LIMIT ?";
        String[] hidden = hiddenArgs(job, job.jid.raw);
        String[] args = new String[hidden.length + 1];
        System.arraycopy(hidden, 0, args, 0, hidden.length);
        // LIMIT is bound as the last placeholder, after the jid and the HIDDEN values.
        args[hidden.length] = String.valueOf(job.blockSize);
        Cursor cursor = this.databaseHelper.getReadableDatabase().rawQuery(sql, args);
        // Reads column 33 of the last row, which is the oldest in the block; an empty result gives
        // 1. The cursor is then rewound to its first row and handed to the caller, who must close
        // it.
        long reference = cursor.moveToLast() ? cursor.getLong(33) : 1L;
        cursor.moveToFirst();
        return new MessageStore.CursorResult(reference, cursor);
    }

    private DeletionJob latestJob(Jid jid) {
        // -1 turns getJob's filter into _id>-1, which matches every job, so ORDER BY _id DESC
        // LIMIT 1 returns the newest.
        return getJob(jid, -1L);
    }

    /** The chat's job with that id, or its newest job for id -1. */
    final DeletionJob getJob(Jid jid, long id) {
        try (Cursor cursor = this.databaseHelper.getReadableDatabase().rawQuery("SELECT _id, block_size, deleted_message_id, deleted_starred_message_id, deleted_message_categories, deleted_messages_remove_files FROM deleted_chat_jobs WHERE key_remote_jid=? AND _id" + (id == -1L ? ">?" : "=?") + " ORDER BY _id DESC LIMIT 1",
                new String[]{jid.raw, String.valueOf(id)})) {
            // deleted_messages_remove_files reads as true only when it is 1; any other value gives
            // false.
            return cursor.moveToFirst() ? new DeletionJob(cursor.getLong(0), jid, cursor.getInt(1), cursor.getLong(2), cursor.getLong(3), cursor.getString(4), cursor.getInt(5) == 1) : null;
        }
    }

    /** One deleted_chat_jobs row. */
    public static final class DeletionJob {
        final long id;
        final Jid jid;
        final int blockSize;
        final long deletedMessageId;
        final long deletedStarredMessageId;
        final String categories;
        final boolean deleteFiles;
        boolean keepPlaintextMessage;

        DeletionJob(long id, Jid jid, int blockSize, long deletedMessageId, long deletedStarredMessageId, String categories, boolean deleteFiles) {
            this.id = id;
            this.jid = jid;
            this.blockSize = blockSize;
            this.deletedMessageId = deletedMessageId;
            this.deletedStarredMessageId = deletedStarredMessageId;
            this.categories = categories;
            this.deleteFiles = deleteFiles;
        }
    }
}
