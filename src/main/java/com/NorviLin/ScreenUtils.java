/*
 * Static helpers: a metrics object read from the system resources when the class loads, a 20 sp
 * emoji size converted with the given context's metrics, and a typeface chosen by platform level
 * that applyStyle and initView set on text views.
 */
package com.NorviLin;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

/** Screen measures and the medium type face that names, buttons and hints use. */
public final class ScreenUtils {
    /**
     * These are the system metrics, not an activity's, so they do not follow any per-context
     * change of density or configuration.
     */
    public static final DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
    private static final float EMOJI_SIZE_SP = 20f;

    private ScreenUtils() {
    }

    /** The size in pixels of an emoji drawn without a text paint to size it by. */
    public static float getEmojiSize(Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, EMOJI_SIZE_SP,
                context.getResources().getDisplayMetrics());
    }

    /** Medium weight where the system font has it (API 21), else bold. */
    public static Typeface getTypeface(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? Typeface.create("sans-serif-medium", Typeface.NORMAL)
                : Typeface.DEFAULT_BOLD;
    }

    public static void applyStyle(TextView view) {
        view.setTypeface(getTypeface(view.getContext()));
    }

    /** Sets a name label in the medium face. */
    public static void initView(View view) {
        // Views that are not TextViews are left alone, so this can be called on any view.
        if (view instanceof TextView) {
            applyStyle((TextView) view);
        }
    }
}
