/*
 * Each tap only logs a stats event with action code 5 through the parent card's logger; it opens
 * nothing and ignores the tapped view.
 */
package com.NorviLin.biz;

import android.view.View;

import com.lanvedor.fieldstats.events.FieldStatsEvent;

final class StatsEventClickListener implements View.OnClickListener {
    private final BusinessProfileCard parent;
    
    StatsEventClickListener(BusinessProfileCard card) {
        this.parent = card;
    }
    
    @Override
    public final void onClick(View view) {
        FieldStatsEvent evt = new FieldStatsEvent();
        evt.action = 5;
        this.parent.fieldStatsLogger.log(evt);
    }
}
