/*
 * Holds the views of the chat info screen and offers setters for the header color, title, verified
 * badge and push name. setup must run before any setter, because it looks up the views those
 * setters use. attachList registers a global layout listener with the list's header, footer and
 * adapter when the header has a media card, and posts a task that scrolls the list to the top.
 */
package com.NorviLin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/** The chat info screen: the photo header (title, push name) over the list that holds the info card, media card and rows. */
public class ChatInfoLayout extends LinearLayout {
    public ListView list;
    public MediaCard mediaCard;
    private View header;
    private TextView titleView;
    private TextView pushNameView;

    public ChatInfoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Finds the header and list views; call once the layout is set as content. */
    public void setup() {
        list = (ListView) findViewById(android.R.id.list);
        header = findViewById(R.id.header);
        titleView = (TextView) findViewById(R.id.title_text);
        pushNameView = (TextView) findViewById(R.id.push_name);
    }

    /** Room kept at the title's end for the action buttons: one plain action and the wider edit action. */
    public void setActionWidths(int actionWidth, int editActionWidth) {
        // Only the end padding is set, and it replaces any earlier value: actions of 48 px and 96
        // px leave 144 px free at the title's end.
        titleView.setPaddingRelative(0, 0, actionWidth + editActionWidth, 0);
    }

    /** Keeps paddedView (the list's last footer) padded so the rows above it can scroll the header away; list shows the top. */
    public void attachList(View listHeader, View footer, View paddedView, ListAdapter adapter) {
        mediaCard = (MediaCard) listHeader.findViewById(R.id.media_card_view);
        if (mediaCard != null) {
            // The listener is registered only when the header contains a media card view; without
            // one, only the scroll task below is posted.
            getViewTreeObserver().addOnGlobalLayoutListener(new ChatInfoLayoutListener(this, listHeader, adapter, footer, paddedView));
        }
        post(new ChatInfoScrollToTopTask(this));
    }

    public void setColor(int color) {
        header.setBackgroundColor(color);
    }

    public void setTitleText(CharSequence title) {
        titleView.setText(title);
    }

    public void setTitleVerified(boolean verified) {
        // A resource id of 0 means no drawable, so an unverified title has no end icon.
        titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, verified ? R.drawable.ic_verified : 0, 0);
    }

    /** The push name under the title; null hides it. */
    public void setPushName(CharSequence pushName) {
        pushNameView.setVisibility(pushName == null ? GONE : VISIBLE);
        pushNameView.setText(pushName);
    }
}
