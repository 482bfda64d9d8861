/*
 * Builds the shared screen for pattern steps in code: a message on top, the pattern pad filling
 * the space left over, and a row of two equal buttons, all kept in protected fields for subclasses
 * to set up. It also owns one delayed task that clears the pad. Subclasses post that task after a
 * wrong pattern and remove it when a new drawing starts, so a fresh pattern is not wiped.
 */
package com.gb.Pattern.lib;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.NorviLin.R;
import com.gb.atnfas.GB;

/**
 * Screen of a pattern step: a message, the pad and two buttons below it. A wrong pattern stays
 * shown for two seconds (postClearPatternRunnable) unless a new one starts.
 */
public class BasePatternActivity extends Activity {
    private static final int CLEAR_PATTERN_DELAY_MILLI = 2000;

    protected TextView mMessageText;
    protected PatternView mPatternView;
    protected Button mLeftButton;
    protected Button mRightButton;

    private final Runnable clearPatternRunnable = new Runnable() {
        public void run() {
            mPatternView.clearPattern();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // GB.setStyle runs before super.onCreate and before any view is made, so whatever it
        // applies is in place when the views are built.
        GB.setStyle(this);
        super.onCreate(savedInstanceState);
        // Padding of 16 dp converted to pixels, for example 32 px at density 2.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        mMessageText = new TextView(this);
        mMessageText.setGravity(Gravity.CENTER);
        mMessageText.setText(R.string.gb_pattern_draw_unlock);
        root.addView(mMessageText, new LinearLayout.LayoutParams(-1, -2));
        mPatternView = new PatternView(this);
        // Height 0 with weight 1 lets the pad take all the height that the message and the buttons
        // leave.
        root.addView(mPatternView, new LinearLayout.LayoutParams(-1, 0, 1f));
        LinearLayout buttons = new LinearLayout(this);
        mLeftButton = new Button(this);
        mRightButton = new Button(this);
        buttons.addView(mLeftButton, new LinearLayout.LayoutParams(0, -2, 1f));
        buttons.addView(mRightButton, new LinearLayout.LayoutParams(0, -2, 1f));
        root.addView(buttons, new LinearLayout.LayoutParams(-1, -2));
        setContentView(root);
    }

    protected void removeClearPatternRunnable() {
        mPatternView.removeCallbacks(clearPatternRunnable);
    }

    protected void postClearPatternRunnable() {
        // Removing the task first keeps at most one clear pending and restarts the two-second
        // wait.
        removeClearPatternRunnable();
        mPatternView.postDelayed(clearPatternRunnable, CLEAR_PATTERN_DELAY_MILLI);
    }
}
