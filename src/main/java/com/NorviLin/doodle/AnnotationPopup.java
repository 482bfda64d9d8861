/*
 * Shows a focusable popup whose text label names a status annotation's place. A tap on the label
 * asks the system for an app that can view a geo URI built from the annotation's coordinates. Each
 * show builds a fresh label and popup and keeps the latest in popupWindow, so a caller can dismiss
 * it later.
 */
package com.NorviLin.doodle;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.NorviLin.InteractiveAnnotation;
import com.NorviLin.InteractiveAnnotationHelper;
import com.NorviLin.R;
import com.NorviLin.core.locale.StringResources;
import com.NorviLin.location.MapProvider;
import com.lanvedor.util.Log;

/** The popup over a tapped status annotation: it names the place, and a tap opens it in a maps app. */
public final class AnnotationPopup {
    private final Context context;
    private final StringResources strings;
    private final ViewGroup root;
    public PopupWindow popupWindow;

    public AnnotationPopup(Context context, StringResources strings, MapProvider mapProvider, InteractiveAnnotationHelper helper, ViewGroup root) {
        this.context = context;
        this.strings = strings;
        this.root = root;
    }

    /** False when the root is not in a window, so nothing could be shown. */
    public boolean show(View anchor, InteractiveAnnotation annotation, PopupWindow.OnDismissListener onDismissListener) {
        // Showing needs a window token from the root; without one the popup could not be attached.
        if (root.getWindowToken() == null) {
            return false;
        }
        // An annotation without a name is labelled with the generic attach-location string.
        String name = TextUtils.isEmpty(annotation.name) ? strings.getString(R.string.attach_location) : annotation.name;
        TextView label = new TextView(context);
        label.setText(name);
        label.setPadding(24, 16, 24, 16);
        label.setBackgroundColor(0xffffffff);
        popupWindow = new PopupWindow(label, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOnDismissListener(onDismissListener);
        label.setOnClickListener(v -> {
            popupWindow.dismiss();
            // The name goes URL-encoded in parentheses after the coordinates: latitude 1.5 and
            // longitude 2.5 give geo:0,0?q=1.5,2.5(name).
            Uri uri = Uri.parse("geo:0,0?q=" + annotation.latitude + "," + annotation.longitude + "(" + Uri.encode(name) + ")");
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (ActivityNotFoundException e) {
                Log.w("annotationpopup/no-maps-app", e);
            }
        });
        // Centred over the root rather than placed next to the anchor.
        popupWindow.showAtLocation(root, Gravity.CENTER, 0, 0);
        return true;
    }
}
