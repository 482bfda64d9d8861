/*
 * Previews a GIF picked from a search and sends it to one or more chats. createIntent packs the
 * choice into extras. onCreate shows the still and a caption box. The send button hands send() to
 * a background executor and closes the screen at once. send() downloads the GIF, builds one
 * message per chat through MediaMessageFactory, stamps each message with the GIF's addresses and
 * provider, and passes the whole group to MediaHost. The activity never learns the outcome:
 * RESULT_OK is set before the download even starts.
 */
package com.NorviLin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;

import com.NorviLin.gif_search.GifSearchClient;
import com.NorviLin.protocol.media.MediaMessage;
import com.lanvedor.MediaData;
import com.lanvedor.media.MediaHost;
import com.lanvedor.util.AppInfo;
import com.lanvedor.util.Log;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows a picked GIF (its still) with a caption entry; send fetches, uploads and sends one GIF message per chat in
 * "jids" in the background and returns RESULT_OK.
 */
public class GifVideoPreviewActivity extends DialogToastActivity {

    /**
     * send also reads the extras "caption", "media_width", "media_height" and "mentions", which
     * are not set here. A caller using only createIntent therefore gets an empty caption box, a
     * width and height of 0 (the getIntExtra default), and a null mention list.
     */
    public static Intent createIntent(Context context, ArrayList<String> jids, String primaryUrl, String preferredUrl, String stillUrl, int source,
                                      boolean fromMessage, boolean forward, int origin) {
        return new Intent(context, GifVideoPreviewActivity.class).putStringArrayListExtra("jids", jids).putExtra("primary_url", primaryUrl)
                .putExtra("preferred_url", preferredUrl).putExtra("still_url", stillUrl).putExtra("source", source)
                .putExtra("from_message", fromMessage).putExtra("forward", forward).putExtra("origin", origin);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gif_video_preview);
        final Intent intent = getIntent();
        // The screen shows only the still image, never the animation.
        GifSearchClient.getInstance().loadPreview(intent.getStringExtra("still_url"), (ImageView) findViewById(R.id.static_preview));
        final EditText caption = (EditText) findViewById(R.id.caption);
        caption.setText(intent.getStringExtra("caption"));
        findViewById(R.id.send).setOnClickListener(v -> {
            // The caption is read here on the main thread, because the background task runs after
            // finish() has torn the views down.
            String text = caption.getText().toString();
            AppInfo.getInstance().execute(() -> send(intent, text));
            // The result and finish() do not wait for the background send. A failed download is
            // therefore only logged, and the caller has already seen RESULT_OK.
            setResult(Activity.RESULT_OK);
            finish();
        });
    }

    /**
     * The GIF is fetched from the provider's address (its primary url), then uploaded and sent like a gallery GIF: one
     * GIF message per chat in "jids", with the caption.
     */
    static void send(Intent intent, String caption) {
        // getGif returns null when the file cannot be had. In that case nothing is sent and the
        // user gets no feedback.
        File gif = GifSearchClient.getInstance().getGif(intent.getStringExtra("primary_url"), intent.getIntExtra("source", 0));
        if (gif == null) {
            Log.w("gifpreview/send/no-gif " + intent.getStringExtra("primary_url"));
            return;
        }
        MediaData media = new MediaData();
        media.file = gif;
        media.width = intent.getIntExtra("media_width", 0);
        media.height = intent.getIntExtra("media_height", 0);
        MediaGroup group = MediaMessageFactory.getInstance().createMediaMessagesWithIndex(intent.getStringArrayListExtra("jids"), media, (byte) 13, 0, caption,
                Uri.fromFile(gif), null, intent.getStringArrayListExtra("mentions"), false, false, null);
        // These fields are set after the factory has built the messages, so they override whatever
        // it filled in. Every message sets mimeType to video/mp4 and gets the same GIF and
        // preferred addresses and the same provider as its attribution.
        for (MediaMessage message : group.messages) {
            message.gifUrl = intent.getStringExtra("primary_url");
            message.sourceUrl = intent.getStringExtra("preferred_url");
            message.mimeType = "video/mp4";
            message.mediaData.gifAttribution = intent.getIntExtra("source", 0);
            Log.i("gifpreview/send " + message.key + " origin " + intent.getIntExtra("origin", 0));
        }
        // The group is handed over once, after every message in it is complete.
        MediaHost.getInstance().send(group);
    }
}
