/*
 * Picks the contact for a shared vCard from the first TEL line that carries a waid parameter. It
 * returns a request only when that contact is in the store.
 */
package contactcard.parser.vcard.model.entry;

import android.content.Context;

import com.NorviLin.core.locale.StringResources;
import com.NorviLin.data.ChatEntry2;
import com.NorviLin.data.ContactStore;
import com.NorviLin.jid.JidUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The contact whose photo a shared vCard should show: the first number of it on this service (TEL;waid=). */
public final class ContactAvatarRequest {
    /**
     * The match is case-insensitive and anchored to line starts. In "TEL;type=CELL;waid=123:+1
     * ..." the group is "123". Other parameters may come before waid, but no colon or line break.
     */
    private static final Pattern WAID = Pattern.compile("(?im)^TEL[^:\\r\\n]*;waid=(\\d+)");
    public final ChatEntry2 contact;

    private ContactAvatarRequest(ChatEntry2 contact) {
        this.contact = contact;
    }

    /** Null when the card names no number on this service. */
    public static ContactAvatarRequest parse(Context context, ContactStore contactStore, StringResources strings, String vcard) {
        if (vcard == null) {
            return null;
        }
        Matcher matcher = WAID.matcher(vcard);
        if (!matcher.find()) {
            return null;
        }
        // Only the first waid line is tried. If its contact is unknown, the result is null even
        // when later lines would match.
        ChatEntry2 contact = contactStore.getContactIfExists(matcher.group(1) + "@" + JidUtils.USER_SERVER);
        return contact == null ? null : new ContactAvatarRequest(contact);
    }
}
