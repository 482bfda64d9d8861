/*
 * Resolves a contacts-provider lookup uri to one contact row, reads its id and display name, then
 * queries the phone data rows that carry that id. Each number keeps its type label, is stripped to
 * digits and is looked up in ContactStore as a jid on the user server; a registered hit records
 * those digits on the phone. The result is never null: when the contact can't be found its fields
 * stay empty.
 */
package addressbook.contact.data.model.local;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.NorviLin.PhoneNumberHelper;
import com.NorviLin.core.AppConfig;
import com.NorviLin.core.locale.StringResources;
import com.NorviLin.data.ChatEntry2;
import com.NorviLin.data.ContactStore;
import com.NorviLin.jid.JidResolver;
import com.NorviLin.jid.JidUtils;

import java.util.ArrayList;
import java.util.List;

/** One address-book contact as the phone's contacts provider holds it: name and phone numbers. */
public final class AddressBookContact {
    /** Null when the contact is no longer in the address book. */
    public Long contactId;
    public final Name name = new Name();
    /**
     * Null when load found no contact; otherwise a list, which is empty when the contact has no
     * numbers.
     */
    public List<Phone> phones;

    public static final class Name {
        public String displayName;
    }

    public static final class Phone {
        public final String number;
        public final String label;
        /** The app user behind the number (jid user part); null when the number is not registered. */
        public String jidUser;

        Phone(String number, String label) {
            this.number = number;
            this.label = label;
        }
    }

    /** Reads the contact behind a contacts-provider lookup uri, and marks numbers that belong to app users. */
    public static AddressBookContact load(Context context, ContactStore store, AppConfig appConfig, StringResources strings, Uri uri) {
        AddressBookContact contact = new AddressBookContact();
        ContentResolver resolver = appConfig.getContentResolver();
        // A null uri, or one that lookupContact can't resolve, returns here with contactId,
        // name.displayName and phones all null.
        Uri contactUri = uri == null ? null : ContactsContract.Contacts.lookupContact(resolver, uri);
        if (contactUri == null) {
            return contact;
        }
        try (Cursor cursor = resolver.query(contactUri, new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME}, null, null, null)) {
            // A missing cursor or an empty one also returns before phones is set.
            if (cursor == null || !cursor.moveToFirst()) {
                return contact;
            }
            // Column indexes follow the projection: 0 is _ID and 1 is DISPLAY_NAME.
            contact.contactId = cursor.getLong(0);
            contact.name.displayName = cursor.getString(1);
        }
        contact.phones = new ArrayList<>();
        try (Cursor cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.LABEL},
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{String.valueOf(contact.contactId)}, null)) {
            while (cursor != null && cursor.moveToNext()) {
                // getTypeLabel gives the LABEL text for a custom type and the platform's wording
                // for the standard types, such as mobile.
                CharSequence label = ContactsContract.CommonDataKinds.Phone.getTypeLabel(context.getResources(), cursor.getInt(1), cursor.getString(2));
                Phone phone = new Phone(cursor.getString(0), label == null ? null : label.toString());
                String digits = PhoneNumberHelper.stripNonDigits(phone.number);
                // The digits are the jid user part. They are kept on the phone only when the
                // stored contact exists and is marked registered.
                ChatEntry2 user = store.findContact(JidResolver.getInstance().resolve(digits + "@" + JidUtils.USER_SERVER));
                if (user != null && user.registered) {
                    phone.jidUser = digits;
                }
                contact.phones.add(phone);
            }
        }
        return contact;
    }
}
