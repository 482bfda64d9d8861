/*
 * Builds the localized "too many items" share message, filling the string resource's placeholder
 * with the fixed limit 30.
 */
package com.NorviLin.core.locale;

import com.NorviLin.R;

public final class ShareLimitMessages {
    public static String getTooManyItemsMessage(StringResources strings) {
        return strings.getString(R.string.share_too_many_items_with_placeholder, new Object[]{30});
    }
}
