/*
 * Clickable span that keeps the paint's current colour and only turns off the underline; a tap is
 * passed on as a click on the view that holds the text.
 */
package com.NorviLin;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/** The name part of an @mention in a preview: drawn in the text's colour, not underlined; a tap goes to the view that shows it. */
public final class MentionSpan extends ClickableSpan {
    public MentionSpan(Context context) {
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setUnderlineText(false);
    }

    @Override
    public void onClick(View widget) {
        // performClick runs the widget's own click handling, so a tap on the mention acts like a
        // tap anywhere on that view.
        widget.performClick();
    }
}
