/*
 * Extends the base row with an image view and a download label. bind lets the base fill the quote
 * and status, then replaces the text with the caption. It picks the picture from the downloaded
 * file, or from the thumbnail bytes when there is no file picture.
 */
package com.NorviLin.conversationrow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.NorviLin.R;
import com.NorviLin.protocol.Message2;
import com.NorviLin.protocol.Thumbnail;
import com.NorviLin.protocol.media.MediaMessage;
import com.lanvedor.MediaData;

/**
 * A picture, video, GIF or sticker message's row: the picture (its file once downloaded, else the message's thumbnail),
 * the caption where there is one and, until the file is downloaded, "Download" (a tap on the row downloads it or opens
 * the viewer).
 */
public class ConversationRowImage extends ConversationRow {
    final ImageView imageView;
    final TextView mediaStateView;

    public ConversationRowImage(Context context) {
        super(context);
        imageView = new ImageView(context);
        imageView.setAdjustViewBounds(true);
        // Caps the picture's height at half the screen width, with bounds adjusted to keep the
        // aspect ratio.
        imageView.setMaxHeight(getResources().getDisplayMetrics().widthPixels / 2);
        mediaStateView = new TextView(context);
        mediaStateView.setText(R.string.download);
        // Index 1 puts the picture after the quote; index 3 then puts the label after the text and
        // before the status.
        addView(imageView, 1);
        addView(mediaStateView, 3);
    }

    /** Pictures (1), videos (3), GIFs (13) and stickers (20). */
    public static boolean shows(Message2 message) {
        return message instanceof MediaMessage && (message.mediaType == 1 || message.mediaType == 3 || message.mediaType == 13 || message.mediaType == 20);
    }

    @Override
    public void bind(Message2 message, boolean changed) {
        // The base sets the message text first; the caption overwrites it here.
        super.bind(message, changed);
        MediaMessage media = (MediaMessage) message;
        textView.setText(media.caption);
        textView.setVisibility(TextUtils.isEmpty(media.caption) ? GONE : VISIBLE);
        MediaData data = media.mediaData;
        // Own messages count as downloaded once the file exists; received ones also need
        // transferred.
        boolean downloaded = data != null && data.file != null && data.file.exists() && (media.key.fromMe || data.transferred);
        // Videos (3) are never decoded from the file, so they always show the thumbnail.
        Bitmap picture = downloaded && media.mediaType != 3 ? decode(data.file.getPath()) : null;
        Thumbnail thumbnail = media.getThumbnail();
        // Thumbnail bytes are read only when no file picture was made: loaded ones are used
        // directly, otherwise they come through resolveThumbnail.
        byte[] bytes = picture != null || thumbnail == null ? null : thumbnail.isLoaded() ? thumbnail.getThumbnail() : thumbnail.resolveThumbnail();
        if (bytes != null) {
            picture = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }
        // A null bitmap clears the view, so a reused row shows no old picture.
        imageView.setImageBitmap(picture);
        mediaStateView.setVisibility(downloaded ? GONE : VISIBLE);
    }

    /** The file scaled down to at most about 512 pixels a side. */
    private static Bitmap decode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size into outWidth and outHeight.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        // Doubles the sample size until the longer side fits. For 2000 by 1500 it tries 2000 at 1,
        // 1000 at 2 and 500 at 4, so it decodes at sample 4. If the size could not be read, the
        // out values are -1 and the file decodes unscaled.
        while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize == 0 ? 1 : options.inSampleSize) > 512) {
            options.inSampleSize = options.inSampleSize == 0 ? 2 : options.inSampleSize * 2;
        }
        return BitmapFactory.decodeFile(path, options);
    }
}
