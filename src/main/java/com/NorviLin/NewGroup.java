package com.NorviLin;

import android.app.AlertDialog;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.widget.EditText;

import com.NorviLin.core.Clock;
import com.NorviLin.data.ChatEntry2;
import com.NorviLin.data.MessageStore;
import com.NorviLin.jid.Jid;
import com.NorviLin.jid.JidResolver;
import com.NorviLin.jid.JidUtils;
import com.NorviLin.messaging.MessageChannel;
import com.NorviLin.protocol.Message2;
import com.NorviLin.protocol.StanzaFactory;
import com.NorviLin.protocol.media.GroupCreateMessage;
import com.NorviLin.timing.Timer;
import com.lanvedor.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The new-group picker: the participants are picked, then the subject typed; the group is listed
 * under a temporary jid until the server creates it (GroupCreator), then its chat opens.
 */
public class NewGroup extends MultipleContactPicker implements GroupListener {
    @Override
    public int getTitleResId() {
        return R.string.new_group;
    }

    @Override
    public int getMaxSelection() {
        return AppConfig.maxParticipants - 1;
    }

    @Override
    public int getMinSelection() {
        return 1;
    }

    @Override
    public int getLimitMessageResId() {
        return R.plurals.groupchat_reach_limit;
    }

    @Override
    public int getNextButtonLabelResId() {
        return R.string.next;
    }

    @Override
    public Drawable getNextButtonIcon() {
        return ContextCompat.getDrawable(this, R.drawable.home_fab_icon);
    }

    /** Asks for the subject, then creates the group. */
    @Override
    public void onNextClicked() {
        EditText subject = new EditText(this);
        new AlertDialog.Builder(this).setTitle(R.string.new_group).setView(subject)
                .setPositiveButton(R.string.ok, (dialog, which) -> create(subject.getText().toString().trim()))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    void create(String subject) {
        if (subject.isEmpty()) {
            return;
        }
        long now = Clock.getInstance().now();
        Jid pending = JidResolver.getInstance().resolve(AppConfig2.getInstance().getMeJid().user + "-" + now + "@" + JidUtils.PENDING_GROUP_SERVER);
        List<Jid> participants = new ArrayList<>();
        for (ChatEntry2 contact : selectedContacts) {
            participants.add(contact.jid);
        }
        Log.i("newgroup/create " + pending + " " + participants.size());
        GroupCreateMessage created = new GroupCreateMessage(new Message2.MessageKey(pending, true, "create-" + now), now, 11);
        created.setText(subject);
        created.participants = participants;
        MessageStore.getInstance().addMessage(created);
        UploadStatus uploads = UploadStatus.getInstance();
        uploads.markInProgress(pending);
        uploads.register(pending, new GroupCreator(Clock.getInstance(), JidResolver.getInstance(), new Timer(), MessageStore.getInstance(), uploads,
                StanzaFactory.getInstance(), this, subject, pending.raw, participants, null));
        MessageChannel channel = MessageChannel.getInstance();
        channel.send(StanzaFactory.getInstance().buildGroupCreate(pending.raw, channel.nextId(), 1, subject, participants));
    }

    /** The server created the group: its chat opens. */
    @Override
    public void onGroupCreated(Jid group) {
        runOnUiThread(() -> {
            startActivity(Conversation.createIntent(this, group));
            finish();
        });
    }
}
