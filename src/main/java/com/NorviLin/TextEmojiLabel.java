/*
 * Shows user-written text in a WaTextView. Every text setter passes through setEmojiText, which
 * hands the text to setText unchanged. reset clears both the text and the compound drawables.
 */
package com.NorviLin;

import android.content.Context;
import android.util.AttributeSet;

import java.util.List;

/**
 * A label for text people wrote (names, statuses, notes). The emoji code does not build yet, so the
 * text is shown as written, and no search terms are marked (callers pass none).
 */
public class TextEmojiLabel extends WaTextView {
    public TextEmojiLabel(Context context) {
        super(context);
    }

    public TextEmojiLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextEmojiLabel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The other setters all end here, so a change to how text is shown only needs to be made in
     * this method.
     */
    public void setEmojiText(CharSequence text, List<String> searchTerms) {
        setText(text);
    }

    /**
     * Delegates with the same arguments, so it behaves exactly like setEmojiText.
     */
    public void setHighlightedText(CharSequence text, List<String> searchTerms) {
        setEmojiText(text, searchTerms);
    }

    public void setTextWithEmoji(CharSequence text, List<String> searchTerms) {
        setEmojiText(text, searchTerms);
    }

    /** The name a contact gave themselves; callers mark it with a leading "~". */
    public void setPushName(CharSequence name, List<String> searchTerms) {
        setEmojiText(name, searchTerms);
    }

    /** Back to an empty label, as a recycled row needs before it shows a label of its own. */
    public void reset() {
        setText(null);
        // The compound drawables are cleared as well, so an icon set for an earlier row does not
        // stay on the recycled view.
        setCompoundDrawables(null, null, null, null);
    }
}
