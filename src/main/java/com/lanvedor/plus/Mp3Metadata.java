/*
 * Reads the artist and title tags of an audio file through the platform metadata retriever and
 * always returns a map with exactly the keys "Artist" and "Title".
 */
package com.lanvedor.plus;

import android.media.MediaMetadataRetriever;

import java.util.HashMap;

/** Artist and title of an audio file, "Unknown" where the file has none. */
final class Mp3Metadata {

    static HashMap<String, String> getTags(String path) {
        String artist = null;
        String title = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        // A missing or unreadable file makes setDataSource throw a RuntimeException; both tags
        // then stay null and become "Unknown".
        try {
            retriever.setDataSource(path);
            artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            // release runs in finally so the retriever's native resources are freed even when
            // reading failed, and its own exception is only logged.
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        HashMap<String, String> tags = new HashMap<String, String>();
        // A file that has a title but no artist tag gives Artist "Unknown" with the real title.
        tags.put("Artist", artist != null ? artist : "Unknown");
        tags.put("Title", title != null ? title : "Unknown");
        return tags;
    }
}
