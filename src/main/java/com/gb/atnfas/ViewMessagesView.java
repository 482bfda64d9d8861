/*
 * Turns a list of info records into view_messages_row rows, each with a tinted bubble holding the
 * message and a formatted date. The third constructor argument selects the behaviour.
 * "view_Messages" enables the bubble, text and date colour preferences. "revoked" replaces some
 * rows with a coloured label chosen from the record's status, version and link fields. Any other
 * value shows only the title and the date.
 */
package com.gb.atnfas;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class ViewMessagesView extends BaseAdapter {
    private Activity activity;
    private ArrayList<info> messages;
    private String string;

    public ViewMessagesView(Activity activity, ArrayList<info> messages, String string) {
        this.activity = activity;
        // Stored by reference, so getCount follows later changes made to the same list.
        this.messages = messages;
        this.string = string;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position rather than the record, so callers index the list themselves, as
        // ViewMessages' click handler does.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused; only a fresh row is inflated.
        if (convertView == null)
            convertView = LayoutInflater.from(activity).inflate(GB.getID("view_messages_row", "layout", activity), null);
        TextView message = (TextView) convertView.findViewById(GB.getID("tv_message", "id", activity));
        TextView date = (TextView) convertView.findViewById(GB.getID("message_date", "id", activity));
        // The bubble is fetched on every call and tinted with SRC_ATOP. It takes the preference
        // colour in "view_Messages" mode when enabled, and white otherwise.
        Drawable drawable = ContextCompat.getDrawable(activity, GB.getID("view_messages_bubble", "drawable", activity));
        if (GB.getBool(activity, "view_messages_bg_bubble_check") && string.equals("view_Messages")) {
            drawable.setColorFilter(GB.getIntfromKey(activity, "view_messages_bg_bubble_picker"), PorterDuff.Mode.SRC_ATOP);
        } else drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        message.setBackgroundDrawable(drawable);
        if (string.equals("revoked")) {
            final int status = messages.get(position).status;
            String media_wa_mime_type = messages.get(position).link;
            int media_wa_type = messages.get(position).version;
            // Types 4 and 14 make MessageType false, which shows "Contact" when status is 0.
            final boolean MessageType = media_wa_type != 4 && media_wa_type != 14;
            if (status == 0) {
                if (!MessageType) {
                    message.setText("Contact");
                    message.setTextColor(Color.BLUE);
                } else {
                    // Example: status 0, version 5 and link null give "Location"; version 5 with a
                    // non-null link shows the title instead.
                    if (media_wa_type == 5 & media_wa_mime_type == null) {
                        message.setText("Location");
                        message.setTextColor(Color.BLUE);
                    } else {
                        message.setText(messages.get(position).title);
                        message.setTextColor(Color.BLACK);
                    }
                }
            } else if (media_wa_mime_type != null) {
                if (media_wa_mime_type.contains("image")) {
                    message.setText("Image");
                    message.setTextColor(Color.BLUE);
                } else if (media_wa_mime_type.contains("video")) {
                    message.setText("Video");
                    message.setTextColor(Color.BLUE);
                } else if (media_wa_mime_type.contains("application")) {
                    message.setText("Document");
                    message.setTextColor(Color.BLUE);
                } else if (media_wa_mime_type.contains("audio")) {
                    message.setText("Audio");
                    message.setTextColor(Color.BLUE);
                } else {
                    message.setText("Media");
                    message.setTextColor(Color.BLUE);
                }
            } else {
                message.setText(messages.get(position).title);
                message.setTextColor(Color.BLACK);
            }
            // body holds the timestamp text copied from the query, and GB.formatTimestamp renders
            // it.
            date.setText(GB.formatTimestamp(messages.get(position).body));
        } else {
            message.setText(messages.get(position).title);
            date.setText(GB.formatTimestamp(messages.get(position).body));
        }
        // Applied last, so enabled colours override the blue or black set above; this happens only
        // for "view_Messages" in GB mode.
        if (string.equals("view_Messages") && GB.IsGB.equals("GB")) {
            if (GB.getBool(activity, "view_messages_msg_color_check")) {
                message.setTextColor(GB.getIntfromKey(activity, "view_messages_msg_color_picker"));
            }
            if (GB.getBool(activity, "view_messages_date_color_check")) {
                date.setTextColor(GB.getIntfromKey(activity, "view_messages_date_color_picker"));
            }
        }
        return convertView;
    }
}
