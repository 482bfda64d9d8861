/*
 * Lets the owner wire a send action and an enabled check into an entry's key handling.
 */
package com.NorviLin;

import android.view.KeyEvent;
import android.view.View;

/** The entry's keys: Enter (without shift) sends while the check allows it; otherwise it is typed. */
public final class InputHandler implements View.OnKeyListener {
    private final EnabledCheck check;
    private final Runnable send;

    public InputHandler(EnabledCheck check, Runnable send) {
        this.check = check;
        this.send = send;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        // Returning false leaves the key to the view, so Shift+Enter, or Enter while disabled, is
        // handled as ordinary typing.
        if (keyCode != KeyEvent.KEYCODE_ENTER || event.isShiftPressed() || !check.isEnabled()) {
            return false;
        }
        // Sends only on key down but consumes the up event too, so one press sends once and its
        // release types nothing.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            send.run();
        }
        return true;
    }

    public interface EnabledCheck {
        boolean isEnabled();
    }
}
