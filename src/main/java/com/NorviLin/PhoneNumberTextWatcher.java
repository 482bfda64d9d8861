package com.NorviLin;

import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;

import com.google.i18n.phonenumbers.AsYouTypeFormatter;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.lanvedor.util.AssertUtil;

public class PhoneNumberTextWatcher implements TextWatcher {
    public boolean pendingReset;
    private boolean replacing = false;
    public AsYouTypeFormatter formatter;
    private int editState;

    public PhoneNumberTextWatcher(String countryCode) {
        AssertUtil.check(countryCode != null);
        PhoneNumberUtil.getInstance();
        this.formatter = PhoneNumberUtil.getInstance().getAsYouTypeFormatter(countryCode);
    }

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
        if (!this.replacing && !this.pendingReset) {
            if (count == 0 && text.length() == start) {
                this.editState = 1;
            } else if (after == 0 && start + count == text.length() && count > 0) {
                this.editState = 0;
            } else if (count > 0 && !PhoneNumberTextWatcher.hasSeparator(text, start, count)) {
                this.editState = 2;
            } else {
                this.editState = 3;
            }
        }
    }

    @Override
    public synchronized void afterTextChanged(Editable editable) {
        if (this.pendingReset) {
            boolean stillPending = true;
            if (editable.length() == 0) {
                stillPending = false;
            }
            this.pendingReset = stillPending;
            return;
        }
        if (this.replacing) {
            return;
        }
        int selectionEnd = Selection.getSelectionEnd(editable) - 1;
        String formatted = null;
        this.formatter.clear();
        int length = editable.length();
        char pendingDigit = '\u0000';
        boolean digitAtSelection = false;
        // each digit is fed once the next one is found, so the last digit before the cursor remembers its position
        for (int i = 0; i < length; ++i) {
            char ch = editable.charAt(i);
            if (PhoneNumberUtils.isNonSeparator(ch)) {
                if (pendingDigit != 0) {
                    formatted = this.formatDigit(pendingDigit, digitAtSelection);
                    digitAtSelection = false;
                }
                pendingDigit = ch;
            }
            if (i == selectionEnd) {
                digitAtSelection = true;
            }
        }
        if (pendingDigit != 0) {
            formatted = this.formatDigit(pendingDigit, digitAtSelection);
        }
        if (formatted != null) {
            // the remembered position mapped onto the formatted text
            int selection = this.formatter.getRememberedPosition();
            this.replacing = true;
            editable.replace(0, editable.length(), formatted, 0, formatted.length());
            boolean unchanged = formatted.equals(editable.toString());
            if (unchanged) {
                Selection.setSelection(editable, selection);
            }
            this.replacing = false;
        }
    }

    private String formatDigit(char digit, boolean rememberPosition) {
        if (rememberPosition) {
            return this.formatter.inputDigitAndRememberPosition(digit);
        }
        return this.formatter.inputDigit(digit);
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
        if (this.replacing || this.pendingReset) {
            return;
        }
        if (this.editState == 3 && count > 0 && !PhoneNumberTextWatcher.hasSeparator(text, start, count)) {
            this.editState = 2;
        }
        if (this.editState == 1 && count > 0 && PhoneNumberTextWatcher.hasSeparator(text, start, count)) {
            this.pendingReset = true;
            this.formatter.clear();
        } else if (this.editState == 3) {
            this.pendingReset = true;
            this.formatter.clear();
        }
    }

    private static boolean hasSeparator(CharSequence text, int start, int count) {
        int index = start;
        while (index < start + count) {
            if (!PhoneNumberUtils.isNonSeparator(text.charAt(index))) return true;
            ++index;
        }
        return false;
    }
}
