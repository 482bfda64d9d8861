/*
 * Every label starts at three lines with an ending ellipsis, and setExpanded switches between that
 * limit and no limit. Each layout recomputes whether the text is cut. A click while the label is
 * at the three-line limit first offers the tap to the listener.
 */
package com.NorviLin;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

/**
 * A label cut to a few lines; a tap on the cut text asks its listener, and unless the listener
 * takes it the label opens to its full length.
 */
public class ReadMoreTextView extends TextEmojiLabel {
    private static final int COLLAPSED_LINES = 3;
    private ReadMoreListener readMoreListener;
    public boolean expanded;
    public boolean expandable;

    public ReadMoreTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMaxLines(COLLAPSED_LINES);
        setEllipsize(TextUtils.TruncateAt.END);
    }

    public void setReadMoreListener(ReadMoreListener listener) {
        readMoreListener = listener;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        setMaxLines(expanded ? Integer.MAX_VALUE : COLLAPSED_LINES);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // expandable holds when the label is open, or when the last laid-out line is ellipsized,
        // which means the text did not fit in three lines; before a layout exists it stays false
        // unless expanded.
        this.expandable = this.expanded || (getLayout() != null && getLineCount() > 0 && getLayout().getEllipsisCount(getLineCount() - 1) > 0);
    }

    @Override
    public boolean performClick() {
        if (getMaxLines() == COLLAPSED_LINES && (readMoreListener == null || !readMoreListener.onReadMore())) {
            setMaxLines(Integer.MAX_VALUE);
        }
        return super.performClick();
    }

    /** Returns true when it handled the tap itself. */
    public interface ReadMoreListener {
        boolean onReadMore();
    }

    public interface OnReadMoreListener extends ReadMoreListener {
    }
}
