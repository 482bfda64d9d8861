/*
 * An EditText that shows or hides the soft keyboard through the InputMethodManager taken from its
 * context. The two overloads named b split hiding and showing by their parameter.
 */
package com.NorviLin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/** The app's EditText, which can show and hide the soft keyboard for itself. */
public class WaEditText extends EditText {
    public WaEditText(Context context) {
        super(context);
    }

    public WaEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WaEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Hides the soft keyboard (e.g. when the results below are scrolled). */
    public void b() {
        // Passes this view's window token, so the request concerns the window that holds the
        // field.
        inputMethodManager().hideSoftInputFromWindow(getWindowToken(), 0);
    }

    /**
     * Shows the soft keyboard for this field, once it is attached to its window; forced keeps it up
     * even where the user did not ask for input.
     */
    public void b(boolean forced) {
        // Posting runs the request from the view's message queue after the current work, rather
        // than while the field is still being set up.
        post(() -> inputMethodManager().showSoftInput(this,
                forced ? InputMethodManager.SHOW_FORCED : InputMethodManager.SHOW_IMPLICIT));
    }

    private InputMethodManager inputMethodManager() {
        return (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
