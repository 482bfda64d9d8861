/*
 * Refreshes a message's stored media after its file changes: builds a thumbnail from the file with
 * the update's options, then records it with the new file size on the message.
 */
package com.NorviLin;

import com.lanvedor.MediaData;
import com.lanvedor.util.MediaFileUtils;
import com.lanvedor.util.Preconditions;

import java.io.File;

public final class MediaFileSaver {
    private final MediaView.FileUpdate info;

    MediaFileSaver(MediaView.FileUpdate info) {
        this.info = info;
    }

    public final boolean saveFile(File file) {
        MediaView.FileUpdate update = this.info;
        byte[] thumbnail = update.createThumbnail(file, update.options);
        // A null thumbnail returns false and leaves the message and file untouched; otherwise face
        // coordinates reset to 0, the media info is written into the file and the message is
        // saved.
        if(thumbnail != null) {
            Preconditions.checkNotNull(update.message.getThumbnail()).setThumbnail(thumbnail);
            MediaData mediaData = Preconditions.checkNotNull(update.message.mediaData);
            mediaData.fileSize = file.length();
            mediaData.faceX = 0;
            mediaData.faceY = 0;
            MediaFileUtils.saveMediaInfo(file, mediaData);
            update.messageStore.updateMessage(update.message);
            return true;
        } else {
            return false;
        }
    }
}
