/*
 * Opens the user's own status list when clicked. It starts a MyStatusesActivity from the fragment
 * that owns the view holder it was given.
 */
package com.NorviLin;

import android.content.Intent;
import android.view.View;

import com.NorviLin.statusplayback.MyStatusesActivity;

final class MyStatusesOpenListener
implements View.OnClickListener {
    private final StatusesFragment.ViewHolder holder;

    MyStatusesOpenListener(StatusesFragment.ViewHolder viewHolder) {
        this.holder = viewHolder;
    }

    @Override
    public final void onClick(View view) {
        StatusesFragment.ViewHolder holder = this.holder;
        // The fragment also supplies the context for the intent, so it must still be attached when
        // the click arrives.
        holder.fragment.startActivity(new Intent(holder.fragment.getContext(), MyStatusesActivity.class));
    }
}
