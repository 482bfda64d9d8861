/*
 * Runs the two-step pattern setup on the shared pad screen. The first drawing is checked for
 * length and kept, the second must match it exactly, and only then is the pattern saved through
 * PatternLockUtils. A wrong step turns the pad red with a message and leaves the delayed clear to
 * wipe it, while starting a new drawing cancels that clear.
 */
package com.gb.Pattern.simple.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.gb.Pattern.lib.BasePatternActivity;
import com.gb.Pattern.lib.PatternView;
import com.gb.Pattern.simple.util.PatternLockUtils;
import com.NorviLin.R;
import com.gb.atnfas.GB;

import java.util.List;

/**
 * Sets the hidden chats' pattern: drawn once (4 dots or more), then again to confirm. Opened to
 * reach a message ("selected_msg"), it then goes on to that chat.
 */
public class SetPatternActivity2 extends BasePatternActivity implements PatternView.OnPatternListener {
    private static final int MIN_CELLS = 4;
    /**
     * Null while the first drawing is awaited. It is reset to null on a mismatch, so the user
     * starts again from the first drawing.
     */
    private List<PatternView.Cell> firstPattern;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMessageText.setText(R.string.gb_pattern_draw);
        mPatternView.setOnPatternListener(this);
        mLeftButton.setText(R.string.btn_action_Cancel);
        mLeftButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                // OnBack finishes the screen, so the caller receives the cancel result.
                PatternLockUtils.OnBack(SetPatternActivity2.this);
            }
        });
        mRightButton.setVisibility(View.GONE);
    }

    public void onPatternStart() {
        removeClearPatternRunnable();
    }

    public void onPatternCleared() {
        removeClearPatternRunnable();
    }

    public void onPatternCellAdded(List<PatternView.Cell> pattern) {
    }

    public void onPatternDetected(List<PatternView.Cell> pattern) {
        if (firstPattern == null) {
            if (pattern.size() < MIN_CELLS) {
                wrong(R.string.gb_pattern_too_short);
                return;
            }
            // Listener lists are copies, so this one stays as drawn while the pad is cleared.
            firstPattern = pattern;
            mMessageText.setText(R.string.gb_pattern_confirm);
            mPatternView.clearPattern();
        } else if (firstPattern.equals(pattern)) {
            PatternLockUtils.setPattern(pattern, this);
            Toast.makeText(this, GB.done, Toast.LENGTH_SHORT).show();
            setResult(RESULT_OK);
            if (getIntent().hasExtra("selected_msg")) {
                // All extras of this intent are passed on to the next screen, not only
                // selected_msg.
                startActivity(new Intent().setClassName(this, GB.openMessageTarget).putExtras(getIntent()));
            }
            finish();
        } else {
            firstPattern = null;
            wrong(R.string.gb_pattern_mismatch);
        }
    }

    private void wrong(int message) {
        mMessageText.setText(message);
        mPatternView.setDisplayMode(PatternView.DisplayMode.Wrong);
        postClearPatternRunnable();
    }
}
