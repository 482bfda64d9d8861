/*
 * Handles taps on website and brand link fields. It logs action code 2 with a link type, then
 * opens the prebuilt redirect URI in a VIEW intent through LinkOpener, using the field view's
 * context. The Instagram flag and the URI are fixed when BusinessFieldLinkHelper attaches the
 * listener.
 */
package com.NorviLin.biz;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.NorviLin.BusinessProfileFieldView;
import com.NorviLin.LinkOpener;
import com.lanvedor.fieldstats.FieldStatsLogger;
import com.lanvedor.fieldstats.events.FieldStatsEvent;

final class WebsiteClickListener implements View.OnClickListener {
    /**
     * True only when the helper restyled the field as Instagram, with its icon, fixed title and
     * path-segment subtext.
     */
    private final boolean isInstagram;
    private final FieldStatsLogger fieldStats;
    private final LinkOpener linkOpener;
    private final BusinessProfileFieldView fieldView;
    private final Uri uri;
    
    WebsiteClickListener(boolean isInstagram, FieldStatsLogger fieldStatsLogger,
            LinkOpener linkOpener, BusinessProfileFieldView field, Uri uri) {
        
        this.isInstagram = isInstagram;
        this.fieldStats = fieldStatsLogger;
        this.linkOpener = linkOpener;
        this.fieldView = field;
        this.uri = uri;
    }
    
    @Override
    public final void onClick(View view) {
        final boolean IG = this.isInstagram;
        final FieldStatsLogger fsl = this.fieldStats;
        final BusinessProfileFieldView bpfv = this.fieldView;
        final LinkOpener lo = this.linkOpener;
        final Uri pUri = this.uri; //Pre-generated URI
        
        FieldStatsEvent fse = new FieldStatsEvent();
        fse.action = 2;
        // Link type 2 marks an Instagram-styled field and 1 marks any other website link.
        fse.linkType = IG ? 2 : 1;
        fsl.log(fse);
        // The URI is the redirect wrapper from BusinessUrlUtils, not the raw site URL, and a new
        // intent is built on each tap.
        lo.open(bpfv.getContext(), new Intent("android.intent.action.VIEW", pUri));
    }
}
