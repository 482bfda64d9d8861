/*
 * On each tap, logs a stats event with action code 6 and then opens the mailto URI that
 * BusinessFieldLinkHelper built, through LinkOpener with the field view's context. The URI is
 * fixed at construction, so later changes to the field's text do not change the target.
 */
package com.NorviLin.biz;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.NorviLin.BusinessProfileFieldView;
import com.NorviLin.LinkOpener;
import com.lanvedor.fieldstats.FieldStatsLogger;
import com.lanvedor.fieldstats.events.FieldStatsEvent;

final class EmailClickListener implements View.OnClickListener {
    private final FieldStatsLogger fieldStats;
    private final LinkOpener linkOpener;
    private final BusinessProfileFieldView fieldView;
    private final Uri uri;
    
    EmailClickListener(FieldStatsLogger fieldStatsLogger, LinkOpener linkOpener,
            BusinessProfileFieldView field, Uri uri) {
        this.fieldStats = fieldStatsLogger;
        this.linkOpener = linkOpener;
        this.fieldView = field;
        this.uri = uri;
    }
    
    @Override
    public final void onClick(View view) {
        // Local copies only; behavior is the same as reading the fields directly.
        final FieldStatsLogger fsl = this.fieldStats;
        final BusinessProfileFieldView bpfv = this.fieldView;
        final LinkOpener lo = this.linkOpener;
        final Uri pUri = this.uri; //Pre-generated URI
        
        FieldStatsEvent fse = new FieldStatsEvent();
        fse.action = 6;
        // The event is logged before the open call.
        fsl.log(fse);
        // A new VIEW intent is created on each tap around the stored URI.
        lo.open(bpfv.getContext(), new Intent("android.intent.action.VIEW", pUri));
    }
}
