/*
 * A list adapter that turns each enabled per-chat entry into a row. The row shows a name, a status
 * line and a contact photo. The chat id comes from the entry's key with its prefix removed. An id
 * containing "net" is treated as a single contact, and anything else as a group.
 */
package com.gb.atnfas;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.NorviLin.contact.ContactNames;
import com.NorviLin.contact.photos.ContactLoaderFactory;
import com.NorviLin.data.ChatEntry2;
import com.NorviLin.data.ContactStore;
import com.NorviLin.emoji.EmojiDrawableCache;
import com.NorviLin.emoji.EmojiSpanner;

import java.util.List;

public class CustomPrivacyView extends BaseAdapter {
    private Activity activity;
    String jid;
    String number;
    String displayName;
    boolean isGroup;
    private List<data> entries;

    public CustomPrivacyView(Activity activity, List<data> entries) {
        this.activity = activity;
        this.entries = entries;
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the entry.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // Reuses a recycled row when one is given and inflates a new one only when needed.
            view = LayoutInflater.from(activity).inflate(GB.getID("privacy_listview_row", "layout", activity), null);
        }
        TextView title = (TextView) view.findViewById(GB.getID("name_contact", "id", activity));
        TextView description = (TextView) view.findViewById(GB.getID("status_privacy", "id", activity));
        ImageView privacyIcon = (ImageView) view.findViewById(GB.getID("list_image", "id", activity));
        GB.TextColorGroupContacts(title);
        GB.TextColorStatusContacts(description);
        GB.ColorBackContacts(view);
            if (GB.IsGB.equals("GB")) {
                // Keys containing "privacy" lose the "use_privacy_jid_" prefix, and all others
                // lose "jid_use_custom_". For a contact, the number is the id with its server
                // suffix removed.
                if (entries.get(position).key.contains("privacy")) {
                    jid = entries.get(position).key.replace("use_privacy_jid_", "");
                    if (jid.contains("net")) {
                        number = jid.replace("@s.whatsapp.net", "");
                        isGroup = false;
                    } else {
                        isGroup = true;
                    }
                } else {
                    jid = entries.get(position).key.replace("jid_use_custom_", "");
                    if (jid.contains("net")) {
                        number = jid.replace("@s.whatsapp.net", "");
                        isGroup = false;
                    } else {
                        isGroup = true;
                    }
                }

                displayName = GB.getContactName(activity, number);
                // Groups show the stored display name when the store knows the id, and the status
                // line is hidden. Contacts show the looked-up name and their status text, with
                // emoji rendered as drawables.
                if (isGroup) {
                    if (ContactStore.getInstance().getContact(jid) != null)
                        title.setText(ContactNames.getInstance().getDisplayName(ContactStore.getInstance().getContact(jid), jid));
                    description.setVisibility(View.GONE);
                } else {
                    title.setText(displayName);
                    description.setVisibility(View.VISIBLE);
                    ChatEntry2 chat = ContactStore.getInstance().getContact(jid);
                    if (chat != null)
                        description.setText(EmojiSpanner.replaceEmojisDefault(chat.statusText,activity,description.getPaint(), EmojiDrawableCache.getInstance()));
                }
                try {
                    // A NullPointerException while loading the photo is swallowed, so the row
                    // still shows without a picture.
                    ContactLoaderFactory.getInstance().getLoader(activity).load(GB.getContactForJid(jid), privacyIcon, true);
                }catch (NullPointerException e){

                }
            } else {
                // In this branch, the row shows the raw key without its privacy prefix and the
                // stored value as text.
                title.setText(entries.get(position).key.replace("use_privacy_jid_", ""));
                description.setText(entries.get(position).value);
            }
        return view;
    }
}
