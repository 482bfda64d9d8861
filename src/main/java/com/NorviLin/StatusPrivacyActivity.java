/*
 * Lets the user pick one of three status audiences from radio buttons. Choosing mode 0 runs
 * StatusPrivacySendRunnable; choosing 1 or 2 opens StatusRecipientsActivity with that mode's
 * stored list, using the mode as request code, and onActivityResult stores the returned jids and
 * queues a SendStatusPrivacyListJob.
 */
package com.NorviLin;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.NorviLin.jobqueue.job.SendStatusPrivacyListJob;
import com.lanvedor.util.Log;

import java.util.ArrayList;

/**
 * Who sees the user's status updates: my contacts, my contacts except the stored list, or only
 * the stored list. My contacts is stored and sent to the server at once; a list choice once its
 * contacts are picked (StatusRecipientsActivity).
 */
public final class StatusPrivacyActivity extends DialogToastActivity {
    /**
     * Labels in mode order, so the button for index i stands for mode i.
     */
    private static final int[] LABELS = {R.string.status_privacy_contacts, R.string.status_privacy_except, R.string.status_privacy_only};
    final StatusPrivacyStore statusPrivacyStore = StatusPrivacyStore.getInstance();
    final JobQueue jobManager = JobQueue.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.status_privacy);
        RadioGroup group = new RadioGroup(this);
        for (int mode = 0; mode < LABELS.length; mode++) {
            RadioButton button = new RadioButton(this);
            // Ids start at 1 so a checked id maps back to its mode by subtracting one; "only" is
            // id 3, mode 2.
            button.setId(mode + 1);
            button.setText(LABELS[mode]);
            group.addView(button);
        }
        // The stored mode is checked before the listener is set, so opening the screen doesn't
        // count as a choice.
        group.check(statusPrivacyStore.getMode() + 1);
        group.setOnCheckedChangeListener((radioGroup, checkedId) -> choose(checkedId - 1));
        setContentView(group);
    }

    private void choose(int mode) {
        Log.i("statusprivacy/choose " + mode);
        if (mode == 0) {
            new StatusPrivacySendRunnable(this).run();
            return;
        }
        // The list's contacts are picked first, starting from the stored ones.
        startActivityForResult(new Intent(this, StatusRecipientsActivity.class).putStringArrayListExtra("selected", new ArrayList<>(statusPrivacyStore.getList(mode))), mode);
    }

    /** The picked list is stored with its mode and sent, as the web client's StatusPrivacyListRunnable does. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            ArrayList<String> jids = data.getStringArrayListExtra("jids");
            // requestCode is the mode the picker was opened for, so the jids go to that mode's
            // list; a cancelled picker changes nothing.
            statusPrivacyStore.setList(requestCode, jids);
            jobManager.addJob(new SendStatusPrivacyListJob(requestCode, jids, null));
        }
    }
}
