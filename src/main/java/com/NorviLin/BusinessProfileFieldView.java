/*
 * A horizontal row holding an icon and a vertical pair of text views. The row's own visibility
 * follows the main text, and the subtext view's visibility follows the subtext. The constructor
 * ends with setText(null, null) and setSubText(null), so a new row starts hidden until a caller
 * gives it text. setValue sets the text and the click listener together, and getText reads the
 * shown text back, reporting empty text as null.
 */
package com.NorviLin;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/** One business profile row: an icon, the field's text and an optional subtext; hidden while it has no text. */
public class BusinessProfileFieldView extends LinearLayout {
    private final ImageView icon;
    private final TextView textView;
    private final TextView subTextView;

    public BusinessProfileFieldView(Context context) {
        this(context, null);
    }

    public BusinessProfileFieldView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        icon = new ImageView(context);
        addView(icon);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        // 16 dp in pixels for the sides, with half of that above and below: at density 2.0 this is
        // 32 px on the sides and 16 px on top and bottom.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        texts.setPadding(padding, padding / 2, padding, padding / 2);
        texts.setId(R.id.business_field_layout);
        textView = new TextView(context);
        textView.setId(R.id.field_textview);
        subTextView = new TextView(context);
        texts.addView(textView);
        texts.addView(subTextView);
        addView(texts);
        setText(null, null);
        setSubText(null);
    }

    /** Sets the text; searchTerms, when given, are the words a search matched. */
    public void setText(String text, List<String> searchTerms) {
        textView.setText(text);
        // Null or empty text hides the whole row, not just the text view, so an unfilled field
        // takes no space in the profile.
        setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    /** Sets the text and what a click on the row does. */
    public void setValue(String text, View.OnClickListener listener) {
        setText(text, null);
        setOnClickListener(listener);
    }

    public void setSubText(String text) {
        subTextView.setText(text);
        subTextView.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    public void setIcon(int resId) {
        icon.setImageResource(resId);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    public String getText() {
        CharSequence text = textView.getText();
        // Returns null both when no text was set and when the text is empty, which matches the
        // hidden state that setText sets.
        return TextUtils.isEmpty(text) ? null : text.toString();
    }

    public TextView getTextView() {
        return textView;
    }

    public TextView getSubTextView() {
        return subTextView;
    }
}
