/*
 * Handles a GIF picked in GIF search for the reply screen. A blocked chat gets dialog 106 instead
 * of a send. Otherwise GifVideoPreviewActivity is started for result with request code 25. It
 * receives the GIF's URLs, the chat jid, the size, and the entry's current mentions and caption
 * text.
 */
package com.NorviLin;

import com.NorviLin.emoji.EmojiUtils;
import com.NorviLin.gif_search.GifItem;
import com.NorviLin.gif_search.GifSearch;
import com.NorviLin.jid.JidUtils;

import java.util.ArrayList;

final class GifSelectedListener implements GifSearch.Listener {
    private final MessageReplyActivity activity;

    GifSelectedListener(MessageReplyActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onGifSelected(GifItem gif) {
        MessageReplyActivity activity = this.activity;
        if (activity.blockList.isBlocked(activity.chatJid)) {
            ActivityDialogs.showDialog(activity, 106);
            return;
        }
        ArrayList<String> message = new ArrayList<>();
        message.add(activity.chatJid.rawJid);
        // fall back to the primary size when the preferred one has none
        int width = (gif.preferred.width > 0 ? gif.preferred : gif.primary).width;
        int height = (gif.preferred.height > 0 ? gif.preferred : gif.primary).height;
        activity.startActivityForResult(GifVideoPreviewActivity.createIntent(activity, message, gif.primary.url, gif.preferred.url, gif.secondary.url, gif.source, false, false, JidUtils.isStatusJid(activity.chatJid) ? 24 : 22).putExtra("jid", activity.chatJid.rawJid).putExtra("media_width", width).putExtra("media_height", height).putExtra("mentions", activity.mentionEntry.getMentions()).putExtra("caption", EmojiUtils.fixSonyEmojiString(activity.mentionEntry.getStringText())), 25);
    }
}
