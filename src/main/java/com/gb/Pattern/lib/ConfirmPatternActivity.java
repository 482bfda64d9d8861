/*
 * Asks the user to draw their lock pattern and, when it matches, sends them onward according to
 * the extras that launched this screen. The pattern view reports each stroke to the listener
 * methods here. A wrong stroke shows an error, schedules a clear, vibrates and raises a failure
 * count that survives recreation through the saved state bundle. A correct stroke runs
 * onConfirmed, which reopens a conversation at a selected message, opens the hidden chats list, or
 * passes the ids in the "array" extra to GB.v and returns home. With no stored pattern, the
 * set-pattern screen runs first, and this screen closes unless that screen returns RESULT_OK.
 */
package com.gb.Pattern.lib;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.Vibrator;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.NorviLin.Conversation;
import com.NorviLin.HomeActivity;
import com.NorviLin.jid.JidResolver;
import com.NorviLin.protocol.Message2.MessageKey;
import com.gb.Pattern.simple.app.SetPatternActivity2;
import com.gb.Pattern.simple.util.PatternLockUtils;
import com.gb.atnfas.GB;
import com.gb.atnfas.HideChats;
import com.zaltevan.lockpattern.DialogPattern;
import com.zaltevan.lockpattern.interfaces.DialogInterface;
import com.lanvedor.util.MessageKeyIntentUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ConfirmPatternActivity extends BasePatternActivity implements DialogInterface, PatternView.OnPatternListener {

    /**
     * Uses the first user-defined result slot, so it can't collide with RESULT_OK or
     * RESULT_CANCELED.
     */
    public static final int RESULT_FORGOT_PASSWORD = RESULT_FIRST_USER;

    /**
     * Bundle key under which onSaveInstanceState stores the failure count and onCreate restores
     * it.
     */
    private static final String KEY_NUM_FAILED_ATTEMPTS = "num_failed_attempts";

    /**
     * Only onWrongPattern increments it, and it starts at 0 on a fresh launch.
     */
    protected int mNumFailedAttempts;

    private float mDisplayDensity;

    //second password
    private DialogInterface mInterfaceSPD;

    /**
     * These three are read from the launching intent in onCreate and forwarded unchanged to the
     * conversation or set-pattern screen.
     */
    Parcelable parcelable;
    long messageTimestamp;
    String jid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        parcelable = getIntent().getParcelableExtra(GB.l());
        messageTimestamp = getIntent().getLongExtra(GB.d(true), 0);
        jid = getIntent().getStringExtra("jid");

        mPatternView.setInStealthMode(isStealthModeEnabled());
        mPatternView.setOnPatternListener(this);
        mLeftButton.setText(GB.getstr("btn_action_Cancel"));
        mLeftButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onCancel();
            }
        });
        mRightButton.setText(GB.getstr("forgot_Pass_title"));
        mRightButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onForgotPassword();
            }
        });

        // Reads the prompt aloud through accessibility services once the buttons and listeners are
        // in place.
        ViewAccessibilityCompat.announceForAccessibility(mMessageText, mMessageText.getText());

        if (savedInstanceState == null) {
            mNumFailedAttempts = 0;
        } else {
            // Restore from previous state
            mNumFailedAttempts = savedInstanceState.getInt(KEY_NUM_FAILED_ATTEMPTS);
        }

        // Handed to the restore dialog builder so that the dialog's callbacks return to this
        // activity.
        mInterfaceSPD = this;
        // The first time, the pattern is set before it can be drawn here.
        if (savedInstanceState == null && !PatternLockUtils.hasPattern(this)) {
            // Runs only when savedInstanceState is null, so recreating the screen after a rotation
            // won't launch the set-pattern screen a second time.
            startActivityForResult(new Intent(this, SetPatternActivity2.class), 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so any non-OK result closes this screen, such as
        // backing out of setting a pattern.
        if (resultCode != RESULT_OK) {
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_NUM_FAILED_ATTEMPTS, mNumFailedAttempts);
    }

    ////////////////////////////////////////////////////////////////////////////
    // PatternView listeners

    public void onPatternStart() {
        // A new stroke cancels any pending clear, so the clear can't wipe the stroke being drawn,
        // and it drops the error colouring.
        removeClearPatternRunnable();
        mPatternView.setDisplayMode(PatternView.DisplayMode.Correct);
    }

    public void onPatternCellAdded(List<PatternView.Cell> pattern) {
    }

    public void onPatternDetected(List<PatternView.Cell> pattern) {
        if (isPatternCorrect(pattern)) {
            onConfirmed();
        } else {
            mMessageText.setText(GB.getstr("Title_patternError"));
            mPatternView.setDisplayMode(PatternView.DisplayMode.Wrong); 
            // The wrong pattern stays visible in error mode until the posted clear runs.
            postClearPatternRunnable();
            ViewAccessibilityCompat.announceForAccessibility(mMessageText, mMessageText.getText());
            onWrongPattern();
            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
 		    // A short 200 ms buzz marks the failed attempt.
 		    v.vibrate(200);
        }
    }

    public void onPatternCleared() {
        removeClearPatternRunnable();
    }

    /**
     * Subclasses may return true to hide the drawn path.
     */
    protected boolean isStealthModeEnabled() {
        return false;
    }

    protected boolean isPatternCorrect(List<PatternView.Cell> pattern) {
        return PatternLockUtils.isPatternCorrect(pattern, this);
    }

    protected void onConfirmed() {
            
            // Unless GB.IsGB equals "GB", a correct pattern only leads on to the set-pattern
            // screen.
            if(GB.IsGB.equals("GB"))
            {
               if(getIntent().hasExtra("selected_msg"))
               {GB.u("onConfirmed","llllll");
               // CLEAR_TOP removes any activities above an existing Conversation in the task, so
               // returning lands on the requested chat.
               Intent goo =  new Intent(ConfirmPatternActivity.this, Conversation.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra("jid", jid)
                        .putExtra("selected_msg", "open")
                        .putExtra(GB.l(), parcelable)
                        .putExtra(GB.d(true), messageTimestamp);
                String messageKeyId = getIntent().getStringExtra("fMessageKeyId");
                GB.u("onConfirmed",messageKeyId);
                // The key is built from the resolved jid, with false as its second argument and
                // the id from the "fMessageKeyId" extra, and is attached to the intent.
                MessageKey messageKey = new MessageKey(JidResolver.getInstance().resolve(jid), false, messageKeyId);
                MessageKeyIntentUtil.putMessageKey(goo,messageKey);
                
                startActivity(goo);
                finish();
               }else if(getIntent().hasExtra("r"))
               {
                   Intent i = new Intent(this, HideChats.class);
                   startActivity(i);
                   finish();
                }else
                {
		// Each element is cast to String and passed to GB.v with 1, and an empty list skips the
		// loop.
		final ArrayList wm = getIntent().getParcelableArrayListExtra("array");

                if (!wm.isEmpty()) {
                    Iterator rid = wm.iterator();
                    while (rid.hasNext()) {
                        String id = (String) rid.next();
                        GB.v(1, id);
                    }
                }
                Toast.makeText(this,GB.done, Toast.LENGTH_SHORT).show();
                
                Intent i = new Intent(this, HomeActivity.class);
                i.putExtra("uu","uu");
                startActivity(i);
                finish();
               
            }
                
                
                }else{
                startActivity(new Intent(this, SetPatternActivity2.class));
                finish();}
            
    }

    protected void onWrongPattern() {
        mNumFailedAttempts++;
    }

    protected void onCancel() {
                setResult(RESULT_CANCELED);
                // RESULT_CANCELED is set before control passes to PatternLockUtils.OnBack.
                PatternLockUtils.OnBack(this);
    }

    protected void onForgotPassword() {
        // The screen density is given to the builder to size the dialog.
        mDisplayDensity = getResources().getDisplayMetrics().density;
        DialogPattern mSecondPassDialog = null;
        if (mSecondPassDialog == null) {
                // The answer must be 4 to 20 characters long and is hidden while typed.
                mSecondPassDialog = new DialogPattern.Builder(this, mDisplayDensity, 1, mInterfaceSPD)
                        .setTitleStr(GB.getString(this,GB.getstr("forgot_Pass_title")))
                        .setMessageStr(GB.getString(this,GB.getstr("dialog_restore_Pass_message")))
                        .setPositiveStr(GB.getString(this,GB.getstr("dialog_restore_Pass_pos")))
                        .setNegativeStr(GB.getString(this,GB.getstr("dialog_restore_Pass_neg")))
                        .setMinAnswerLength(4)
                        .setMaxAnswerLength(20)
                        .setShowAnswerBoolean(false)
                        .build();
         }
        mSecondPassDialog.show();
    }

    @Override
    public void setSecondPassCanceled() {
        
    }

    @Override
    public void secondPassCreated(String secondPass, EditText et) {
        
    }

    @Override
    public void passRestoreConfirmed() {
        // When the screen was opened for a message, the same extras are forwarded so that the
        // set-pattern screen receives the chat and message details.
        final Intent i = new Intent(this, SetPatternActivity2.class);
        i.putExtra("ab", "ab");
       if(getIntent().hasExtra("selected_msg"))
               {
        
                        i.putExtra("jid", jid)
                        .putExtra("selected_msg", "open")
                        .putExtra(GB.l(), parcelable)
                        .putExtra(GB.d(true), messageTimestamp);
                      GB.u("passrestore","done");
               }
      
        startActivity(i);
         Toast.makeText(this, GB.getstr("snack_forgot_Pass_Success"), Toast.LENGTH_LONG).show();
         finish();
    }

    @Override
    public void passRestoreFailed() {
         // After a failed restore the screen stays open so the user can draw again or retry.
         Toast.makeText(this, GB.getstr("snack_forgot_Pass_Failed"), Toast.LENGTH_LONG).show();
        
    }
}
