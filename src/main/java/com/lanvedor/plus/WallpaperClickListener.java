/*
 * Handles a tap on a row's wallpaper control by reading the theme name from the row's tag and
 * opening that theme's wallpaper URL in WebViewActivity.
 */
package com.lanvedor.plus;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/** Opens the wallpaper that comes with the theme of the row ("&lt;theme&gt;_wallpaper.jpg"). */
final class WallpaperClickListener implements View.OnClickListener {
    final ThemeListAdapter owner;

    WallpaperClickListener(ThemeListAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // The tag is read from the parent row, not from the tapped view, so the control must sit
        // directly inside the tagged row.
        String themeName = (String) ((View) v.getParent()).getTag();
        String url = CustomizedListView.themesBaseUrl + themeName + "_wallpaper.jpg";
        owner.activity.startActivity(new Intent(owner.activity, WebViewActivity.class).setData(Uri.parse(url)));
    }
}
