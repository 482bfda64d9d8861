/*
 * Makes a text view copy its current text to the clipboard on each tap, with an optional short
 * toast afterwards. Every constructor fetches the two singletons first and then calls
 * applyAttributes, which registers the view as its own click listener and reads the toast message
 * from layout attributes. setToastString can replace that message later.
 */
package com.NorviLin;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.NorviLin.core.AppConfig;
import com.NorviLin.core.locale.StringResources;

/**
 * A TextView that copies its content to the clipboard when tapped,
 * optionally showing a toast afterwards.
 */

public class CopyableTextView extends WaTextView implements View.OnClickListener {

    private final StringResources stringResolver;
    private final AppConfig clipboardHelper;
    private String toastString;



    public CopyableTextView(Context context) {
        super(context);

        // Both singletons must be assigned before applyAttributes, which uses stringResolver to
        // resolve the message resource.
        this.clipboardHelper = AppConfig.getInstance();
        this.stringResolver = StringResources.getInstance();

        this.applyAttributes(context, null);
    }

    public CopyableTextView(Context context, AttributeSet attributes) {
        super(context, attributes);

        this.clipboardHelper = AppConfig.getInstance();
        this.stringResolver = StringResources.getInstance();

        this.applyAttributes(context, attributes);
    }

    public CopyableTextView(Context context, AttributeSet attributes, int defaultStyle) {
        super(context, attributes, defaultStyle);

        this.clipboardHelper = AppConfig.getInstance();
        this.stringResolver = StringResources.getInstance();

        this.applyAttributes(context, attributes);
    }

    private void applyAttributes(Context context, AttributeSet attrs){
        setClickable(true);
        setTextIsSelectable(true);
        setOnClickListener(this);

        // A view built in code has no attributes, so toastString stays null until setToastString
        // is called.
        if(attrs == null) return;

        TypedArray a = context.obtainStyledAttributes(attrs, com.NorviLin.R.styleable.CopyableTextView);
        // Index 0 is the first styleable entry; 0 is never a valid resource id, so it means no
        // message was set.
        int toastMessageRes = a.getResourceId(0, 0);
        if(toastMessageRes != 0){
            this.toastString = stringResolver.getString(toastMessageRes);
        }
        // Recycling must come after all reads from the array.
        a.recycle();
    }

    @Override
    public void onClick(View view) {
        ClipboardManager clip = clipboardHelper.getClipboardManager();
        // Without a clipboard manager, nothing is copied and no toast appears.
        if (clip != null) {
            // The text serves as both the clip label and its content.
            clip.setPrimaryClip(ClipData.newPlainText(this.getText(), this.getText()));
            if(!TextUtils.isEmpty(this.toastString)){
                Toast.makeText(view.getContext(), this.toastString, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Passing null or an empty string turns the toast off.
     */
    public void setToastString(String string){
        this.toastString = string;
    }
}
