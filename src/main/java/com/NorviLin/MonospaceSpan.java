package com.NorviLin;

import android.text.style.TypefaceSpan;

/** Monospace markup span for ```mono``` text. */
public class MonospaceSpan extends TypefaceSpan {
    public MonospaceSpan() {
        super("monospace");
    }
}
