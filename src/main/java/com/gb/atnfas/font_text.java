/*
 * Text view that applies the shared GB text styling in each of its three constructors, so every
 * instance is styled however it is inflated or created.
 */
package com.gb.atnfas;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

public class font_text extends TextView {
	public font_text(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		GB.styleTextView(this);


	}

	public font_text(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		GB.styleTextView(this);
	}

	public font_text(Context context) {
		super(context);
		GB.styleTextView(this);
	}



	public static void applyFont(font_text view) {
	}

}
