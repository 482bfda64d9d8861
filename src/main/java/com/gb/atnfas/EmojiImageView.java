/*
 * Tints emoji image views with a user-chosen colour: each of the three constructors checks a
 * stored boolean flag and, when it is set, applies the stored colour as a SRC_IN filter, so the
 * colour replaces the image's pixels while keeping their alpha.
 */
package com.gb.atnfas;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;

import com.NorviLin.WaImageView;

public class EmojiImageView extends WaImageView {

	public EmojiImageView(Context c) {
		super(c);
		if(GB.getBool(c, "emoji_selected_color_check")){
        	setColorFilter(GB.getIntfromKey(c, "emoji_selected_color_picker"), PorterDuff.Mode.SRC_IN);
        }
	}

	public EmojiImageView(Context c, AttributeSet a) {
		super(c, a);
		if(GB.getBool(c, "emoji_selected_color_check")){
        	setColorFilter(GB.getIntfromKey(c, "emoji_selected_color_picker"), PorterDuff.Mode.SRC_IN);
        }
	}

	public EmojiImageView(Context c, AttributeSet a, int i) {
		super(c, a, i);
		if(GB.getBool(c, "emoji_selected_color_check")){
        	setColorFilter(GB.getIntfromKey(c, "emoji_selected_color_picker"), PorterDuff.Mode.SRC_IN);
        }
	}

}
