/*
 * Handles taps on an address field whose map target is a text search. It logs the same action code
 * 3 as MapClickListener, then hands the prebuilt geo search intent to LinkOpener with the field
 * view's context. Unlike the email and website listeners, it stores a whole Intent, so the same
 * instance is passed on every tap.
 */
package com.NorviLin.biz;

import android.content.Intent;
import android.view.View;

import com.NorviLin.BusinessProfileFieldView;
import com.NorviLin.LinkOpener;
import com.lanvedor.fieldstats.FieldStatsLogger;
import com.lanvedor.fieldstats.events.FieldStatsEvent;

final class MapIntentClickListener implements View.OnClickListener {
    private final FieldStatsLogger fieldStats;
    private final LinkOpener linkOpener;
    private final BusinessProfileFieldView fieldView;
    /**
     * Built by BusinessFieldLinkHelper from the percent-encoded address.
     */
    private final Intent intent;
    
    MapIntentClickListener(FieldStatsLogger fieldStatsLogger, LinkOpener linkOpener,
            BusinessProfileFieldView field, Intent intent) {
        this.fieldStats = fieldStatsLogger;
        this.linkOpener = linkOpener;
        this.fieldView = field;
        this.intent = intent;
    }
    
    @Override
    public final void onClick(View view) {
        final FieldStatsLogger fsl = this.fieldStats;
        final BusinessProfileFieldView bpfv = this.fieldView;
        final LinkOpener lo = this.linkOpener;
        final Intent pIntent = this.intent; //Pre-generated intent
        
        FieldStatsEvent fse = new FieldStatsEvent();
        fse.action = 3;
        fsl.log(fse);
        lo.open(bpfv.getContext(), pIntent);
    }
}
