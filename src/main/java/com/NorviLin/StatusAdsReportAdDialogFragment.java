/*
 * First step of reporting a status ad: confirming opens StatusAdsReportAdReasonDialogFragment for
 * the same ad, and cancelling resumes the ad through StatusAdsHideAdDialogFragment.keep. Nothing
 * is logged or hidden at this step.
 */
package com.NorviLin;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.NorviLin.ads.StatusAd;
import com.NorviLin.core.locale.StringResources;
import com.NorviLin.statusplayback.StatusPlaybackActivity;

/** Asks before reporting a status ad; going on asks for the reason (StatusAdsReportAdReasonDialogFragment). */
public class StatusAdsReportAdDialogFragment extends DialogFragment {
    final StringResources strings = StringResources.getInstance();

    public static StatusAdsReportAdDialogFragment newInstance(StatusAd ad) {
        return StatusAdsHideAdDialogFragment.withAd(new StatusAdsReportAdDialogFragment(), ad);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final StatusAd ad = StatusAdsHideAdDialogFragment.getAd(this);
        return new AlertDialog.Builder(requireActivity())
                .setMessage(this.strings.getString(R.string.ads_report_ad_confirm))
                .setPositiveButton(this.strings.getString(R.string.ads_report), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((StatusPlaybackActivity) requireActivity()).showDialogFragment(StatusAdsReportAdReasonDialogFragment.newInstance(ad));
                    }
                })
                .setNegativeButton(this.strings.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling lets the ad play on, as it does in the hide dialog.
                        StatusAdsHideAdDialogFragment.keep(StatusAdsReportAdDialogFragment.this, ad);
                    }
                })
                .create();
    }
}
