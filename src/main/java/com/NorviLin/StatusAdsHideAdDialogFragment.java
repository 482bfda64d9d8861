/*
 * Asks whether to hide a status ad, and holds the helpers the other status-ad dialogs share:
 * withAd and getAd carry the ad in the fragment arguments, hide logs an action and removes the ad,
 * keep resumes it. Each of these dialogs is built through withAd, reads its ad back in
 * onCreateDialog and ends in hide or keep from its buttons.
 */
package com.NorviLin;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.NorviLin.ads.StatusAd;
import com.NorviLin.ads.StatusAdLogger;
import com.NorviLin.core.locale.StringResources;
import com.NorviLin.statusplayback.StatusPlaybackActivity;
import com.lanvedor.util.Preconditions;

/** Asks before hiding a status ad: hidden, it is logged and leaves the playback; kept, the ad plays on. */
public class StatusAdsHideAdDialogFragment extends DialogFragment {
    /** The action logged for a hidden ad. */
    static final int ACTION_HIDE = 3;
    final StringResources strings = StringResources.getInstance();

    public static StatusAdsHideAdDialogFragment newInstance(StatusAd ad) {
        return withAd(new StatusAdsHideAdDialogFragment(), ad);
    }

    /**
     * The ad goes into the arguments bundle rather than a field, so it is still there when the
     * framework recreates the fragment.
     */
    static <T extends DialogFragment> T withAd(T fragment, StatusAd ad) {
        Bundle args = new Bundle();
        args.putParcelable("ad", ad);
        fragment.setArguments(args);
        return fragment;
    }

    static StatusAd getAd(DialogFragment fragment) {
        // Throws when the fragment was not built through withAd, since it then has no arguments.
        return Preconditions.checkNotNull(fragment.getArguments()).getParcelable("ad");
    }

    /** Logs the action and takes the ad out of the playback. */
    static void hide(DialogFragment fragment, StatusAd ad, int action) {
        // The action is logged even when the host is not a StatusPlaybackActivity; only the
        // removal from playback depends on the host.
        StatusAdLogger.getInstance().logAction(ad, action);
        if (fragment.getActivity() instanceof StatusPlaybackActivity) {
            ((StatusPlaybackActivity) fragment.getActivity()).hideAd(ad);
        }
    }

    /** Playback of the ad goes on. */
    static void keep(DialogFragment fragment, StatusAd ad) {
        if (fragment.getActivity() instanceof StatusPlaybackActivity) {
            ((StatusPlaybackActivity) fragment.getActivity()).pauseAd(ad, false);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final StatusAd ad = getAd(this);
        return new AlertDialog.Builder(requireActivity())
                .setMessage(this.strings.getString(R.string.ads_hide_ad_confirm, ad.actor.name))
                .setPositiveButton(this.strings.getString(R.string.ads_hide), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        hide(StatusAdsHideAdDialogFragment.this, ad, ACTION_HIDE);
                    }
                })
                .setNegativeButton(this.strings.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        keep(StatusAdsHideAdDialogFragment.this, ad);
                    }
                })
                .create();
    }
}
