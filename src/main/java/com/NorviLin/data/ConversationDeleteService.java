/*
 * Runs one chat deletion job per intent on IntentService's worker thread. start packs the job's
 * jid and id into an intent. onHandleIntent looks the job up again in ChatDeletionManager and runs
 * a ChatDeletionTask on it synchronously. The intent's action only labels the log lines.
 */
package com.NorviLin.data;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.NorviLin.jid.JidResolver;
import com.lanvedor.util.Log;

/**
 * Removes the rows of a deleted or cleared chat in the background (action_delete, action_clear);
 * the chat's deleted-chat job already hides them.
 */
public final class ConversationDeleteService extends IntentService {
    public ConversationDeleteService() {
        super("ConversationDeleteService");
    }

    static void start(Context context, String action, ChatDeletionManager.DeletionJob job) {
        context.startService(new Intent(context, ConversationDeleteService.class).setAction(action)
                .putExtra("jid", job.jid.raw).putExtra("job_id", job.id));
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        ChatDeletionManager manager = ChatDeletionManager.getInstance();
        // A missing job_id reads as -1. When no job matches the resolved jid and id, the intent is
        // logged and dropped.
        ChatDeletionManager.DeletionJob job = manager.getJob(JidResolver.getInstance().resolve(intent.getStringExtra("jid")), intent.getLongExtra("job_id", -1L));
        if (job == null) {
            Log.w("conversation-delete/" + intent.getAction() + "/no job");
            return;
        }
        new ChatDeletionTask(MessageStore.getInstance(), job, new ChatDeletionTask.ProgressListener() {
            @Override
            public void onStart() {
                Log.i("conversation-delete/" + intent.getAction() + "/start " + job.jid);
            }

            @Override
            public void onProgress(int deleted) {
                Log.i("conversation-delete/progress " + deleted);
            }

            @Override
            public void onFinish() {
                Log.i("conversation-delete/" + intent.getAction() + "/done " + job.jid);
            }

            // The listener never asks the task to stop, and its other callbacks only log.
            @Override
            public boolean isCancelled() {
                return false;
            }
        }).run();
    }
}
