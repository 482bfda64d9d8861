/*
 * Runs the fragment's scroll adjustment after the list has laid out without the archived row. It
 * reaches the fragment and the position back through the ArchiveChatRunnable and its animation
 * listener.
 */
package com.NorviLin;

// One-shot layout listener that adjusts the list scroll for the archived row's position.
final class ArchiveScrollLayoutListener implements android.view.ViewTreeObserver.OnGlobalLayoutListener
{
    final ArchiveChatRunnable runnable;

    ArchiveScrollLayoutListener(final ArchiveChatRunnable runnable)
    {
        this.runnable = runnable;
    }

    @Override
    public final void onGlobalLayout()
    {
        // Removed first so the scroll adjustment runs only for the first layout pass.
        this.runnable.animationListener.fragment.i_4.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        // The position passed is the index the row had when its animation was set up.
        this.runnable.animationListener.fragment.adjustScroll(this.runnable.animationListener.position);
    }
}
