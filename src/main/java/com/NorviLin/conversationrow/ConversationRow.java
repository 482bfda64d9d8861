/*
 * Base chat row: a vertical LinearLayout of quote, text and status views. bind fills them from a
 * Message2, and refresh, updateProgress and updateMedia fill them again from the last bound
 * message. Subclasses insert their own views between these children and override bind after
 * calling it. Group notices get their wording from systemText, display names come through
 * ContactNames and ContactStore, and checkSuspiciousLink is a standalone helper for link hosts.
 */
package com.NorviLin.conversationrow;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.NorviLin.AppConfig2;
import com.NorviLin.R;
import com.NorviLin.contact.ContactNames;
import com.NorviLin.core.AppConfig;
import com.NorviLin.core.locale.StringResources;
import com.NorviLin.data.ContactStore;
import com.NorviLin.payments.messages.PaymentMessageFormatter;
import com.NorviLin.protocol.Message2;
import com.NorviLin.protocol.message.SystemMessage;

import org.whispersystems.curve25519.a.y;

import java.util.HashSet;
import java.util.Set;

/** One message of the open chat: its quote (if a reply), its formatted text (a payment's from its transaction) and, for own messages, its status. */
public class ConversationRow extends LinearLayout {
    final TextView quoteView;
    final TextView textView;
    final TextView statusView;
    /**
     * The last bound message; null until the first bind, which refresh checks for.
     */
    Message2 message;

    public ConversationRow(Context context) {
        super(context);
        setOrientation(VERTICAL);
        quoteView = new TextView(context);
        textView = new TextView(context);
        statusView = new TextView(context);
        // This order fixes child indices 0 to 2, which subclasses insert around.
        addView(quoteView);
        addView(textView);
        addView(statusView);
    }

    public Message2 getMessage() {
        return message;
    }

    public void bind(Message2 message, boolean changed) {
        this.message = message;
        // The quote view is hidden rather than only left unset, so a reused row shows no stale
        // quote.
        quoteView.setVisibility(message.quoted == null ? GONE : VISIBLE);
        if (message.quoted != null) {
            quoteView.setText(message.quoted.getText());
        }
        // A payment transaction takes priority over everything else, then system notices, then the
        // plain text.
        textView.setText(message.paymentTransaction != null ? PaymentMessageFormatter.getInstance().getPaymentMessageText(message, true)
                : message instanceof SystemMessage ? systemText((SystemMessage) message)
                : y.a(getContext(), AppConfig.getInstance(), message.getText()));
        // The status shows only for the user's own ordinary messages; its text is still set while
        // hidden.
        statusView.setVisibility(message.key.fromMe && !(message instanceof SystemMessage) ? VISIBLE : GONE);
        statusView.setText(statusText(message.status));
    }

    /**
     * A group's notice: created (actions 9 and 11), a participant added (12: the adder is the
     * sender, the added one's jid the text) or left (5); any other shows its text.
     */
    CharSequence systemText(SystemMessage message) {
        Context context = getContext();
        // A null actor means the user acted, which selects the "you" wording below.
        String actor = message.key.fromMe || AppConfig2.getInstance().isOwnJid(message.remoteResource) ? null : name(message.remoteResource);
        switch (message.action) {
            case 9:
            case 11:
                return actor == null ? context.getString(R.string.group_created_by_you) : context.getString(R.string.group_created_by_name, actor);
            case 12:
                // For action 12 the text holds the added participant's jid; the user's own jid
                // selects the "added you" string.
                if (AppConfig2.getInstance().isOwnJid(message.getText())) {
                    return context.getString(R.string.group_participant_added_you, actor);
                }
                return actor == null ? context.getString(R.string.group_participants_you_added_names, name(message.getText()))
                        : context.getString(R.string.group_participant_added_name, actor, name(message.getText()));
            case 5:
                return actor == null ? context.getString(R.string.group_participant_left_you) : context.getString(R.string.group_participant_left_name, actor);
            default:
                return y.a(context, AppConfig.getInstance(), message.getText());
        }
    }

    private static String name(String rawJid) {
        // Passes the store's contact, which may be null, together with rawJid to getDisplayName.
        return ContactNames.getInstance().getDisplayName(ContactStore.getInstance().getContact(rawJid), rawJid);
    }

    public void refresh() {
        if (message != null) {
            // changed is false because the message itself is the same.
            bind(message, false);
        }
    }

    public void updateProgress() {
        // Progress and media changes both just rebind the whole row.
        refresh();
    }

    public void updateMedia() {
        refresh();
    }

    /** Below 4 the message waits for the server; 4 the server has it, 5 delivered, 13 read. */
    static String statusText(int status) {
        switch (status) {
            case 4:
                return "sent";
            case 5:
                return "delivered";
            case 13:
                return "read";
            default:
                // For example, 2 gives pending and 8 gives "status 8".
                return status < 4 ? "pending" : "status " + status;
        }
    }

    /**
     * The positions in url of host characters outside ASCII (look-alike letters), null when the
     * host has none or the url has no host.
     */
    public static Set<Integer> checkSuspiciousLink(String url, String senderUser, StringResources strings, AppConfig2 account) {
        int start = url.indexOf("://") + 1;
        start = start == 0 ? 0 : start + 2;
        int end = start;
        while (end < url.length() && "/?#:".indexOf(url.charAt(end)) < 0) {
            end++;
        }
        Set<Integer> positions = null;
        for (int i = start; i < end; i++) {
            // Also flags the start of each xn-- label, matched ignoring case, so punycode hosts
            // are flagged even though they are pure ASCII.
            if (url.charAt(i) > 127 || url.regionMatches(true, i, "xn--", 0, 4)) {
                // The set is made lazily, so a host with nothing flagged returns null rather than
                // an empty set.
                if (positions == null) {
                    positions = new HashSet<>();
                }
                positions.add(i);
            }
        }
        return positions;
    }
}
