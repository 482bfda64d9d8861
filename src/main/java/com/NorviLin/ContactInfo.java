/*
 * Shows one contact's info screen. onCreate resolves the jid from the intent and looks up the
 * contact. It then inflates the layout, adds a header to its list and wires the header rows to
 * their dialogs and the notification settings screen. Last, it fills the header and loads recent
 * media and counts. The contact may be missing, so bind falls back to the jid and a default
 * avatar. onResume rereads the custom-notifications label from ChatPreferenceStore each time the
 * screen returns.
 */
package com.NorviLin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.NorviLin.contact.ContactNames;
import com.NorviLin.data.ChatEntry2;
import com.NorviLin.data.ContactStore;
import com.NorviLin.data.MessageStore;
import com.NorviLin.jid.Jid;
import com.NorviLin.protocol.media.MediaMessage;
import com.lanvedor.util.Log;

import java.io.File;
import java.util.ArrayList;

/**
 * A contact's info screen (extra "jid"): photo, name, encryption (with identity verification) and
 * media-visibility rows, about text, number, recent media and starred count.
 */
public class ContactInfo extends ChatInfoActivity {
    /** Recent media messages read for the card. */
    static final int RECENT_MEDIA = 12;
    protected Jid jid;
    /**
     * Null when the jid has no contact entry; every use checks for this.
     */
    protected ChatEntry2 contact;
    protected ChatInfoLayout chatInfoLayout;
    protected View header;

    public static Intent createIntent(Context context, Jid jid) {
        // Only the raw jid goes in the extra; onCreate resolves it back to a Jid.
        return new Intent(context, ContactInfo.class).putExtra("jid", jid.rawJid);
    }

    /** Opens contact's info; nothing for a null contact. */
    public static void open(ChatEntry2 contact, Activity activity) {
        if (contact != null) {
            activity.startActivity(createIntent(activity, contact.jid));
        }
    }

    public static void start(ChatEntry2 contact, Activity activity) {
        open(contact, activity);
    }

    @Override
    public Jid getChat() {
        return jid;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Resolved first, since the contact lookup and everything after depend on it.
        jid = contactStore.resolve(getIntent().getStringExtra("jid"));
        contact = ContactStore.getInstance().getContact(jid);
        Log.i("chatinfo/create " + jid);
        // Inflated without a parent so it can become the content view itself.
        chatInfoLayout = (ChatInfoLayout) getLayoutInflater().inflate(R.layout.contact_info, null, false);
        setContentView(chatInfoLayout);
        chatInfoLayout.setup();
        header = getLayoutInflater().inflate(R.layout.chat_info_header, chatInfoLayout.list, false);
        View footer = new View(this);
        View padding = new LinearLayout(this);
        ListAdapter adapter = createAdapter();
        // Header and footers are added before setAdapter, which ListView requires on older Android
        // versions.
        chatInfoLayout.list.addHeaderView(header, null, false);
        chatInfoLayout.list.addFooterView(footer, null, false);
        chatInfoLayout.list.addFooterView(padding, null, false);
        chatInfoLayout.list.setAdapter(adapter);
        chatInfoLayout.attachList(header, footer, padding, adapter);
        // The listeners read the jid field set above, so each opens its dialog for this contact.
        header.findViewById(R.id.encryption_info).setOnClickListener(v -> showDialogFragment(EncryptionExplanationDialogFragment.newInstance(jid)));
        header.findViewById(R.id.media_visibility).setOnClickListener(v -> showDialogFragment(ChatMediaVisibilityDialog.newInstance(jid)));
        header.findViewById(R.id.custom_notifications).setOnClickListener(v -> startActivity(new Intent(this, SettingsJidNotificationActivity.class).putExtra("jid", jid.rawString)));
        bind();
        // Read on the main thread, at most RECENT_MEDIA rows.
        showMediaCard(loadRecentMedia());
        startMediaCount();
        setStarredCount(MessageStore.getInstance().getStarredMessageCount(jid.rawJid));
    }

    /** The custom notifications row says whether the chat's own notifications are on. */
    @Override
    protected void onResume() {
        super.onResume();
        ((TextView) header.findViewById(R.id.custom_notifications)).setText(ChatPreferenceStore.getSettings(ChatPreferenceStore.getInstance(), jid.rawString).disabled
                ? R.string.custom_notifications : R.string.custom_notifications_enabled);
    }

    /** The rows under the header; a contact has none. */
    ListAdapter createAdapter() {
        // An empty adapter, so the list shows only the header and footers.
        return new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
    }

    void bind() {
        chatInfoLayout.setTitleText(ContactNames.getInstance().getDisplayName(contact, jid.rawJid));
        if (contact != null) {
            chatInfoLayout.setTitleVerified(contact.isVerified());
            // The tilde-prefixed push name appears only when the contact has both a display name
            // and a push name; otherwise the label is cleared with null.
            chatInfoLayout.setPushName(contact.displayName != null && contact.pushName != null ? "~" + contact.pushName : null);
        }
        TextView about = (TextView) header.findViewById(R.id.about);
        about.setText(contact == null ? null : contact.statusText);
        // Hidden when there is no contact or no about text, so no blank row shows.
        about.setVisibility(contact == null || contact.statusText == null ? View.GONE : View.VISIBLE);
        ((TextView) header.findViewById(R.id.number)).setText("+" + jid.user);
        File photo = contact == null ? null : ContactCache.getInstance().getPhotoFile(contact);
        // Falls back to the default avatar and primary colour when there is no contact or no
        // stored photo file.
        if (photo != null && photo.exists()) {
            setPhoto(BitmapFactory.decodeFile(photo.getPath()));
        } else {
            setPhotoAndColor(R.drawable.avatar_contact, R.color.primary);
        }
    }

    /** The chat's newest image, video and gif messages, newest first. */
    ArrayList<MediaMessage> loadRecentMedia() {
        ArrayList<MediaMessage> messages = new ArrayList<>();
        MessageStore store = MessageStore.getInstance();
        // try-with-resources closes the cursor even if reading a message throws.
        try (Cursor cursor = store.getMediaMessagesCursor(jid, Long.MAX_VALUE, true)) {
            // Size is checked before moveToNext, so the cursor never moves past the twelfth row.
            // Fewer rows give a shorter list.
            while (messages.size() < RECENT_MEDIA && cursor.moveToNext()) {
                messages.add(store.readMessage(cursor, jid));
            }
        }
        return messages;
    }

    /** The groups a contact shares with the user: photo and subject per row. */
    public static class GroupsAdapter extends android.widget.BaseAdapter {
        /** Rows sit inside another screen's card, so they take its side padding. */
        public boolean embedded;
        /**
         * Filled in place, never replaced, so the list object stays the same.
         */
        public final java.util.List<ChatEntry2> groups = new ArrayList<>();
        private final Activity activity;
        private final ContactNames contactNames;
        private final com.NorviLin.contact.photos.ContactLoaderFactory.AvatarLoader photoLoader;

        public GroupsAdapter(Activity activity, com.lanvedor.util.AppInfo executor, ContactNames contactNames,
                com.NorviLin.core.locale.StringResources strings, com.NorviLin.core.locale.StringResources lookup,
                com.NorviLin.contact.photos.ContactLoaderFactory.AvatarLoader photoLoader) {
            this.activity = activity;
            this.contactNames = contactNames;
            this.photoLoader = photoLoader;
        }

        public void setGroups(java.util.List<ChatEntry2> list) {
            // A null list leaves the adapter empty.
            groups.clear();
            if (list != null) {
                groups.addAll(list);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return groups.size();
        }

        @Override
        public ChatEntry2 getItem(int position) {
            return groups.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they do not stay stable across setGroups.
            return position;
        }

        @Override
        public View getView(int position, View convertView, android.view.ViewGroup parent) {
            LinearLayout row = (LinearLayout) convertView;
            if (row == null) {
                row = new LinearLayout(activity);
                row.setGravity(android.view.Gravity.CENTER_VERTICAL);
                // Padding is converted from dp to pixels: 16 dp when embedded, 8 dp otherwise. At
                // density 2, an embedded row gets pad 32, vertical padding 16 and a photo of 96 by
                // 96.
                int pad = (int) ((embedded ? 16 : 8) * activity.getResources().getDisplayMetrics().density);
                row.setPadding(pad, pad / 2, pad, pad / 2);
                int size = pad * 3;
                row.addView(new android.widget.ImageView(activity), size, size);
                // Children are found by index below: 0 is the photo, 1 is the label.
                row.addView(new TextEmojiLabel(activity));
            }
            ChatEntry2 group = getItem(position);
            android.widget.ImageView photo = (android.widget.ImageView) row.getChildAt(0);
            // The default avatar is set first, so a reused row never shows the previous group's
            // photo while the new one loads.
            photo.setImageResource(R.drawable.avatar_contact);
            photoLoader.loadPhoto(group, photo, true);
            ((TextEmojiLabel) row.getChildAt(1)).setEmojiText(contactNames.getDisplayName(group), null);
            return row;
        }
    }
}
