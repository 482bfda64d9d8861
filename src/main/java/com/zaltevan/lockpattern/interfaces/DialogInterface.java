/*
 * Callbacks reporting dialog outcomes: a second password created or canceled, and a password
 * restore confirmed or failed.
 */
package com.zaltevan.lockpattern.interfaces;

import android.widget.EditText;

public interface DialogInterface {
    void secondPassCreated(String pass, EditText passwordEditText);

    void setSecondPassCanceled();

    void passRestoreConfirmed();

    void passRestoreFailed();
}
