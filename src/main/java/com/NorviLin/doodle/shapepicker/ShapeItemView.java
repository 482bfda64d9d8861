/*
 * Image view used as a shape grid cell that always measures square.
 */
package com.NorviLin.doodle.shapepicker;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class ShapeItemView extends AppCompatImageView {
    int cachedSize;

    public ShapeItemView(Context context) {
        super(context);
    }

    public ShapeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShapeItemView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
    }

    @Override
    protected void onMeasure(int w, int h) {
        int newSize = getDefaultSize(getSuggestedMinimumWidth(), w);
        setMeasuredDimension(newSize, newSize);
    }
}
