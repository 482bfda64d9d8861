/*
 * Collects four-digit codes from the ten keypad buttons and acts on each one according to the mode
 * in type, always against the single app lock from AppLockSingleton. onClick gathers digits, and
 * every fourth digit empties the field and hands the code to onPasscode. onPasscode keeps state
 * across codes in firstEntry and, when changing the passcode, in type itself. The screen closes
 * only through done; leaving any other way gives the default canceled result.
 */
package com.gb.atnfas.CodesOther;

import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.NorviLin.R;
import com.gb.atnfas.GB;

/**
 * The app lock's keypad, the twin of PasscodeLockActivity on the "lock" layout. Extra "type":
 * 0 sets a passcode (entered twice), 1 removes it, 2 changes it (old one first), 3 unlocks;
 * each ends with RESULT_OK. A wrong passcode shakes the pad and clears it.
 */
public class PasscodeActivity extends AppBaseActivity implements View.OnClickListener {
    /** Why the pad is shown ("ChangePass" from the settings). */
    public static String IsPassowrd = "null";
    private int type;
    private String firstEntry;
    private EditText codeField;
    private TextView message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lock);
        message = (TextView) findViewById(R.id.tv_message);
        codeField = (EditText) findViewById(R.id.passcode_1);
        // TYPE_NULL keeps the soft keyboard away, so digits come only from the buttons.
        codeField.setInputType(InputType.TYPE_NULL);
        codeField.setTransformationMethod(PasswordTransformationMethod.getInstance());
        // A missing type means unlock.
        type = getIntent().getIntExtra("type", 3);
        String text = getIntent().getStringExtra("message");
        if (text != null) message.setText(text);
        // The buttons are looked up by the names button0 to button9 through GB.getid.
        for (int i = 0; i <= 9; i++) findViewById(GB.getid("button" + i, this)).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i <= 9; i++) {
            if (v.getId() == GB.getid("button" + i, this)) codeField.append(String.valueOf(i));
        }
        // A length above 3 means four digits. The code is taken and the field emptied before it is
        // checked, so a wrong code leaves the pad blank.
        if (codeField.length() > 3) {
            String code = codeField.getText().toString();
            codeField.setText("");
            onPasscode(code);
        }
    }

    private void onPasscode(String code) {
        AppLock lock = AppLockSingleton.getInstance().getAppLock();
        switch (type) {
            case 0:
                if (firstEntry == null) {
                    firstEntry = code;
                    message.setText(R.string.reenter_passcode);
                } else if (firstEntry.equals(code)) {
                    lock.setPasscode(code);
                    done();
                } else {
                    // A mismatch drops the first entry, so setting starts over with a fresh first
                    // code.
                    firstEntry = null;
                    message.setText(R.string.enter_passowrd);
                    onError();
                }
                break;
            case 1:
                if (!lock.checkPasscode(code)) {
                    onError();
                    break;
                }
                lock.setPasscode(null);
                done();
                break;
            case 2:
                if (!lock.checkPasscode(code)) {
                    onError();
                    break;
                }
                // Once the old code checks out, the activity switches to setting mode, so the next
                // two codes set the new passcode through case 0.
                type = 0;
                message.setText(R.string.enter_passowrd);
                break;
            default:
                if (lock.checkPasscode(code)) done();
                else onError();
        }
    }

    private void done() {
        setResult(RESULT_OK);
        finish();
    }

    private void onError() {
        Toast.makeText(this, R.string.passcode_wrong, Toast.LENGTH_SHORT).show();
        findViewById(R.id.ll_applock).startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake2));
    }
}
