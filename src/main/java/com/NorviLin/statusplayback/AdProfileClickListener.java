/*
 * A click listener that opens the current ad's actor page through LinkOpener. It uses fbUrl,
 * falling back to igUrl when fbUrl is empty. A missing ad, actor or URL makes the click do
 * nothing.
 */
package com.NorviLin.statusplayback;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.NorviLin.LinkOpener;
import com.NorviLin.ads.AdActor;

/** A tap on the advertiser's picture opens its page. */
final class AdProfileClickListener implements View.OnClickListener {
    private final StatusAdsPlaybackFragment fragment;

    AdProfileClickListener(StatusAdsPlaybackFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        AdActor actor = fragment.ad == null ? null : fragment.ad.actor;
        String url = actor == null ? null : TextUtils.isEmpty(actor.fbUrl) ? actor.igUrl : actor.fbUrl;
        if (!TextUtils.isEmpty(url)) {
            LinkOpener.getInstance().open(view.getContext(), Uri.parse(url));
        }
    }
}
