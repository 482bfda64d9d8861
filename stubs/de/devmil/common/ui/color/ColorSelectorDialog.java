// Stand-in for the devmil colour picker's de.devmil.common.ui.color.ColorSelectorDialog (in no registry):
// a dialog around ColorSelectorView whose OK button reports the colour to the listener.
package de.devmil.common.ui.color;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class ColorSelectorDialog extends AlertDialog implements DialogInterface.OnClickListener {
    public interface OnColorChangedListener {
        void colorChanged(int color);
    }

    private final OnColorChangedListener listener;
    private final ColorSelectorView selector;

    /** side and offset placed the original's popup; this stand-in is a centred dialog. */
    public ColorSelectorDialog(Context context, OnColorChangedListener listener, int initialColor, int side, int offset) {
        super(context);
        this.listener = listener;
        selector = new ColorSelectorView(context);
        selector.setColor(initialColor);
        setView(selector);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), this);
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (OnClickListener) null);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        listener.colorChanged(selector.getColor());
    }
}
