package com.NorviLin;

import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;

import com.google.b.a.a_2;
import com.google.b.a.f;
import com.lanvedor.util.AssertUtil;

public class PhoneNumberTextWatcher implements TextWatcher {
    public boolean pendingReset;
    private boolean replacing = false;
    public a_2 formatter;
    private int editState;

    public PhoneNumberTextWatcher(String countryCode) {
        AssertUtil.check(countryCode != null);
        f.a();
        this.formatter = new a_2(countryCode);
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
        this.formatter.a();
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
            a_2 formatter = this.formatter;
            int selection;
            if (!formatter.c) {
                selection = formatter.d;
            } else {
                // map the remembered position onto the formatted text
                int matched = 0;
                for (selection = 0; matched < formatter.e && selection < formatter.a.length(); selection++) {
                    if (formatter.b.charAt(matched) == formatter.a.charAt(selection)) {
                        matched++;
                    }
                }
            }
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
            a_2 formatter = this.formatter;
            return formatter.a = formatter.a(digit, true);
        }
        a_2 formatter = this.formatter;
        return formatter.a = formatter.a(digit, false);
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
            this.formatter.a();
        } else if (this.editState == 3) {
            this.pendingReset = true;
            this.formatter.a();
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
