/*
 * Last step of reporting a status ad: picking one of three reasons logs the report and removes the
 * ad through StatusAdsHideAdDialogFragment.hide, while cancelling resumes it through keep.
 */
package com.NorviLin;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.NorviLin.ads.StatusAd;
import com.NorviLin.core.locale.StringResources;

/** The reason a status ad is reported; the report is logged with it (actions 4, 5, 6) and the ad is hidden. */
public class StatusAdsReportAdReasonDialogFragment extends DialogFragment {
    /** The action logged for the first reason; the others follow. */
    static final int ACTION_REPORT = 4;
    final StringResources strings = StringResources.getInstance();

    public static StatusAdsReportAdReasonDialogFragment newInstance(StatusAd ad) {
        return StatusAdsHideAdDialogFragment.withAd(new StatusAdsReportAdReasonDialogFragment(), ad);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final StatusAd ad = StatusAdsHideAdDialogFragment.getAd(this);
        // The order of this array sets the logged action: offensive is 4, misleading 5, spam 6.
        String[] reasons = {strings.getString(R.string.ads_report_reason_offensive), strings.getString(R.string.ads_report_reason_misleading),
                strings.getString(R.string.ads_report_reason_spam)};
        return new AlertDialog.Builder(requireActivity())
                .setTitle(this.strings.getString(R.string.ads_report_reason_title))
                .setItems(reasons, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped item's index, so misleading (index 1) logs
                        // ACTION_REPORT + 1 = 5; reordering the reasons changes what each report
                        // logs.
                        StatusAdsHideAdDialogFragment.hide(StatusAdsReportAdReasonDialogFragment.this, ad, ACTION_REPORT + which);
                    }
                })
                .setNegativeButton(this.strings.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling keeps the ad playing, as the other two ad dialogs do.
                        StatusAdsHideAdDialogFragment.keep(StatusAdsReportAdReasonDialogFragment.this, ad);
                    }
                })
                .create();
    }
}
