/*
 * Inflates one viewer page for a message, wires its tap handlers to the viewer and queues the
 * picture load on the viewer's thumbnail loader, which fills the photo view later.
 */
package com.NorviLin;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.NorviLin.protocol.media.MediaMessage;

/** Builds the page of one media message: its picture, and a caption footer that opens the message in its chat. */
final class MediaPageFactory {
    final MediaView mediaView;

    MediaPageFactory(MediaView activity) {
        mediaView = activity;
    }

    View createPage(MediaMessage message) {
        // Inflated without attaching, since the pager adapter adds the returned view itself.
        View page = ViewInflater.inflate(mediaView.locale, LayoutInflater.from(mediaView), R.layout.media_view_page, mediaView.pager, false);
        PhotoView photo = (PhotoView) page.findViewById(R.id.photo);
        photo.setOnClickListener(new ChromeToggleClickListener(mediaView));
        TextView caption = (TextView) page.findViewById(R.id.caption);
        caption.setText(message.caption);
        // A null or empty caption is hidden with GONE, so it takes no space.
        caption.setVisibility(message.caption == null || message.caption.isEmpty() ? View.GONE : View.VISIBLE);
        page.findViewById(R.id.footer).setOnClickListener(new MessageClickListener(this, message));
        // INVISIBLE keeps the footer's space, so toggling the chrome does not shift the page.
        page.findViewById(R.id.footer).setVisibility(mediaView.chromeVisible ? View.VISIBLE : View.INVISIBLE);
        mediaView.thumbnailLoader.load(new MediaView.ThumbnailLoader.Request(photo, message));
        return page;
    }
}
