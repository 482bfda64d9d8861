/*
 * A text span for links in messages: Android calls updateDrawState to paint it underlined in the
 * given colours, and calls onClick on a tap, which hands the parsed URL to LinkOpener.
 */
package com.NorviLin;

import android.net.Uri;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.NorviLin.core.AppConfig;

/** A link in a message's text, drawn in its colour on its highlight; a tap opens it. */
public class LinkButton extends ClickableSpan {
    /**
     * Package-private so other classes in this package can read which link a span holds.
     */
    final String url;
    private final LinkOpener linkOpener;
    private final int color;
    private final int highlightColor;

    public LinkButton(MessageWorker messageWorker, AppConfig settings, LinkOpener linkOpener, String url, int type, int color, int highlightColor) {
        this.linkOpener = linkOpener;
        this.url = url;
        this.color = color;
        this.highlightColor = highlightColor;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setColor(color);
        // bgColor paints behind the link text at all times, not just while it is pressed.
        paint.bgColor = highlightColor;
        paint.setUnderlineText(true);
    }

    @Override
    public void onClick(View view) {
        linkOpener.open(view.getContext(), Uri.parse(url));
    }
}
