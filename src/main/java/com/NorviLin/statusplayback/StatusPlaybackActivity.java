package com.NorviLin.statusplayback;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.NorviLin.AppState;
import com.NorviLin.DialogToastActivity;
import com.NorviLin.MessageAcker;
import com.NorviLin.R;
import com.NorviLin.ReadMoreTextView;
import com.NorviLin.contact.ContactNames;
import com.NorviLin.data.ContactSettings;
import com.NorviLin.data.ContactStore;
import com.NorviLin.data.StatusInfo;
import com.NorviLin.data.StatusStore;
import com.NorviLin.jid.Jid;
import com.NorviLin.jid.JidResolver;
import com.NorviLin.protocol.Message2;
import com.NorviLin.protocol.media.MediaMessage;
import com.NorviLin.statusplayback.content.StatusPlaybackHost;
import com.gb.atnfas.GB;
import com.lanvedor.util.AppInfo;
import com.lanvedor.util.Log;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Plays one contact's statuses in order, each for a few seconds or until tapped, then closes.
 * With unseen_only it starts at the first unseen one. Each status shown is marked seen in the
 * status store and gets a read receipt, unless the hide-view privacy setting is on for the sender.
 */
public class StatusPlaybackActivity extends DialogToastActivity {
    static final long STATUS_DURATION_MS = 5000L;
    private final StatusStore statusStore = StatusStore.getInstance();
    private final MessageAcker messageAcker = MessageAcker.getInstance();
    private final AppInfo executor = AppInfo.getInstance();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable advance = new Runnable() {
        @Override
        public void run() {
            show(position + 1);
        }
    };
    private AppState appState;
    private StatusPlaybackHost videoHost;
    private Jid contact;
    private List<Message2> messages;
    private int position;

    public static Intent createIntent(Context context, Jid jid, boolean unseenOnly) {
        return new Intent(context, StatusPlaybackActivity.class).putExtra("jid", jid.raw).putExtra("unseen_only", unseenOnly);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.status_playback);
        this.appState = AppState.getInstance(getApplication());
        this.contact = JidResolver.getInstance().resolve(getIntent().getStringExtra("jid"));
        Log.i("statusplaybackactivity/create " + this.contact);
        ((TextView) findViewById(R.id.status_name)).setText(this.contact.isMe() ? getString(R.string.my_status)
                : ContactNames.getInstance().getDisplayName(ContactStore.getInstance().getContact(this.contact), this.contact.raw));
        findViewById(R.id.status_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.removeCallbacks(advance);
                advance.run();
            }
        });
        this.executor.execute(new LoadTask(this, this.contact, getIntent().getBooleanExtra("unseen_only", false)));
    }

    @Override
    protected void onDestroy() {
        this.handler.removeCallbacks(this.advance);
        releaseVideo();
        super.onDestroy();
    }

    private void onLoaded(List<Message2> loaded, int start) {
        Log.i("statusplaybackactivity/loaded " + loaded.size() + " for " + this.contact + " start " + start);
        GB.y(loaded, this.contact.raw);
        this.messages = loaded;
        ((StatusPlaybackProgressView) findViewById(R.id.playback_progress)).setCount(loaded.size());
        show(start);
    }

    /** Shows the status at index and marks it seen; past the last one the screen closes. */
    void show(int index) {
        if (this.messages == null || index >= this.messages.size()) {
            ((StatusPlaybackProgressView) findViewById(R.id.playback_progress)).setProgressProvider(null);
            finish();
            return;
        }
        this.position = index;
        final Message2 message = this.messages.get(index);
        TextView text = findViewById(R.id.status_text);
        ImageView image = findViewById(R.id.status_image);
        File file = message instanceof MediaMessage && ((MediaMessage) message).mediaData != null ? ((MediaMessage) message).mediaData.file : null;
        boolean video = file != null && file.exists() && message.mediaType == 3;
        releaseVideo();
        if (file != null && file.exists() && !video) {
            image.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
            image.setVisibility(View.VISIBLE);
            text.setText(((MediaMessage) message).caption);
        } else {
            image.setVisibility(View.GONE);
            text.setText(message instanceof MediaMessage ? ((MediaMessage) message).caption : message.getText());
        }
        ((TextView) findViewById(R.id.status_time)).setText(DateUtils.getRelativeTimeSpanString(message.timestamp));
        StatusPlaybackProgressView progress = findViewById(R.id.playback_progress);
        progress.setPosition(index);
        markSeen(message);
        this.handler.removeCallbacks(this.advance);
        if (video) {
            playVideo(message);
            return;
        }
        final long shownAt = SystemClock.uptimeMillis();
        progress.setProgressProvider(new StatusPlaybackProgressView.ProgressProvider() {
            @Override
            public float getProgress() {
                return Math.min(100.0f, (SystemClock.uptimeMillis() - shownAt) * 100.0f / STATUS_DURATION_MS);
            }
        });
        this.handler.postDelayed(this.advance, STATUS_DURATION_MS);
    }

    private void markSeen(final Message2 message) {
        if (!message.key.fromMe) {
            this.executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (!GB.getHideStatus(message.rowId)) {
                        Log.i("statusplaybackactivity/sending status rr for " + message.key + " " + message.rowId);
                        messageAcker.sendReceipt(message);
                    }
                    statusStore.markSeen(message);
                }
            });
        }
    }

    /** A video status plays through the status page content, which moves on when its loops are done. */
    private void playVideo(final Message2 message) {
        TextView caption = findViewById(R.id.status_text);
        findViewById(R.id.status_caption_background).setVisibility(caption.length() > 0 ? View.VISIBLE : View.GONE);
        this.videoHost = new StatusPlaybackHost(findViewById(R.id.status_container), findViewById(R.id.playback_progress), (ReadMoreTextView) caption,
                caption, findViewById(R.id.status_caption_background), new StatusPlaybackHost.Controller() {
            @Override
            public void register(StatusPlaybackHost host) {
            }

            @Override
            public void unregister(StatusPlaybackHost host) {
            }

            @Override
            public void onContentComplete() {
                show(position + 1);
            }

            @Override
            public boolean canNavigate(boolean forward, int direction, int navigation) {
                return forward || position > 0;
            }

            @Override
            public void navigate(int direction) {
                show(direction == 9 ? position + 1 : position - 1);
            }
        }, new StatusPlaybackHost.Item() {
            @Override
            public Message2 getMessage() {
                return message;
            }

            @Override
            public void onTouchDown() {
            }
        });
        this.videoHost.playVideo(this.appState);
    }

    private void releaseVideo() {
        if (this.videoHost != null) {
            this.videoHost.release();
            this.videoHost = null;
        }
        findViewById(R.id.status_caption_background).setVisibility(View.GONE);
    }

    /** Loads the contact's statuses off the main thread; with unseenOnly, playback starts at the first unseen one. */
    private static final class LoadTask extends AsyncTask<Void, Void, List<Message2>> {
        private final WeakReference<StatusPlaybackActivity> activityRef;
        private final Jid contact;
        private final boolean unseenOnly;
        private int start;

        LoadTask(StatusPlaybackActivity activity, Jid contact, boolean unseenOnly) {
            this.activityRef = new WeakReference<>(activity);
            this.contact = contact;
            this.unseenOnly = unseenOnly;
        }

        @Override
        protected List<Message2> doInBackground(Void... params) {
            List<Message2> loaded = ContactSettings.getInstance().getStatusMessages(this.contact);
            StatusInfo status = StatusStore.getInstance().getStatus(this.contact);
            if (this.unseenOnly && status != null) {
                while (this.start < loaded.size() - 1 && status.isSeen(loaded.get(this.start))) {
                    this.start++;
                }
            }
            return loaded;
        }

        @Override
        protected void onPostExecute(List<Message2> loaded) {
            StatusPlaybackActivity activity = this.activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                activity.onLoaded(loaded, this.start);
            }
        }
    }
}
