/*
 * Entry activity that runs once per launch: onCreate either starts the app-lock passcode screen
 * for a result or goes straight to openHome, and onActivityResult continues to openHome only on
 * RESULT_OK. openHome picks the chat-lock keypad or HomeActivity and always finishes this
 * activity, so it never stays on the back stack.
 */
package com.NorviLin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.gb.atnfas.CodesOther.AppLockManager;
import com.gb.atnfas.CodesOther.AppLockSingleton;
import com.gb.atnfas.CodesOther.PasscodeActivity;
import com.gb.atnfas.CodesOther.PasscodeLockActivity;
import com.gb.atnfas.GB;

/**
 * The launcher (behind the Main-Plus and Main-01..14 icons): asks for the app lock's passcode
 * when one is set, then opens the chats, through the chat lock's keypad when that lock is on,
 * and closes.
 */
public class Main extends Activity {
    private static final int REQUEST_UNLOCK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // On recreation the passcode screen is already running and its result still arrives in
            // onActivityResult, so it is not started twice.
            return;
        }
        if (AppLockSingleton.getInstance().getAppLock().isPasscodeSet()) {
            startActivityForResult(new Intent(this, PasscodeActivity.class).putExtra("type", 3), REQUEST_UNLOCK);
        } else {
            openHome();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked because REQUEST_UNLOCK is the only request; cancelling
        // the passcode closes the launcher.
        if (resultCode == RESULT_OK) {
            openHome();
        } else {
            finish();
        }
    }

    private void openHome() {
        if (GB.getjL(this) && AppLockManager.getInstance().getAppLock().isPasscodeSet()) {
            // The keypad opens HomeActivity itself once the passcode is right.
            PasscodeLockActivity.IsPassowrd = "pop";
            startActivity(new Intent(this, PasscodeLockActivity.class).putExtra("type", 3));
        } else {
            startActivity(new Intent(this, HomeActivity.class));
        }
        finish();
    }
}
