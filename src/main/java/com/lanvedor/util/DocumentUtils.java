/*
 * Produces the page-count label and the icon shown for document messages.
 */
package com.lanvedor.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.NorviLin.R;
import com.NorviLin.core.locale.StringResources;
import com.NorviLin.protocol.media.ImageMessage;

/** Labels and icons of document messages. */
public final class DocumentUtils {
    private DocumentUtils() {
    }

    /** E.g. "3 pages". */
    public static String getPageCountText(StringResources strings, ImageMessage message) {
        // The count is passed twice: once to choose the plural form and once as the format
        // argument, so 1 gives the singular text.
        return strings.getQuantityString(R.plurals.number_of_pages, message.pageCount, message.pageCount);
    }

    /** The document's type icon. */
    public static Drawable getIcon(Context context, ImageMessage message) {
        // ContextCompat resolves the drawable through the context, so the variant follows its
        // theme and density.
        return ContextCompat.getDrawable(context, R.drawable.msg_status_doc);
    }
}
