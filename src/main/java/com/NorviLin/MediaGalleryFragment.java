/*
 * Fills the picker base with the chat's media messages. createMediaSource reads every media row of
 * the chat named by the activity's jid extra into a fixed list, and wraps each message as a
 * ThumbnailSource that decodes its own file on demand. The picker callbacks route taps and long
 * presses to the gallery activity's selection, and isItemPicked reads the same map, so
 * refreshAdapter is all that is needed to redraw picks. Because the list is copied once, the
 * source ignores observers and refresh.
 */
package com.NorviLin;

import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;

import com.NorviLin.data.MessageStore;
import com.NorviLin.gallerypicker.MediaGalleryFragmentBase;
import com.NorviLin.gallerypicker.MediaSource;
import com.NorviLin.gallerypicker.PickerFragment;
import com.NorviLin.gallerypicker.ThumbnailSource;
import com.NorviLin.jid.Jid;
import com.NorviLin.jid.JidResolver;
import com.NorviLin.protocol.Message2;
import com.NorviLin.protocol.media.MediaMessage;
import com.lanvedor.util.MediaFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The gallery's media page: the chat's pictures, videos and gifs, newest first. */
public class MediaGalleryFragment extends MediaGalleryFragmentBase implements MediaGallery.GalleryPage {
    private final MessageStore messageStore = MessageStore.getInstance();

    public MediaGalleryFragment() {
        this.pickerProvider = new MediaGalleryPickerCallback(this);
    }

    @Override
    protected MediaSource createMediaSource() {
        Jid jid = JidResolver.getInstance().resolve(getActivity().getIntent().getStringExtra("jid"));
        List<MessageThumbnail> items = new ArrayList<>();
        // An anchor of Long.MAX_VALUE takes every media row of the chat. The cursor is closed once
        // the copy is done, since the list holds messages rather than rows.
        try (Cursor cursor = this.messageStore.getMediaMessagesCursor(jid, Long.MAX_VALUE, true)) {
            while (cursor.moveToNext()) {
                items.add(new MessageThumbnail((MediaMessage) this.messageStore.getMessageFromCursor(cursor, jid)));
            }
        }
        return new MessageSource(items);
    }

    /** Taps open the message in the viewer, or pick it while messages are selected; a long press picks. */
    PickerFragment createPickerFragment() {
        return new PickerFragment() {
            @Override
            public void onItemClicked(ThumbnailSource item, View view) {
                MediaGalleryBase gallery = (MediaGalleryBase) getActivity();
                MediaMessage message = ((MessageThumbnail) item).message;
                // While any message is selected, taps extend or shrink the selection instead of
                // opening the viewer.
                if (!gallery.selectedItems.isEmpty()) {
                    gallery.toggleSelection(message);
                } else {
                    // The viewer finds the message again from its key and its chat.
                    gallery.startActivity(MediaView.createIntent(message, message.key.remoteJid, gallery, view, 5));
                }
            }

            @Override
            public void onItemLongClicked(ThumbnailSource item) {
                ((MediaGalleryBase) getActivity()).toggleSelection(((MessageThumbnail) item).message);
            }

            @Override
            public boolean isItemPicked(ThumbnailSource item) {
                // Read on each bind, so the pick state always mirrors the gallery's map.
                return ((MediaGalleryBase) getActivity()).isMessageSelected(((MessageThumbnail) item).message);
            }
        };
    }

    @Override
    public void refreshAdapter() {
        // Rebinding every cell lets each one ask isItemPicked again after a selection change.
        this.adapter.notifyDataSetChanged();
    }

    /** Pictures have no text to search, so the page stays as it is. */
    @Override
    public void onSearchTextChanged(String search) {
    }

    private static final class MessageThumbnail implements ThumbnailSource {
        final MediaMessage message;
        private final File file;

        MessageThumbnail(MediaMessage message) {
            this.message = message;
            // A message without media data keeps a null file; its thumbnail is then null and its
            // URI falls back to the row id.
            this.file = message.mediaData == null ? null : message.mediaData.file;
        }

        @Override
        public Bitmap getThumbnail(int size) {
            if (this.file == null || !this.file.exists()) {
                return null;
            }
            // Videos take a frame from the platform helper, which ignores the requested size.
            if (getType() == 1) {
                return MediaFileUtils.createVideoThumbnail(this.file.getPath());
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first decode reads only the image's dimensions into options, without allocating
            // pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(this.file.getPath(), options);
            options.inSampleSize = 1;
            // Doubles the sample size while the smaller side would still be at least size after
            // another halving. A 4000x3000 photo at size 200 goes 1, 2, 4, 8 and stops, since
            // 3000/16 is 187, giving about 500x375. A size of 0 or less, or an unreadable file
            // whose bounds are -1, keeps the sample size at 1.
            while (size > 0 && Math.min(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= size) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile(this.file.getPath(), options);
        }

        @Override
        public Uri getUri() {
            // Items without a file still get a distinct URI built from the message row id.
            return this.file == null ? Uri.parse("message:" + this.message.rowId) : Uri.fromFile(this.file);
        }

        @Override
        public String getPath() {
            return this.file == null ? null : this.file.getPath();
        }

        @Override
        public int getType() {
            // The picker knows two types: message media type 3 maps to its video type 1, and
            // everything else maps to 0.
            return this.message.mediaType == 3 ? 1 : 0;
        }

        @Override
        public long getSize() {
            return this.message.fileSize;
        }

        @Override
        public String getMimeType() {
            return this.message.mimeType;
        }

        @Override
        public long getDateTaken() {
            return this.message.timestamp;
        }
    }

    private static final class MessageSource implements MediaSource {
        private final List<MessageThumbnail> items;

        MessageSource(List<MessageThumbnail> items) {
            this.items = items;
        }

        @Override
        public HashMap<String, String> getMetadata() {
            return new HashMap<>();
        }

        @Override
        public ThumbnailSource getItem(int index) {
            return this.items.get(index);
        }

        @Override
        public void release() {
            // Dropping the list frees the messages, and getCount then reports 0.
            this.items.clear();
        }

        /** A fixed list: the page reads the chat again through reload(). */
        @Override
        public void registerObserver(ContentObserver observer) {
        }

        @Override
        public void unregisterObserver(ContentObserver observer) {
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public void refresh() {
        }

        @Override
        public boolean isLoading() {
            return false;
        }
    }
}
