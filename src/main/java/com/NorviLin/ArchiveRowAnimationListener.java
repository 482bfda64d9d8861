/*
 * Links a row's animation to archiving. It keeps the fragment and the list position, and when the
 * animation ends it posts an ArchiveChatRunnable to the fragment's i_4 view.
 * ArchiveScrollLayoutListener later uses the same position to adjust the scroll.
 */
package com.NorviLin;

import android.view.animation.Animation;

/**
 * When the row animation ends, archives the chat at this position.
 */
final class ArchiveRowAnimationListener implements Animation.AnimationListener
{
    final int position;
    final ConversationsFragment fragment;

    ArchiveRowAnimationListener(final ConversationsFragment fragment, final int position)
    {
        this.fragment = fragment;
        this.position = position;
    }

    public final void onAnimationEnd(final Animation animation)
    {
        // Posted so the archive runs after the current frame, not inside the animation callback.
        this.fragment.i_4.post(new ArchiveChatRunnable(this));
    }

    /**
     * Repeat and start need no action; only the end of the animation triggers archiving.
     */
    public final void onAnimationRepeat(final Animation animation) {
    }

    public final void onAnimationStart(final Animation animation)
    {
    }
}
