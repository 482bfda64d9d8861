/*
 * Static helpers with no instances. buildLink turns matching anchors in HTML into colored
 * clickable spans. showNumberForm replaces an activity's content with a vertical form: a label,
 * two phone-type fields and a button. ChangeNumber uses the form and reads the returned fields in
 * order.
 */
package com.NorviLin.registration;

import android.app.Activity;
import android.text.Html;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Text and form helpers for registration, account and payment screens. */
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
            // Only anchors whose href equals tag exactly are replaced; the others stay ordinary
            // URLSpans.
            if (!tag.equals(span.getURL())) {
                continue;
            }
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            // The URLSpan is removed before the new span goes on the same range, so a tap runs
            // onClick instead of opening the href.
            text.removeSpan(span);
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    onClick.run();
                }

                @Override
                public void updateDrawState(TextPaint paint) {
                    // super.updateDrawState isn't called, so ClickableSpan's default underline and
                    // link color are skipped; only the given color applies.
                    paint.setColor(color);
                }
            }, start, end, 0);
        }
        return text;
    }

    /** Sets the activity's content to a number form: the label, the country code and number fields, the button; returns the two fields. */
    public static EditText[] showNumberForm(Activity activity, int label, int button, View.OnClickListener onClick) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(activity);
        text.setText(label);
        layout.addView(text);
        // fields[0] is the country code and fields[1] the number, the order callers read them in.
        EditText[] fields = {new EditText(activity), new EditText(activity)};
        for (EditText field : fields) {
            field.setInputType(InputType.TYPE_CLASS_PHONE);
            layout.addView(field);
        }
        Button action = new Button(activity);
        action.setText(button);
        // The listener is attached as given, so the caller decides what the button does with the
        // fields.
        action.setOnClickListener(onClick);
        layout.addView(action);
        activity.setContentView(layout);
        return fields;
    }
}
