/*
 * Colours every case-insensitive match of each search term in a message, without changing the
 * characters themselves. The input is copied into a SpannableStringBuilder only once a first match
 * is found.
 */
package com.lanvedor.util;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.NorviLin.R;
import com.NorviLin.core.locale.StringResources;

import java.util.List;

/** Marks the words a search looked for in a message's text. */
public final class MentionUtils {
    private MentionUtils() {
    }

    /** Every occurrence of each term, in any case, in the accent colour; the text as it was when there is nothing to mark. */
    public static CharSequence highlight(Context context, CharSequence text, List<String> terms, StringResources strings) {
        if (TextUtils.isEmpty(text) || terms == null || terms.isEmpty()) {
            return text;
        }
        String source = text.toString();
        SpannableStringBuilder builder = null;
        int color = ContextCompat.getColor(context, R.color.accent);
        for (String term : terms) {
            if (TextUtils.isEmpty(term)) {
                continue;
            }
            // After a match the index jumps past it, so matches of one term never overlap: "aaa"
            // searched for "aa" gets a single span from 0 to 2. Spans from different terms can
            // still overlap.
            for (int at = 0; at + term.length() <= source.length(); at++) {
                if (!source.regionMatches(true, at, term, 0, term.length())) {
                    continue;
                }
                // The copy is made lazily, so a text with no match is returned as the very same
                // object.
                if (builder == null) {
                    builder = new SpannableStringBuilder(text);
                }
                builder.setSpan(new ForegroundColorSpan(color), at, at + term.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                at += term.length() - 1;
            }
        }
        return builder != null ? builder : text;
    }
}
