// Stand-in for the devmil colour picker's de.devmil.common.ui.color.ColorSelectorView (in no registry):
// four sliders for alpha, red, green and blue over a swatch of the chosen colour.
package de.devmil.common.ui.color;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

public class ColorSelectorView extends LinearLayout implements SeekBar.OnSeekBarChangeListener {
    private final SeekBar[] bars = new SeekBar[4];
    private final View swatch;
    private int color;

    public ColorSelectorView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        swatch = new View(context);
        addView(swatch, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (48 * context.getResources().getDisplayMetrics().density)));
        for (int i = 0; i < 4; i++) {
            bars[i] = new SeekBar(context);
            bars[i].setMax(255);
            addView(bars[i]);
        }
        setColor(Color.BLACK);
        for (SeekBar b : bars) {
            b.setOnSeekBarChangeListener(this);
        }
    }

    public int getColor() {
        return color;
    }

    public void setColor(int c) {
        color = c;
        bars[0].setProgress(Color.alpha(c));
        bars[1].setProgress(Color.red(c));
        bars[2].setProgress(Color.green(c));
        bars[3].setProgress(Color.blue(c));
        swatch.setBackgroundColor(c);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        color = Color.argb(bars[0].getProgress(), bars[1].getProgress(), bars[2].getProgress(), bars[3].getProgress());
        swatch.setBackgroundColor(color);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
