/*
 * Reply screen opened from status playback. It records status events when a reply opens and when
 * it closes. The window goes fullscreen before the superclass builds the layout. A global layout
 * listener then moves the reply view so it sits just above the visible bottom of the window, once
 * at once and again after the long animation time. The listener and any pending run are removed in
 * onDestroy().
 */
package com.NorviLin.statusplayback;

import android.view.WindowManager;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewTreeObserver;

import com.NorviLin.MessageReplyActivity;
import com.NorviLin.StatusTabStats;
import com.NorviLin.ranking.StatusCache;
import com.lanvedor.util.SystemUiUtils;

public class StatusReplyActivity extends MessageReplyActivity
{
    
    public StatusReplyActivity()
    {
        // The window frame Rect is reused on each adjustment to avoid allocating on every layout
        // pass.
        this.windowFrame = new Rect();
        this.adjustRunnable = () ->
                StatusReplyActivity.adjustReplyPosition(StatusReplyActivity.this);
        this.statusCache = StatusCache.getInstance();
        this.statusStore = StatusTabStats.getInstance();
        // Adjusts at once and then again after the platform's long animation time. Removing the
        // pending run first keeps at most one delayed adjustment queued.
        this.layoutListener = new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public final void onGlobalLayout()
            {
                adjustReplyPosition(StatusReplyActivity.this);
                StatusReplyActivity.this.rootView.removeCallbacks(StatusReplyActivity.this.adjustRunnable);
                StatusReplyActivity.this.rootView.postDelayed(StatusReplyActivity.this.adjustRunnable,
                        StatusReplyActivity.this.getResources().getInteger(
                                android.R.integer.config_longAnimTime));
            }
        };
    }
    
    @Override
    protected final void onReplyOpened()
    {
        // Records an event for the message being replied to. The close case below uses a different
        // event code.
        this.statusStore.recordStatusEvent(this.message, 1);
    }
    
    @Override
    protected final void onReplyClosed()
    {
        this.statusStore.recordStatusEvent(this.message, 2);
    }
    
    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        // Window flags are set before super.onCreate(), so they are in place when the superclass
        // builds the layout.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        super.onCreate(savedInstanceState);
        // If the superclass set no root view, no listener is added. onDestroy() checks for this
        // too.
        if(this.rootView == null)
        {
            return;
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            this.rootView.setSystemUiVisibility(4);
        }
        this.rootView.getViewTreeObserver().addOnGlobalLayoutListener(this.layoutListener);
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if(this.rootView != null)
        {
            // Removes the listener and any queued adjustment, so neither runs after destruction.
            this.rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this.layoutListener);
            this.rootView.removeCallbacks(this.adjustRunnable);
        }
    }
    
    /**
     * Moves the reply view so its top sits at the visible bottom minus its height, the bottom
     * inset and the root's screen y. For example, bottom 1800, height 200, inset 0 and root y 0
     * give 1600.
     */
    public static void adjustReplyPosition(final StatusReplyActivity activity)
    {
        activity.rootView.getWindowVisibleDisplayFrame(activity.windowFrame);
        final int[] location = new int[2];
        activity.rootView.getLocationOnScreen(location);
        int offset = activity.windowFrame.bottom - activity.replyView
                .getMeasuredHeight() - activity.getBottomInset() -
                location[1];
        if(SystemUiUtils.hasTranslucentStatusBar())
        {
            // Subtract the status bar height when it overlaps the window
            int statusBarHeightId = activity.getResources().getIdentifier("status_bar_height",
                                "dimen", "android");
            int statusBarHeight = statusBarHeightId > 0
                    ? activity.getResources().getDimensionPixelSize(statusBarHeightId)
                    : 0;
            offset -= statusBarHeight;
        }
        // Shifts by the difference from the current top. For example, a top of 1500 moves by 28 to
        // reach 1528.
        android.support.v4.view.ViewCompat.offsetTopAndBottom(activity.replyView, offset - activity.replyView.getTop());
    }
    
    /**
     * Holds the visible display frame filled on each adjustment.
     */
    private final Rect windowFrame;
    public final Runnable adjustRunnable;
    private final StatusCache statusCache;
    private final StatusTabStats statusStore;
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener;
}
