/*
 * Handles taps on the map button and address field once coordinates are known. It logs action code
 * 3 through the owning binder's logger and opens the geo intent that bind built, using the
 * binder's activity as the context.
 */
package com.NorviLin.biz;

import android.content.Intent;
import android.view.View;

import com.lanvedor.fieldstats.events.FieldStatsEvent;

final class MapClickListener implements View.OnClickListener {
    private final BusinessProfileFieldsBinder owner;
    private final Intent intent;
    
    MapClickListener(BusinessProfileFieldsBinder owner, Intent intent) {
        this.owner = owner;
        this.intent = intent;
    }
    
    @Override
    public final void onClick(View view) {
        final BusinessProfileFieldsBinder bpfb = this.owner;
        final Intent intent = this.intent;
        
        FieldStatsEvent evt = new FieldStatsEvent();
        evt.action = 3;
        bpfb.fieldStats.log(evt);
        // Uses the binder's activity as the context, rather than the tapped view's context.
        bpfb.linkOpener.open(bpfb.activity, intent);
    }
}
