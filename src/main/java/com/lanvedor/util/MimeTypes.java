/*
 * Maps a mime type to its file extension through the platform MimeTypeMap.
 */
package com.lanvedor.util;

import android.webkit.MimeTypeMap;

import java.util.Locale;

public final class MimeTypes {
    private MimeTypes() {
    }

    /**
     * The file extension of a known mime type, or null; with mediaOnly only image, audio and
     * video types are known.
     */
    public static String lookupMimeType(String mimeType, boolean mediaOnly) {
        if (mimeType == null) {
            return null;
        }
        // The type is lower-cased first, so "IMAGE/PNG" is looked up as "image/png". With
        // mediaOnly, "application/pdf" returns null before any lookup.
        String type = mimeType.toLowerCase(Locale.ROOT);
        if (mediaOnly && !type.startsWith("image/") && !type.startsWith("audio/") && !type.startsWith("video/")) {
            return null;
        }
        return MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
    }
}
