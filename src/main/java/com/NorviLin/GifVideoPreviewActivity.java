package com.NorviLin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;

import com.NorviLin.data.MessageStore;
import com.NorviLin.gif_search.GifSearchClient;
import com.NorviLin.jid.JidResolver;
import com.NorviLin.messaging.MessageChannel;
import com.NorviLin.protocol.Message2.MessageKey;
import com.NorviLin.protocol.media.GifMessage;
import com.lanvedor.MediaData;
import com.lanvedor.util.Log;

import java.util.ArrayList;

/**
 * Shows a picked GIF (its still) with a caption entry; send stores one GIF message per chat in
 * "jids" and returns RESULT_OK.
 */
public class GifVideoPreviewActivity extends DialogToastActivity {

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
        GifSearchClient.getInstance().loadPreview(intent.getStringExtra("still_url"), (ImageView) findViewById(R.id.static_preview));
        final EditText caption = (EditText) findViewById(R.id.caption);
        caption.setText(intent.getStringExtra("caption"));
        findViewById(R.id.send).setOnClickListener(v -> {
            for (String rawJid : intent.getStringArrayListExtra("jids")) {
                GifMessage message = new GifMessage(new MessageKey(JidResolver.getInstance().resolve(rawJid), true, MessageChannel.getInstance().nextId()), System.currentTimeMillis());
                message.gifUrl = message.mediaUrl = intent.getStringExtra("primary_url");
                message.sourceUrl = intent.getStringExtra("preferred_url");
                message.caption = caption.getText().toString();
                message.setMentions(intent.getStringArrayListExtra("mentions"));
                message.mediaData = new MediaData();
                message.mediaData.gifAttribution = intent.getIntExtra("source", 0);
                message.mediaData.width = intent.getIntExtra("media_width", 0);
                message.mediaData.height = intent.getIntExtra("media_height", 0);
                Log.i("gifpreview/send " + message.key + " origin " + intent.getIntExtra("origin", 0));
                MessageStore.getInstance().addMessage(message);
            }
            setResult(Activity.RESULT_OK);
            finish();
        });
    }
}
