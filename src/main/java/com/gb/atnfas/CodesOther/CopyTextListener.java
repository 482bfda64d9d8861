/*
 * Dialog button handler that puts the text given at construction on the clipboard as plain text
 * with a null label, then shows a short done toast. Which button was pressed is ignored.
 */
package com.gb.atnfas.CodesOther;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.gb.atnfas.GB;

/**
 * Copies the translation to the clipboard.
 */
public class CopyTextListener implements DialogInterface.OnClickListener {
    private final Context context;
    private final String text;

    public CopyTextListener(Context context, String text) {
        this.context = context;
        this.text = text;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText(null, text));
        Toast.makeText(context, GB.done, Toast.LENGTH_SHORT).show();
    }
}
