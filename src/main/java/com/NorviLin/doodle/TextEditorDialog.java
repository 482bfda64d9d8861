/*
 * Shows an EditText beside a narrow colour picker and reports results through its fields rather
 * than callbacks. A picked colour recolours the text at once and goes to the optional listener.
 * The text is read only on dismissal. A caller sets anchorHeight and colorPickerHidden before
 * show(), then reads text, color, touchX and touchY afterwards.
 */
package com.NorviLin.doodle;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Full-width text entry over the doodle, with a colour strip. On dismiss the typed text, colour
 * and style are in text/color/fontStyle, and touchX/touchY hold where an outside tap closed it
 * (-1 when closed otherwise).
 */
final class TextEditorDialog extends Dialog {
    String text;
    int color;
    final int fontStyle;
    /**
     * Read by show(): if positive and the picker is not hidden, the editor's minimum height is a
     * quarter of it, so 1600 gives 400 px.
     */
    int anchorHeight;
    boolean colorPickerHidden;
    TextEditorListener listener;
    float touchX = -1;
    float touchY = -1;
    private final EditText editText;

    TextEditorDialog(final Activity activity, final String text, final int color, final float textSize,
            final int fontStyle) {
        super(activity);
        this.text = text;
        this.color = color;
        this.fontStyle = fontStyle;
        this.editText = new EditText(activity);
        this.editText.setText(text);
        this.editText.setTextColor(color);
        this.editText.setTypeface(Typeface.defaultFromStyle(fontStyle));
        if (textSize > 0) {
            this.editText.setTextSize(textSize);
        }
        this.editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        this.editText.setSingleLine(false);
        // Any editor action, Done included, closes the dialog, so dismiss() stores the text.
        this.editText.setOnEditorActionListener((view, actionId, event) -> {
            dismiss();
            return true;
        });
        final ColorPickerView picker = new ColorPickerView(activity);
        picker.setColor(color);
        picker.setListener(new ColorPickerView.Listener() {
            @Override
            public void onChange(final float size, final int newColor) {
                TextEditorDialog.this.color = newColor;
                TextEditorDialog.this.editText.setTextColor(newColor);
                if (TextEditorDialog.this.listener != null) {
                    TextEditorDialog.this.listener.onColorChanged(newColor);
                }
            }

            @Override
            public void onRelease() {
            }
        });
        final LinearLayout layout = new LinearLayout(activity);
        layout.addView(this.editText, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        // The picker strip is 24 dp wide and full height, which is 72 px at density 3. The
        // editor's weight of 1 with zero width gives it all the remaining width.
        layout.addView(picker, new LinearLayout.LayoutParams((int) (24 * activity.getResources().getDisplayMetrics().density),
                LinearLayout.LayoutParams.MATCH_PARENT));
        setContentView(layout);
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void show() {
        super.show();
        if (this.anchorHeight > 0 && !this.colorPickerHidden) {
            this.editText.setMinHeight(this.anchorHeight / 4);
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // These are raw screen coordinates, taken before super handles the event, since super
            // may cancel the dialog for a tap outside it.
            this.touchX = event.getRawX();
            this.touchY = event.getRawY();
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void dismiss() {
        // Cancelling also runs this, so an outside tap keeps the typed text. Trimming turns "  hi
        // " into "hi".
        this.text = this.editText.getText().toString().trim();
        super.dismiss();
    }
}
