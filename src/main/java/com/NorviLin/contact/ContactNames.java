/*
 * Chooses what name to show for a ChatEntry2 and matches entries against search terms.
 * getDisplayName carries the precedence, and the short-name, alias and search methods all build on
 * it. A number fallback comes from formatNumber, which yields null for anything that is not a user
 * jid. One lazily created instance holds the account config, strings and jid resolver it needs.
 */
package com.NorviLin.contact;

import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.NorviLin.AppConfig2;
import com.NorviLin.R;
import com.NorviLin.core.locale.StringResources;
import com.NorviLin.data.ChatEntry2;
import com.NorviLin.jid.Jid;
import com.NorviLin.jid.JidResolver;
import com.NorviLin.jid.JidUtils;

import java.util.List;
import java.util.Locale;

/**
 * The names shown for contacts and chats. A display name is, in order: "You" for the own account,
 * the address-book name (a group's subject), the business name the server checked, the push name
 * the user chose, and the formatted phone number.
 */
public final class ContactNames {
    private static volatile ContactNames instance;
    private final AppConfig2 appConfig2;
    private final StringResources strings;
    private final JidResolver jidResolver;

    private ContactNames(AppConfig2 appConfig2, StringResources strings, JidResolver jidResolver) {
        this.appConfig2 = appConfig2;
        this.strings = strings;
        this.jidResolver = jidResolver;
    }

    public static ContactNames getInstance() {
        if (instance == null) {
            synchronized (ContactNames.class) {
                if (instance == null) {
                    instance = new ContactNames(AppConfig2.getInstance(), StringResources.getInstance(), JidResolver.getInstance());
                }
            }
        }
        return instance;
    }

    /** Null for a null entry, or for a group or list that has no subject. */
    public String getDisplayName(ChatEntry2 entry) {
        if (entry == null) {
            return null;
        }
        // Checked first, so the own account shows "You" even when it has an address-book name.
        if (appConfig2.isMe(entry.jid)) {
            return strings.getString(R.string.you);
        }
        if (!TextUtils.isEmpty(entry.displayName)) {
            return entry.displayName;
        }
        // hasVerifiedName decides, not a null test, so a stored verifiedName may still be skipped.
        if (entry.hasVerifiedName()) {
            return entry.verifiedName;
        }
        if (!TextUtils.isEmpty(entry.pushName)) {
            return entry.pushName;
        }
        // A group or list has no user jid, so without a subject it ends here as null.
        return formatNumber(entry.jid);
    }

    /** As getDisplayName, or the number of rawJid when there is no entry. */
    public String getDisplayName(ChatEntry2 entry, String rawJid) {
        // With no entry, the raw jid string is resolved and only its number can be shown.
        return entry != null ? getDisplayName(entry) : formatNumber(jidResolver.resolve(rawJid));
    }

    public String format(ChatEntry2 entry) {
        return getDisplayName(entry);
    }

    public String getFullName(ChatEntry2 entry) {
        return getDisplayName(entry);
    }

    /** The first word of an address-book name; other names whole. */
    public String getShortName(ChatEntry2 entry) {
        // Groups, the own account and entries without an address-book name fall through to
        // getDisplayName unshortened.
        if (entry != null && !entry.isGroup() && !appConfig2.isMe(entry.jid) && !TextUtils.isEmpty(entry.displayName)) {
            String name = entry.displayName.trim();
            int space = name.indexOf(' ');
            // Trimmed first, so a space is never at index 0: "  Ana Maria Lopez" gives "Ana", and
            // a one-word name is kept whole.
            return space > 0 ? name.substring(0, space) : name;
        }
        return getDisplayName(entry);
    }

    public String getShortDisplayName(ChatEntry2 entry) {
        return getShortName(entry);
    }

    /** True when each term starts a word of the entry's display name, push name or number; no terms match all. */
    public boolean matchesSearch(ChatEntry2 entry, List<String> terms) {
        if (terms == null || terms.isEmpty()) {
            return true;
        }
        // The display name, push name and the jid's user part are joined, so a term can hit any of
        // them.
        String text = (getDisplayName(entry) + " " + entry.pushName + " " + (entry.jid == null ? "" : entry.jid.user)).toLowerCase(Locale.ROOT);
        // Splitting on spaces and punctuation makes "Smith-Jones" two words, so "jo" matches it.
        String[] words = text.split("[\\s\\p{Punct}]+");
        for (String term : terms) {
            String prefix = term.toLowerCase(Locale.ROOT);
            boolean found = false;
            for (String word : words) {
                // Each term must prefix some word, in any order: terms "sm" and "jo" match "John
                // Smith", but "ohn" matches nothing.
                if (word.startsWith(prefix)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    public boolean matchesFilter(ChatEntry2 entry, List<String> terms) {
        return matchesSearch(entry, terms);
    }

    /** The checked business name, else the push name. */
    public static String getBusinessName(ChatEntry2 entry) {
        // Only a null verifiedName falls back; an empty one is returned as is.
        return entry.verifiedName != null ? entry.verifiedName : entry.pushName;
    }

    /** The address-book name, else the business name. */
    public static String getContactName(ChatEntry2 entry) {
        return !TextUtils.isEmpty(entry.displayName) ? entry.displayName : getBusinessName(entry);
    }

    /** Not in the user's address book. */
    public static boolean isUnsavedContact(ChatEntry2 entry) {
        return entry.contactId == null;
    }

    private static String formatNumber(Jid jid) {
        if (!JidUtils.isUserJid(jid)) {
            return null;
        }
        // The user part is taken as digits without a country sign, so "+" is added before
        // formatting for the device locale's country. If formatting returns null, the plain
        // "+digits" string is shown.
        String number = "+" + jid.user;
        String formatted = PhoneNumberUtils.formatNumber(number, Locale.getDefault().getCountry());
        return formatted != null ? formatted : number;
    }
}
