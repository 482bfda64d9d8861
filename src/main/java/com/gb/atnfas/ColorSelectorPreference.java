/*
 * A settings row that stores a color as this preference's persisted int and keeps a separate
 * boolean "_check" flag in its own shared-preferences file. When the row is bound, it keeps the
 * view and rebuilds the widget frame with a checkbox and a color swatch. Tapping the row opens a
 * ColorSelectorDialog, which calls back colorChanged. That callback saves the color, updates the
 * static color field, redraws the swatch and notifies any change listener. Toggling the checkbox
 * writes the flag, and updateValues then enables or disables the row to match it.
 */
package com.gb.atnfas;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import de.devmil.common.ui.color.AlphaPatternDrawable;
import de.devmil.common.ui.color.ColorSelectorDialog;

public class ColorSelectorPreference extends Preference implements Preference.OnPreferenceClickListener, PreferenceManager.OnActivityDestroyListener, ColorSelectorDialog.OnColorChangedListener {
    /**
     * Static, so every instance shares it; it holds whichever color was last read by getValue or
     * set by colorChanged on any instance.
     */
    public static int color = 0;
    private int initColor;
    private int offset;
    private int side;
    private SharedPreferences sharedPrefs;
    private float mDensity = 0;
    View mView;
    private ColorSelectorDialog mColorSelectorDialog;
    private ImageView mImageView;

    public ColorSelectorPreference(Context context) {
        super(context);
        init(context, null);
    }

    public ColorSelectorPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ColorSelectorPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Reads the companion flag for a key ending "_picker". If the key has no "picker", checkKey stays
     * "" and the flag is looked up under the empty key.
     */
    private boolean getCheckKey() {
        String checkKey = "";
        if (getKey().contains("picker"))
            checkKey = getKey().replace("_picker", "_check");
        return sharedPrefs.getBoolean(checkKey, false);
    }

    private Bitmap getPreviewBitmap() {
        // The swatch is a 31 dp square; at density 2.0 it is 62 by 62 px.
        int intrinsicWidth = (int) (31.0f * mDensity);
        int value = getValue();
        Bitmap bitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicWidth, Bitmap.Config.ARGB_8888);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Walks only the lower triangle (j starts at i) and mirrors each pixel across the
        // diagonal, so each pixel is set once with half the loop work.
        for (int i = 0; i < width; i++) {
            for (int j = i; j < height; j++) {
                int pixel;
                // Leaves a 2 px gray frame; for a 62 px bitmap, indices 0, 1, 60 and 61 are gray
                // and 2 through 59 take the color.
                if (i > 1 && j > 1 && i < width - 2 && j < height - 2) {
                    pixel = value;
                } else {
                    pixel = Color.GRAY;
                }
                bitmap.setPixel(i, j, pixel);
                if (i != j) {
                    // Mirroring stays inside the bitmap only because it is square.
                    bitmap.setPixel(j, i, pixel);
                }
            }
        }
        return bitmap;
    }

    private void init(Context context, AttributeSet attrs) {
        // Density is read first because the swatch size, the frame padding and the checkerboard
        // cell size are all scaled by it.
        mDensity = getContext().getResources().getDisplayMetrics().density;
        // The flags live in this named private file, not in the store where the color itself is
        // persisted.
        sharedPrefs = context.getSharedPreferences("com.NorviLin_gb", Context.MODE_PRIVATE);
        setOnPreferenceClickListener(this);
        if (attrs != null) {
            // Only a resource reference in android:defaultValue is read here; a literal value
            // yields 0, so initColor stays 0.
            int resourceId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "defaultValue", 0);
            if (0 != resourceId)
                this.initColor = context.getResources().getInteger(resourceId);
        }
        try {
            // Sets the enabled state from the stored flag as soon as the preference is built; a
            // NumberFormatException is ignored so construction still finishes.
            updateValues();
            return;
        } catch (NumberFormatException e) {
            return;
        }
    }

    private void setCheckKey(boolean checked) {
        String checkKey = "";
        if (getKey().contains("picker"))
            checkKey = getKey().replace("_picker", "_check");
        SharedPreferences.Editor edit = sharedPrefs.edit();
        edit.putBoolean(checkKey, checked);
        // commit writes synchronously, so the flag is already stored when updateValues reads it
        // next.
        edit.commit();
    }

    private void setPreviewColor() {
        // Nothing to draw until onBindView has stored the row view.
        if (mView == null)
            return;
        // A new ImageView and CheckBox are made on every call; the removeViews below keeps them
        // from piling up in the frame.
        mImageView = new ImageView(getContext());
        LinearLayout widgetFrame = (LinearLayout) mView.findViewById(android.R.id.widget_frame);
        CheckBox mCheckBox = new CheckBox(getContext());
        // Set before the frame check, so tapping the row opens the dialog even when the layout has
        // no widget frame.
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ColorSelectorPreference.this.showColorSelector();
            }
        });
        if (widgetFrame == null)
            return;
        widgetFrame.setVisibility(View.VISIBLE);
        widgetFrame.setPadding(widgetFrame.getPaddingLeft(), widgetFrame.getPaddingTop(), (int) (8.0f * this.mDensity), widgetFrame.getPaddingBottom());
        int i = widgetFrame.getChildCount();
        if (i > 0)
            widgetFrame.removeViews(0, i);
        widgetFrame.addView(mImageView);
        widgetFrame.setMinimumWidth(0);
        mImageView.setBackgroundDrawable(new AlphaPatternDrawable((int) (5.0f * this.mDensity)));
        mImageView.setImageBitmap(getPreviewBitmap());
        // 0 is horizontal, so the checkbox and the swatch sit side by side.
        widgetFrame.setOrientation(0);
        // -2 is WRAP_CONTENT in both directions.
        mCheckBox.setLayoutParams(new ViewGroup.LayoutParams(-2, -2));
        // Index 0 places the checkbox to the left of the swatch.
        widgetFrame.addView(mCheckBox, 0);
        boolean checked = getCheckKey();
        // Set before the listener is attached, so showing the saved state does not write the flag
        // back.
        mCheckBox.setChecked(checked);
        updateValues();
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    ColorSelectorPreference.this.checkBoxChecked();
                    return;
                }
                ColorSelectorPreference.this.checkBoxUnchecked();
            }
        });
    }

    private void showColorSelector() {
        // This object is passed as the dialog's listener, so a picked color comes back through
        // colorChanged; the dialog starts from the current value.
        this.mColorSelectorDialog = new ColorSelectorDialog(getContext(), this, getValue(), this.side, this.offset);
        this.mColorSelectorDialog.show();
    }

    private void updateValues() {
        // A missing flag reads as false, so the row stays disabled until its checkbox is ticked.
        if (!getCheckKey()) {
            setEnabled(false);
        } else
            setEnabled(true);
    }

    public void checkBoxChecked() {
        setCheckKey(true);
        updateValues();
    }

    protected Object onGetDefaultValue(TypedArray ta, int index) {
        // Parses android:defaultValue as a color, falling back to black.
        return ta.getColor(index, Color.BLACK);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        // With restore, the persisted int is used, defaulting to getValue; otherwise the default
        // is used. Both routes go through colorChanged, which persists the value and redraws.
        colorChanged(restorePersistedValue ? getPersistedInt(getValue()) : ((Integer) defaultValue).intValue());
    }

    public void checkBoxUnchecked() {
        setCheckKey(false);
        updateValues();
    }

    public void colorChanged(int color) {
        if (isPersistent())
            persistInt(color);
        this.color = color;
        setPreviewColor();
        updateValues();
        OnPreferenceChangeListener listener;
        // With no listener registered, the call throws NullPointerException, which is caught so
        // the color change still succeeds.
        try {
            listener = getOnPreferenceChangeListener();
            listener.onPreferenceChange(this, Integer.valueOf(color));
            return;
        } catch (NullPointerException e) {
            return;
        }
    }

    public int getValue() {
        // For a non-persistent preference, this returns the static color, which another instance
        // may have set.
        try {
            if (isPersistent())
                this.color = getPersistedInt(this.initColor);
        } catch (ClassCastException e) {
            this.color = this.initColor;
        }
        return this.color;
    }

    public void mainWidgetClicked() {
        onClick();
    }

    public void onActivityDestroy() {
        // Dismissing the open dialog when the activity is destroyed keeps its window from
        // outliving the activity.
        if ((this.mColorSelectorDialog != null) && (this.mColorSelectorDialog.isShowing()))
            this.mColorSelectorDialog.dismiss();
    }

    protected void onBindView(View view) {
        super.onBindView(view);
        // The view is kept so later color changes can redraw the swatch without a rebind.
        this.mView = view;
        setPreviewColor();
    }

    protected void onClick() {
        showColorSelector();
    }

    public boolean onPreferenceClick(Preference preference) {
        showColorSelector();
        // Returning false means the click is not treated as fully handled by this listener.
        return false;
    }

    public interface OnColorChangedListener {
        void colorChanged(int color);
    }
}
