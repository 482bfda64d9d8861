/*
 * Watches an edit field's text and, after each change, counts the characters left in code points,
 * so a surrogate-pair emoji counts as one. When the watcher is enabled and the number left falls
 * below showBelow, counter shows that number formatted for the app's locale. Otherwise counter is
 * hidden.
 */
package com.NorviLin;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.NorviLin.core.AppConfig;
import com.NorviLin.core.locale.StringResources;
import com.NorviLin.emoji.EmojiDrawableCache;

import java.text.NumberFormat;

/** Shows how many characters are left in counter once fewer than showBelow remain of maxLength. */
public final class CharacterCountWatcher implements TextWatcher {
    private final StringResources strings;
    private final TextView counter;
    private final int maxLength;
    private final int showBelow;
    private final boolean enabled;

    public CharacterCountWatcher(EmojiDrawableCache emojiLoader, AppConfig appConfig, StringResources strings, EditText entry,
            TextView counter, int maxLength, int showBelow, boolean enabled) {
        this.strings = strings;
        this.counter = counter;
        this.maxLength = maxLength;
        this.showBelow = showBelow;
        this.enabled = enabled;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // With maxLength 100 and 95 code points entered, left is 5; text longer than maxLength
        // makes it negative, for example -3.
        int left = maxLength - Character.codePointCount(s, 0, s.length());
        // With showBelow 10, the counter appears at 9 left and not at 10, because the comparison
        // is strict.
        if (enabled && left < showBelow) {
            counter.setText(NumberFormat.getInstance(StringResources.toLocale(strings.localeTag)).format(left));
            counter.setVisibility(View.VISIBLE);
        } else {
            counter.setVisibility(View.GONE);
        }
    }
}
