/*
 * Runs one query over the messages table under the message store's read lock and folds the rows
 * into one StorageUsage per chat: message counts per kind and file sizes read from disk.
 * computeChatUsage does this for one chat. loadAll does it for every chat, reports progress and a
 * total to the registered listeners, and returns the chats sorted. updateChatUsage only forwards a
 * usage computed elsewhere to the same listeners.
 */
package com.NorviLin.data;

import android.database.Cursor;

import com.lanvedor.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Works out how much each chat holds: its visible messages counted per kind and the sizes of
 * their media files on disk. Rows a deleted-chat job hides do not count.
 */
public final class StorageUsageManager {
    /**
     * Joins each message to the newest deleted-chat job of its chat. A message counts when its
     * chat has no job, when it is newer than the job's deleted_message_id, when it is starred and
     * newer than deleted_starred_message_id, or when the job lists categories and the message's
     * type is not among them. Types are matched with their quotes, so type 1 does not match a list
     * holding "13". Row 1, the status broadcast chat and type-0 rows with status 6 are always left
     * out.
     */
    private static final String VISIBLE_MESSAGES = "SELECT m.key_remote_jid, m.media_wa_type, m.thumb_image FROM messages m"
            + " LEFT JOIN deleted_chat_jobs j ON j._id=(SELECT MAX(_id) FROM deleted_chat_jobs WHERE key_remote_jid=m.key_remote_jid)"
            + " WHERE m._id>1 AND m.key_remote_jid!='status@broadcast' AND NOT (m.media_wa_type=0 AND m.status=6)"
            + " AND (j._id IS NULL OR m._id>j.deleted_message_id OR (m._id>j.deleted_starred_message_id AND m.starred=1)"
            + " OR (j.deleted_message_categories IS NOT NULL AND j.deleted_message_categories NOT LIKE '%\"'||m.media_wa_type||'\"%'))";
    private static volatile StorageUsageManager instance;
    private final MessageStore messageStore;
    /**
     * Copy-on-write, so a listener can add or remove listeners while it is being called back.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    private StorageUsageManager(MessageStore messageStore) {
        this.messageStore = messageStore;
    }

    public static StorageUsageManager getInstance() {
        if (instance == null) {
            synchronized (StorageUsageManager.class) {
                if (instance == null) {
                    instance = new StorageUsageManager(MessageStore.getInstance());
                }
            }
        }
        return instance;
    }

    public void addListener(Listener listener) {
        this.listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        this.listeners.remove(listener);
    }

    /** The usage of one chat, read now. */
    public StorageUsage computeChatUsage(String jid) {
        StorageUsage usage = scan(jid).get(jid);
        // A chat with no visible messages gets an empty usage instead of null.
        return usage == null ? new StorageUsage() : usage;
    }

    /** Tells the listeners that a chat's usage changed. */
    public void updateChatUsage(String jid, ChatMemoryModel usage) {
        for (Listener listener : this.listeners) {
            listener.onChatUsageChanged(jid, usage);
        }
    }

    /**
     * Every chat that holds messages, biggest media first (then most messages); the listeners hear
     * the progress per chat and the overview at the end.
     */
    public List<StorageUsageItem> loadAll() {
        Map<String, StorageUsage> usages = scan(null);
        List<StorageUsageItem> items = new ArrayList<>(usages.size());
        Overview overview = new Overview();
        int done = 0;
        // Entries come in the order the chats first appeared in the query, so progress is reported
        // before sorting, with done running from 1 to total.
        for (Map.Entry<String, StorageUsage> entry : usages.entrySet()) {
            items.add(new StorageUsageItem(entry.getKey(), entry.getValue()));
            overview.overallSize += entry.getValue().overallSize;
            Progress progress = new Progress(++done, usages.size());
            for (Listener listener : this.listeners) {
                listener.onProgress(progress);
            }
        }
        // Largest overallSize first; on equal sizes the chat with more messages goes first. Of two
        // 5 MB chats with 10 and 40 messages, the one with 40 comes first.
        Collections.sort(items, (a, b) -> a.chatMemory.overallSize != b.chatMemory.overallSize
                ? Long.compare(b.chatMemory.overallSize, a.chatMemory.overallSize)
                : Integer.compare(b.chatMemory.numberOfMessages, a.chatMemory.numberOfMessages));
        overview.chatCount = items.size();
        Log.i("storageusage/load chats:" + overview.chatCount + " size:" + overview.overallSize);
        for (Listener listener : this.listeners) {
            listener.onOverviewChanged(overview);
        }
        return items;
    }

    private Map<String, StorageUsage> scan(String jid) {
        Map<String, StorageUsage> usages = new LinkedHashMap<>();
        // Taken before the query and released in finally, so the lock is dropped even when the
        // query or a file read throws.
        this.messageStore.readLock.lock();
        try (Cursor cursor = this.messageStore.databaseHelper.getReadableDatabase().rawQuery(
                jid == null ? VISIBLE_MESSAGES : VISIBLE_MESSAGES + " AND m.key_remote_jid=?", jid == null ? null : new String[]{jid})) {
            while (cursor.moveToNext()) {
                StorageUsage usage = usages.get(cursor.getString(0));
                if (usage == null) {
                    usage = new StorageUsage();
                    // The LinkedHashMap keeps chats in the order they first appear, which is the
                    // order loadAll reports progress in.
                    usages.put(cursor.getString(0), usage);
                }
                // The size is the length of the file whose path is in thumb_image. File.length
                // gives 0 for a missing file, and a null path also counts as 0.
                long bytes = cursor.isNull(2) ? 0L : new File(cursor.getString(2)).length();
                usage.numberOfMessages++;
                usage.overallSize += bytes;
                // Every row has already been added to numberOfMessages and overallSize. The switch
                // only adds the per-kind tallies, and types it does not list add none.
                switch (cursor.getInt(1)) {
                    case 0:
                        usage.numberOfTexts++;
                        break;
                    case 1:
                        usage.numberOfImages++;
                        usage.mediaImageBytes += bytes;
                        break;
                    case 2:
                        usage.numberOfAudios++;
                        usage.mediaAudioBytes += bytes;
                        break;
                    case 3:
                        usage.numberOfVideos++;
                        usage.mediaVideoBytes += bytes;
                        break;
                    case 4:
                    // Types 4 and 14 both count as contacts and, like 5, add no per-kind bytes.
                    case 14:
                        usage.numberOfContacts++;
                        break;
                    case 5:
                        usage.numberOfLocations++;
                        break;
                    case 9:
                        usage.numberOfDocuments++;
                        usage.mediaDocumentBytes += bytes;
                        break;
                    case 13:
                        usage.numberOfGifs++;
                        usage.mediaGifBytes += bytes;
                        break;
                    case 20:
                        usage.numberOfStickers++;
                        usage.mediaStickerBytes += bytes;
                        break;
                    default:
                        break;
                }
            }
        } finally {
            this.messageStore.readLock.unlock();
        }
        return usages;
    }

    public interface Listener {
        void onChatUsageChanged(String jid, ChatMemoryModel chatUsage);

        void onOverviewChanged(Overview overview);

        void onProgress(Progress progress);
    }

    /** All chats together. */
    public static final class Overview {
        /**
         * The sum of every chat's overallSize.
         */
        public long overallSize;
        public int chatCount;
    }

    /** How many chats of the scan are counted. */
    public static final class Progress {
        public final int done;
        public final int total;

        Progress(int done, int total) {
            this.done = done;
            this.total = total;
        }
    }
}
