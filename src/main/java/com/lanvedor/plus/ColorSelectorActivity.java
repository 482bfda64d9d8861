/*
 * Builds its layout in code: a colour picker seeded from the colour stored for the key, above an
 * OK button wired to a ColorConfirmListener built with this activity. The static accessors expose
 * the picker, its current colour and this activity as the callback to helpers that hold the
 * activity.
 */
package com.lanvedor.plus;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import com.NorviLin.R;

import de.devmil.common.ui.color.ColorSelectorView;

/**
 * Picks the colour of the "*_picker" setting named by the "key" extra; OK stores it and returns it
 * as "resultcolor".
 */
public class ColorSelectorActivity extends Activity implements ColorSelectorCallback {

    private ColorSelectorView colorPicker;
    private String key;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.plus_pick_color);
        key = getIntent().getStringExtra("key");
        colorPicker = new ColorSelectorView(this);
        // The picker starts at the colour already stored for this key, so reopening the screen
        // shows the last saved choice.
        colorPicker.setColor(Utils.getIntColorfromKey(this, key));
        Button ok = new Button(this);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new ColorConfirmListener(this));
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(colorPicker);
        layout.addView(ok);
        setContentView(layout);
    }

    @Override
    public void onColorSelected(int color) {
        // Stored as an int under the same key it was read from, so the next onCreate shows this
        // colour.
        Utils.setUtilsPrefInt(this, key, color);
    }

    static ColorSelectorView getColorPicker(ColorSelectorActivity activity) {
        return activity.colorPicker;
    }

    static int getSelectedColor(ColorSelectorActivity activity) {
        return activity.colorPicker.getColor();
    }

    static ColorSelectorCallback getColorListener(ColorSelectorActivity activity) {
        return activity;
    }
}
