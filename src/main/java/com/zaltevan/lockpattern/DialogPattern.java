/*
 * Shows an AlertDialog with one text field for a second password, configured through Builder and
 * driven by Builder.mode. On OK in mode 0, it stores the answer's SHA-1 hex in the default
 * SharedPreferences and passes the answer to secondPassCreated. In any other mode, it hashes the
 * answer, compares it with the stored value and calls passRestoreConfirmed or passRestoreFailed.
 * Cancel is reported only in mode 0. The OK button follows the answer's length against the
 * builder's bounds.
 */
package com.zaltevan.lockpattern;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

import com.zaltevan.lockpattern.interfaces.DialogInterface;

import java.security.MessageDigest;

/**
 * The second-password dialog of the pattern lock. Mode 0 sets the second password (its SHA-1 is
 * stored, then secondPassCreated); mode 1 restores: the answer is checked against it and
 * passRestoreConfirmed or passRestoreFailed follows. OK is enabled for answers of min..max chars.
 */
public final class DialogPattern {
    private static final String KEY_SECOND_PASS_SHA1 = "pref_key_second_pass_sha1";

    private final Builder b;

    private DialogPattern(Builder builder) {
        this.b = builder;
    }

    public void show() {
        final EditText answer = new EditText(b.context);
        // The 16 dp padding is converted with the caller's density, so density 2.0 gives 32 px.
        int pad = (int) (16 * b.density);
        answer.setPadding(pad, pad, pad, pad);
        // The visible-password variation shows the typed characters; otherwise they are masked.
        answer.setInputType(InputType.TYPE_CLASS_TEXT
                | (b.showAnswer ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD));
        AlertDialog dialog = new AlertDialog.Builder(b.context).setTitle(b.title).setMessage(b.message).setView(answer)
                .setPositiveButton(b.positive, (d, which) -> answered(answer))
                .setNegativeButton(b.negative, (d, which) -> {
                    // In any other mode, cancel closes the dialog without a callback.
                    if (b.mode == 0) b.callbacks.setSecondPassCanceled();
                })
                .show();
        // The button is fetched after show() because AlertDialog creates its buttons only then;
        // before that, getButton would return null.
        final Button ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // OK starts disabled even when minLength is 0, so it needs at least one edit before it can
        // be pressed.
        ok.setEnabled(false);
        answer.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // The bounds are inclusive: with min 4 and max 8, lengths 4 through 8 enable OK.
                ok.setEnabled(s.length() >= b.minLength && s.length() <= b.maxLength);
            }
        });
    }

    private void answered(EditText answer) {
        String text = answer.getText().toString();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(b.context);
        if (b.mode == 0) {
            // apply writes asynchronously, and the stored value replaces any earlier second
            // password.
            prefs.edit().putString(KEY_SECOND_PASS_SHA1, sha1(text)).apply();
            // The callback receives the plain answer and the EditText itself.
            b.callbacks.secondPassCreated(text, answer);
        } else if (sha1(text).equals(prefs.getString(KEY_SECOND_PASS_SHA1, null))) {
            b.callbacks.passRestoreConfirmed();
        } else {
            b.callbacks.passRestoreFailed();
        }
    }

    private static String sha1(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            // Each digest byte becomes two lowercase hex digits, giving a 40-character string.
            for (byte x : MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"))) hex.append(String.format("%02x", x));
            return hex.toString();
        } catch (Exception e) {
            // Checked exceptions from the digest lookup or the encoding name surface as an
            // IllegalStateException.
            throw new IllegalStateException(e);
        }
    }

    public static final class Builder {
        final Context context;
        final float density;
        final int mode;
        final DialogInterface callbacks;
        /**
         * Strings that are never set stay null and are passed as null to the AlertDialog builder.
         */
        String title, message, positive, negative;
        /**
         * maxLength defaults to Integer.MAX_VALUE and minLength to 0, so without the setters any
         * length enables OK after the first edit.
         */
        int minLength, maxLength = Integer.MAX_VALUE;
        boolean showAnswer;

        public Builder(Context context, float density, int mode, DialogInterface callbacks) {
            this.context = context;
            this.density = density;
            this.mode = mode;
            this.callbacks = callbacks;
        }

        public Builder setTitleStr(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessageStr(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveStr(String positive) {
            this.positive = positive;
            return this;
        }

        public Builder setNegativeStr(String negative) {
            this.negative = negative;
            return this;
        }

        public Builder setMinAnswerLength(int minLength) {
            this.minLength = minLength;
            return this;
        }

        public Builder setMaxAnswerLength(int maxLength) {
            this.maxLength = maxLength;
            return this;
        }

        public Builder setShowAnswerBoolean(boolean showAnswer) {
            this.showAnswer = showAnswer;
            return this;
        }

        public DialogPattern build() {
            return new DialogPattern(this);
        }
    }
}
