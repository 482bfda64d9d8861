/*
 * Static helpers that set a view's layout direction from StringResources.isRtl instead of the
 * device locale. inflate goes through LayoutInflater and then applyLayoutDirection, which
 * applyResources also calls. Before API 17 setLayoutDirection is unavailable, so views keep their
 * default direction; only setMargins still mirrors there, by swapping left and right itself.
 */
package com.NorviLin;

import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.NorviLin.core.locale.StringResources;

/**
 * Inflates layouts laid out in the direction of the app's strings, so a right-to-left language
 * mirrors the screen even where the device's own locale is left-to-right.
 */
public final class ViewInflater {
    public static final boolean layoutDirectionSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;

    private ViewInflater() {
    }

    /** Attaches to root when there is one. */
    public static View inflate(StringResources strings, LayoutInflater inflater, int layout, ViewGroup root) {
        return inflate(strings, inflater, layout, root, root != null);
    }

    /** As LayoutInflater.inflate: with attachToRoot the root comes back, and it takes the direction. */
    public static View inflate(StringResources strings, LayoutInflater inflater, int layout, ViewGroup root,
            boolean attachToRoot) {
        // Only the returned view is given a direction. Children left at their default inherit it
        // from that view.
        return applyLayoutDirection(strings, inflater.inflate(layout, root, attachToRoot));
    }

    /** Lays out view and its children in the strings' direction. */
    public static View applyLayoutDirection(StringResources strings, View view) {
        if (layoutDirectionSupported) {
            view.setLayoutDirection(strings.isRtl() ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        }
        return view;
    }

    public static View applyResources(StringResources strings, View view) {
        return applyLayoutDirection(strings, view);
    }

    /** Phone numbers and the like read left to right in every language. */
    public static void applyTextDirection(TextView view) {
        if (layoutDirectionSupported) {
            // Applies only from API 17. On older devices the text direction is left as it is.
            view.setTextDirection(View.TEXT_DIRECTION_LTR);
        }
    }

    /** Margins given as start, top, end, bottom: start is the right side in a right-to-left language. */
    public static void setMargins(StringResources strings, View view, int start, int top, int end, int bottom) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        boolean rtl = strings.isRtl();
        // Left and right are swapped by hand so margins come out right even without start/end
        // support. Example: in RTL, start 16 and end 4 give left 4 and right 16.
        params.setMargins(rtl ? end : start, top, rtl ? start : end, bottom);
        if (layoutDirectionSupported) {
            // Where supported, start and end are also set, so they resolve against the view's own
            // layout direction.
            params.setMarginStart(start);
            params.setMarginEnd(end);
        }
        // Reassigning the params makes the view lay out again with the new margins.
        view.setLayoutParams(params);
    }
}
