/*
 * Puts a background colour span on each case-insensitive match of every term. A caller's
 * SpannableStringBuilder is reused rather than copied.
 */
package com.lanvedor.util;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;

import com.NorviLin.R;
import com.NorviLin.core.locale.StringResources;

import java.util.List;

/** Marks the search terms in a text; always hands back a SpannableStringBuilder. */
public final class SearchHighlighter {
    private SearchHighlighter() {
    }

    public static CharSequence highlight(Context context, CharSequence text, List<String> terms, StringResources strings) {
        // A SpannableStringBuilder is changed in place; any other text is copied, and null becomes
        // an empty builder.
        SpannableStringBuilder builder = text instanceof SpannableStringBuilder ? (SpannableStringBuilder) text : new SpannableStringBuilder(text == null ? "" : text);
        if (terms == null) {
            return builder;
        }
        String source = builder.toString();
        for (String term : terms) {
            if (term.isEmpty()) {
                continue;
            }
            for (int i = 0; i + term.length() <= source.length(); i++) {
                if (source.regionMatches(true, i, term, 0, term.length())) {
                    builder.setSpan(new BackgroundColorSpan(ContextCompat.getColor(context, R.color.search_highlight)), i, i + term.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Skips past the match, so one term's matches never overlap: "aaa" searched
                    // for "aa" marks only 0 to 2.
                    i += term.length() - 1;
                }
            }
        }
        return builder;
    }
}
