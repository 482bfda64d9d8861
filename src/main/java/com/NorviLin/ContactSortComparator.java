package com.NorviLin;

import com.NorviLin.contact.ContactNames;
import com.NorviLin.core.locale.StringResources;
import com.NorviLin.data.ChatEntry2;

import java.text.Collator;
import java.util.Comparator;

/** Contacts in list order: the own account first (when known), then by display name in the locale's collation. */
public class ContactSortComparator implements Comparator<ChatEntry2> {
    private final AppConfig2 myAccount;
    private final ContactNames contactNames;
    private final Collator collator;

    public ContactSortComparator(AppConfig2 myAccount, ContactNames contactNames) {
        this(myAccount, contactNames, StringResources.getInstance());
    }

    public ContactSortComparator(ContactNames contactNames, StringResources strings) {
        this(null, contactNames, strings);
    }

    private ContactSortComparator(AppConfig2 myAccount, ContactNames contactNames, StringResources strings) {
        this.myAccount = myAccount;
        this.contactNames = contactNames;
        this.collator = Collator.getInstance(StringResources.toLocale(strings.localeTag));
        this.collator.setStrength(Collator.PRIMARY);
    }

    @Override
    public final int compare(ChatEntry2 lhs, ChatEntry2 rhs) {
        return compareContacts(lhs, rhs);
    }

    public int compareContacts(ChatEntry2 lhs, ChatEntry2 rhs) {
        if (myAccount != null) {
            boolean lhsMe = myAccount.isOwnJid(lhs.rawId);
            if (lhsMe != myAccount.isOwnJid(rhs.rawId)) {
                return lhsMe ? -1 : 1;
            }
        }
        String lhsName = contactNames.getDisplayName(lhs);
        String rhsName = contactNames.getDisplayName(rhs);
        int byName = collator.compare(lhsName == null ? "" : lhsName, rhsName == null ? "" : rhsName);
        return byName != 0 ? byName : lhs.rawId.compareTo(rhs.rawId);
    }
}
