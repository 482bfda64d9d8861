/*
 * The like state lives in the heart image's tag ("0" for not liked, "1" for liked). The theme name
 * is in the tag of that image's parent, and the like URL in the count text's tag. The image and
 * the preference change at once, before the request, and the first line the server answers
 * replaces the count when it arrives.
 */
package com.lanvedor.plus;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.NorviLin.R;
import com.lanvedor.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Likes a theme once: marks it liked (pref "&lt;theme&gt;-like"), sends the like to the URL in
 * the counter's tag and shows the count the server answers.
 */
final class LikeClickListener implements View.OnClickListener {
    final ThemeListAdapter owner;
    final ImageView imageLikes;
    final TextView textLikes;

    LikeClickListener(ThemeListAdapter owner, ImageView imageLikes, TextView textLikes) {
        this.owner = owner;
        this.imageLikes = imageLikes;
        this.textLikes = textLikes;
    }

    @Override
    public void onClick(View v) {
        // Any tag without a "0" means the theme is already liked and the click is ignored; this
        // includes a null tag, which String.valueOf turns into "null".
        if (!String.valueOf(imageLikes.getTag()).contains("0")) {
            return;
        }
        final String themeName = (String) ((View) imageLikes.getParent()).getTag();
        final String url = (String) textLikes.getTag();
        // Set before the thread starts, so a quick second tap returns early and no second like is
        // sent.
        imageLikes.setTag("1");
        imageLikes.setImageResource(R.drawable.liked);
        ThemeListAdapter.putStringPreference(owner.activity, themeName + "-like", "1");
        new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(DownloadManager.openStream(owner.activity, url)))) {
                final String count = in.readLine();
                if (count != null && !count.trim().isEmpty()) {
                    // Posted to the text view because the read runs on a worker thread. A blank or
                    // missing line keeps the old count.
                    textLikes.post(() -> textLikes.setText(count.trim()));
                }
            } catch (IOException e) {
                Log.w("themes/like/failed " + themeName, e);
            }
        }).start();
    }
}
