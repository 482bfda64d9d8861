/*
 * Builds a "done" text button for an action bar and installs it as the bar's custom view. The
 * caller gets back the inflated view, already labelled and wired to its click listener.
 */
package com.NorviLin;

import android.annotation.SuppressLint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.NorviLin.core.locale.StringResources;

public final class ActionBarButtons
{
    @SuppressLint("RtlHardcoded")
    public static View createActionBarDoneButton(android.support.v7.app.ActionBar actionBarView, StringResources stringResources, String doneName, View.OnClickListener listener)
    {
        // Inflated with the action bar's themed context so the button uses the bar's theme; there
        // is no parent and no attach, because setCustomView adds it below.
        View doneButton = ViewInflater.inflate(stringResources, LayoutInflater.from(actionBarView.getThemedContext()), R.layout.actionbar_text_button, null, false);
        // -2 and -1 are the WRAP_CONTENT width and MATCH_PARENT height values, so the button fills
        // the bar's height.
        android.support.v7.app.ActionBar.LayoutParams layoutParams = new android.support.v7.app.ActionBar.LayoutParams(-2, -1);
        // LEFT is used only when the locale is left-to-right and layout direction is supported; an
        // RTL locale, or no support, puts the button on the RIGHT.
        layoutParams.gravity = (!stringResources.isRtl() && ViewInflater.layoutDirectionSupported) ? Gravity.LEFT : Gravity.RIGHT;
        actionBarView.setCustomView(doneButton, layoutParams);
        ((TextView) doneButton.findViewById(R.id.action_done_text)).setText(doneName.toUpperCase(StringResources.toLocale(stringResources.locale)));
        doneButton.findViewById(R.id.action_done).setOnClickListener(listener);
        return doneButton;
    }
}
