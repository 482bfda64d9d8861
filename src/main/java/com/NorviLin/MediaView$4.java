package com.NorviLin;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.NorviLin.protocol.media.MediaMessage;

/** Builds the page of one media message: its picture, and a caption footer that opens the message in its chat. */
final class MediaView$4 {
    final MediaView this$0;

    MediaView$4(MediaView activity) {
        this$0 = activity;
    }

    View createPage(MediaMessage message) {
        View page = ViewInflater.inflate(this$0.locale, LayoutInflater.from(this$0), R.layout.media_view_page, this$0.pager, false);
        PhotoView photo = (PhotoView) page.findViewById(R.id.photo);
        photo.setOnClickListener(new ChromeToggleClickListener(this$0));
        TextView caption = (TextView) page.findViewById(R.id.caption);
        caption.setText(message.caption);
        caption.setVisibility(message.caption == null || message.caption.isEmpty() ? View.GONE : View.VISIBLE);
        page.findViewById(R.id.footer).setOnClickListener(new MessageClickListener(this, message));
        page.findViewById(R.id.footer).setVisibility(this$0.chromeVisible ? View.VISIBLE : View.INVISIBLE);
        this$0.thumbnailLoader.load(new MediaView.ThumbnailLoader.Request(photo, message));
        return page;
    }
}
