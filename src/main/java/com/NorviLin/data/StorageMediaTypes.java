/*
 * Turns a bit mask of storage categories into media_wa_type values by walking two parallel arrays
 * and adding the type for every set bit.
 */
package com.NorviLin.data;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The storage usage type mask (1 gifs, 2 text, 4 audio, 8 images, 16 video, 32 contacts,
 * 64 stickers, 128 documents, 256 locations) as messages.media_wa_type values.
 */
public final class StorageMediaTypes {
    /**
     * 32 appears twice, so the contacts bit yields both 4 and 14, the two types that
     * StorageUsageManager counts as contacts.
     */
    private static final int[] MASKS = {1, 2, 4, 8, 16, 32, 32, 64, 128, 256};
    private static final String[] TYPES = {"13", "0", "2", "1", "3", "4", "14", "20", "9", "5"};

    private StorageMediaTypes() {
    }

    public static List<String> toTypeList(int mask) {
        List<String> types = new ArrayList<>();
        for (int i = 0; i < MASKS.length; i++) {
            // Mask 40 (8|32) gives ["1","4","14"] and mask 0 gives an empty list. Bits above 256
            // are ignored.
            if ((mask & MASKS[i]) != 0) {
                types.add(TYPES[i]);
            }
        }
        return types;
    }

    /** As a JSON array, e.g. ["1","3"]: the form of deleted_chat_jobs.deleted_message_categories. */
    public static JSONArray toTypeArray(int mask) {
        return new JSONArray(toTypeList(mask));
    }
}
