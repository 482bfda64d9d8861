/*
 * EditText whose mentions exist only as "@digits" words in its text. setupMentions adds a hidden
 * MentionPickerView to the given FrameLayout and feeds it every text change, so typing an "@" word
 * can list group participants. getMentions scans the current text with the pattern and turns each
 * digit run into a user jid on JidUtils.USER_SERVER.
 */
package com.NorviLin;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.NorviLin.jid.Jid;
import com.NorviLin.jid.JidUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A text entry whose "@number" words name the users mentioned.
 */
public class MentionableEntry extends EditText {
    private static final Pattern MENTION = Pattern.compile("@(\\d+)");

    public MentionableEntry(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getStringText() {
        return getText().toString();
    }

    /** Lists the group's matching participants in attachView while an "@" word is typed. */
    public void setupMentions(FrameLayout attachView, Jid group, boolean fromTop, boolean darkBackground) {
        final MentionPickerView picker = new MentionPickerView(getContext(), null);
        // The picker starts hidden and appears only once a text change finds matches.
        picker.setVisibility(View.GONE);
        picker.setBackgroundColor(darkBackground ? Color.DKGRAY : Color.WHITE);
        // The picker fills the width at the top or bottom of attachView. Each call adds another
        // picker and another watcher.
        attachView.addView(picker, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, fromTop ? Gravity.TOP : Gravity.BOTTOM));
        // A null listener means nothing outside the picker hears when it shows or hides.
        picker.attach(this, group, null);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // afterTextChanged passes the whole final text, including text set by the picker's
                // own pick, which then hides the list.
                picker.onTextChanged(s);
            }
        });
    }

    /** The mentions are held in the text's "@number" words, so the text carries them. */
    public void setTextWithMentions(String text, List<String> mentionedJids) {
        setText(text);
    }

    /** The raw jids of the users mentioned, each once, in order. */
    public ArrayList<String> getMentions() {
        ArrayList<String> jids = new ArrayList<>();
        Matcher matcher = MENTION.matcher(getText());
        while (matcher.find()) {
            // Repeats are dropped and first-seen order is kept: "@4155 hi @4155 @77" gives the
            // jids for 4155 and 77.
            String jid = matcher.group(1) + "@" + JidUtils.USER_SERVER;
            if (!jids.contains(jid)) {
                jids.add(jid);
            }
        }
        return jids;
    }
}
