/*
 * Hosts at most one popup view as its last child. showPopup replaces any current popup, hidePopup
 * removes it, and isPopupShowing reports whether the popup field is set.
 */
package com.NorviLin;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/** A vertical layout that can show an emoji popup below its other children, in place of the keyboard. */
public class EmojiPopupLayout extends LinearLayout {
    /**
     * Applied in showPopup, so a change takes effect only with the next popup shown.
     */
    private int popupBackgroundColor;
    private View popup;

    public EmojiPopupLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public EmojiPopupLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public EmojiPopupLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public EmojiPopupLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setOrientation(VERTICAL);
    }

    public void setEmojiPopupBackgroundColor(int color) {
        popupBackgroundColor = color;
    }

    public boolean isPopupShowing() {
        return popup != null;
    }

    public void showPopup(View content) {
        // Removing the old popup first keeps a single popup child when show is called twice.
        hidePopup();
        popup = content;
        popup.setBackgroundColor(popupBackgroundColor);
        // Added last, so the vertical orientation puts it below every other child.
        addView(popup, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void hidePopup() {
        if (popup != null) {
            removeView(popup);
            popup = null;
        }
    }
}
