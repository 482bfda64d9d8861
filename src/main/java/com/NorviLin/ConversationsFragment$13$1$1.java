package com.NorviLin;

// One-shot layout listener that adjusts the list scroll for the archived row's position.
final class ConversationsFragment$13$1$1 implements android.view.ViewTreeObserver.OnGlobalLayoutListener
{
    final ConversationsFragment$13$1 runnable;

    ConversationsFragment$13$1$1(final ConversationsFragment$13$1 fragmentV2_1)
    {
        this.runnable = fragmentV2_1;
    }

    @Override
    public final void onGlobalLayout()
    {
        // Removed first so the scroll adjustment runs only for the first layout pass.
        this.runnable.animationListener.fragment.i_4.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        this.runnable.animationListener.fragment.adjustScroll(this.runnable.animationListener.position);
    }
}
