/*
 * Rewrites each mentioned user's "@user" token in a message text as "@" plus that user's display
 * name, and can style each rewritten span. Each raw jid is resolved to a Jid and then looked up in
 * the contact store. The contact and the raw jid give the display name, and every occurrence of
 * the token is replaced in one shared SpannableStringBuilder, one jid after another. The optional
 * callback sees each replacement right after it is made, with offsets that are already valid in
 * the edited text.
 */
package com.NorviLin;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.NorviLin.contact.ContactNames;
import com.NorviLin.data.ChatEntry2;
import com.NorviLin.data.ContactStore;
import com.NorviLin.jid.Jid;
import com.NorviLin.jid.JidResolver;

import java.util.List;

/** Writes each "@number" of a message text that mentions a jid as "@name". */
public final class MentionFormatter {
    /**
     * Lazily created singleton; volatile plus the double check in getInstance makes threads that
     * race on the first call share one instance.
     */
    private static volatile MentionFormatter instance;
    private final ContactStore contactStore;
    private final ContactNames contactNames;
    private final JidResolver jidResolver;

    /** Styles one written mention, [start, end) including its "@". */
    public interface MentionSpanCallback {
        void applySpan(SpannableStringBuilder text, int start, int end, ChatEntry2 contact);
    }

    private MentionFormatter(ContactStore contactStore, ContactNames contactNames, JidResolver jidResolver) {
        this.contactStore = contactStore;
        this.contactNames = contactNames;
        this.jidResolver = jidResolver;
    }

    public static MentionFormatter getInstance() {
        if (instance == null) {
            synchronized (MentionFormatter.class) {
                if (instance == null) {
                    instance = new MentionFormatter(ContactStore.getInstance(), ContactNames.getInstance(), JidResolver.getInstance());
                }
            }
        }
        return instance;
    }

    public CharSequence applyMentions(Context context, CharSequence text, List<String> mentionedJids) {
        return applyMentions(context, text, mentionedJids, null);
    }

    public CharSequence applyMentions(Context context, CharSequence text, List<String> mentionedJids, MentionSpanCallback callback) {
        // Empty text, a null list or an empty list returns the input object itself, not a copy.
        if (TextUtils.isEmpty(text) || mentionedJids == null || mentionedJids.isEmpty()) {
            return text;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        for (String rawJid : mentionedJids) {
            Jid jid = jidResolver.resolve(rawJid);
            // Jids that don't resolve or have no user part are skipped, since there would be no
            // "@user" token to look for.
            if (jid == null || jid.user == null) {
                continue;
            }
            ChatEntry2 contact = contactStore.getContact(jid);
            String token = "@" + jid.user;
            String name = "@" + contactNames.getDisplayName(contact, rawJid);
            // The search resumes after the inserted name, so a name that itself contains the token
            // is not matched again. Example: token "@123", name "@Ann" found at 5: after the
            // replace, the next search starts at 9.
            for (int start = builder.toString().indexOf(token); start >= 0; start = builder.toString().indexOf(token, start + name.length())) {
                builder.replace(start, start + token.length(), name);
                // The span covers the inserted name, including its "@", at offsets taken after the
                // replace.
                if (callback != null) {
                    callback.applySpan(builder, start, start + name.length(), contact);
                }
            }
        }
        return builder;
    }
}
