package com.NorviLin.registration;

import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;

/** Text helpers for registration and payment screens. */
public final class PhoneNumbers {
    private PhoneNumbers() {
    }

    /**
     * Parses html text and turns each {@code <a href="tag">} into a link in color that runs onClick;
     * text without such a link comes back plain.
     */
    public static CharSequence buildLink(String html, String tag, int color, Runnable onClick) {
        SpannableStringBuilder text = new SpannableStringBuilder(Html.fromHtml(html));
        for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            if (!tag.equals(span.getURL())) {
                continue;
            }
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            text.removeSpan(span);
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    onClick.run();
                }

                @Override
                public void updateDrawState(TextPaint paint) {
                    paint.setColor(color);
                }
            }, start, end, 0);
        }
        return text;
    }
}
