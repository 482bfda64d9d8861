package com.NorviLin;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.NorviLin.jid.JidUtils;

import java.util.ArrayList;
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

    /** The raw jids of the users mentioned, each once, in order. */
    public ArrayList<String> getMentions() {
        ArrayList<String> jids = new ArrayList<>();
        Matcher matcher = MENTION.matcher(getText());
        while (matcher.find()) {
            String jid = matcher.group(1) + "@" + JidUtils.USER_SERVER;
            if (!jids.contains(jid)) {
                jids.add(jid);
            }
        }
        return jids;
    }
}
