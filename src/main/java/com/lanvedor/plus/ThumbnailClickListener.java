/*
 * Opens a thumbnail's picture in WebViewActivity, with the URL taken from the tapped view's tag.
 */
package com.lanvedor.plus;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/** Opens a thumbnail's full picture (its URL is the view's tag). */
final class ThumbnailClickListener implements View.OnClickListener {
    final ThemeListAdapter owner;

    ThumbnailClickListener(ThemeListAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        String url = (String) v.getTag();
        // Views without a URL tag, or with an empty one, ignore the tap.
        if (url != null && !url.isEmpty()) {
            // The URL travels as the intent data, parsed into a Uri.
            owner.activity.startActivity(new Intent(owner.activity, WebViewActivity.class).setData(Uri.parse(url)));
        }
    }
}
