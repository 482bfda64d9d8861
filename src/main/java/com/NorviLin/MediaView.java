/*
 * Shows a full-screen pager over one chat's media, anchored at the message named by the intent's
 * extras. onCreate looks that message up, builds a CursorPageSource of two cursors around its row
 * id and registers the source's store listener. The pager asks the source for page views, which
 * MediaPageFactory builds and ThumbnailLoader fills off the main thread. On each page change the
 * previous video is torn down, and for non-image media a new VideoPlayer is attached from the file
 * or, on API 23 and above, from a running download's chunks.
 */
package com.NorviLin;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.PagerAdapter;
import android.text.format.DateUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.NorviLin.chunkdatasource.ChunkDataSourceFactory;
import com.NorviLin.contact.ContactNames;
import com.NorviLin.data.ContactStore;
import com.NorviLin.data.MessageStore;
import com.NorviLin.data.MessageStoreObservers;
import com.NorviLin.jid.Jid;
import com.NorviLin.jid.JidResolver;
import com.NorviLin.protocol.Message2.MessageKey;
import com.NorviLin.protocol.media.MediaMessage;
import com.NorviLin.protocol.media.VideoMessageBase;
import com.NorviLin.videoplayback.VideoPlayer;
import com.lanvedor.media.download.DownloadManager;
import com.lanvedor.media.download.MediaDownload;
import com.lanvedor.media.download.MediaItem;
import com.lanvedor.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The media viewer: pages through a chat's images, videos and gifs around the one opened, with the
 * sender and time as title and the caption as footer. The current video plays in its page.
 */
public final class MediaView extends MediaViewActivity {
    final MessageStore messageStore = MessageStore.getInstance();
    /**
     * The chat whose media is paged; the page source queries by it, and the store listener matches
     * events against it.
     */
    Jid jid;
    /**
     * The message of the page in view; onPageChanged moves it and showTitle reads it.
     */
    MediaMessage currentItem;
    CursorPageSource pages;
    ThumbnailLoader thumbnailLoader;
    private final MediaPageFactory pageFactory = new MediaPageFactory(this);
    /**
     * At most one player exists, because stopVideo nulls it before another is made.
     */
    VideoPlayer videoPlayer;

    public static Intent createIntent(MediaMessage message, Jid jid, Context context, View view, int origin) {
        // The viewer looks the message up again from these three extras, which must match the
        // MessageKey built in onCreate.
        return new Intent(context, MediaView.class).putExtra("jid", jid.raw)
                .putExtra("key_id", message.key.id).putExtra("key_from_me", message.key.fromMe);
    }

    /** Opens the message's chat; finish closes the viewer too. */
    static void openMessage(MediaView activity, MediaMessage message, int flags, boolean finish) {
        activity.startActivity(Conversation.createIntent(activity, message.key.remoteJid).addFlags(flags));
        if (finish) {
            activity.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate creates the window.
        setTheme(R.style.Theme_AppCompat_NoActionBar);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        jid = JidResolver.getInstance().resolve(intent.getStringExtra("jid"));
        // The lookup runs only when the base reported no load error and the jid resolved; any miss
        // leaves null, and the viewer then closes.
        currentItem = loadError == null && jid != null ? messageStore.getMessageByKey(new MessageKey(jid, intent.getBooleanExtra("key_from_me", false), intent.getStringExtra("key_id"))) : null;
        if (currentItem == null) {
            Log.w("mediaview/create no message " + intent.getStringExtra("key_id"));
            finish();
            return;
        }
        ActivityCompat.postponeEnterTransition(this);
        thumbnailLoader = new ThumbnailLoader(this);
        pages = new CursorPageSource(this, currentItem.rowId);
        // Registered after the source is built, so store events can requery it from then on.
        MessageStoreObservers.INSTANCE.register(pages.observer);
        setPageSource(pages);
        // moveTo maps firstCount - 1 to position 0 of firstCursor; with 5 rows up to the anchor,
        // for example, page 4 is the opened message.
        pager.setCurrentItem(pages.firstCount - 1, false);
        showTitle();
        registerSystemUi();
        // the opened page's video starts once the pager has laid its pages out
        pager.post(() -> onPageChanged(pager.getCurrentItem()));
    }

    @Override
    public void onDestroy() {
        stopVideo();
        // pages is null when onCreate finished early, and the loader is then null too, so the one
        // check guards both.
        if (pages != null) {
            // The loader is cancelled first so no decoded picture is posted to a torn-down page,
            // and the listener is unregistered before closing so no requery reopens the cursors.
            thumbnailLoader.cancel();
            MessageStoreObservers.INSTANCE.unregister(pages.observer);
            pages.close();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoPlayer != null) {
            // Pausing keeps the player attached; only a page change or destroy removes it.
            videoPlayer.pause();
        }
    }

    @Override
    public Object getCurrentPage() {
        // Row ids are the page identities: pages are tagged with them, and getPosition looks them
        // up.
        return currentItem == null ? null : currentItem.rowId;
    }

    @Override
    public Object getPageItem(int position) {
        return pages.getRowId(position);
    }

    @Override
    public Object getPageSource() {
        return pages;
    }

    @Override
    protected void onPageChanged(int index) {
        // The old player is stopped first, so a page change never leaves two videos running.
        stopVideo();
        MediaMessage message = pages.getMessage(index);
        // Out-of-range indexes and failed cursor moves give null, and the title and current item
        // then stay as they were.
        if (message == null) {
            return;
        }
        currentItem = message;
        showTitle();
        // The page view may not exist yet, in which case no player is made.
        ViewGroup page = (ViewGroup) pager.findViewWithTag(message.rowId);
        File file = message.mediaData == null ? null : message.mediaData.file;
        // Any non-image type with a local file plays from that file; type 13 passes true as the
        // player's third argument.
        if (message.mediaType != 1 && page != null && file != null && file.exists()) {
            videoPlayer = VideoPlayer.create(this, file.getAbsolutePath(), message.mediaType == 13);
        } else if (message instanceof VideoMessageBase && page != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // A video still downloading plays from the chunks its download has written so far.
            MediaDownload download = DownloadManager.getInstance().getMediaDownload(messageStore.getMessageByKey(message.key));
            MediaItem item = download == null ? null : download.mediaItem;
            // Without a running download's media item, the page keeps just its picture.
            if (item != null) {
                videoPlayer = VideoPlayer.create(this, new ChunkDataSourceFactory(this, (VideoMessageBase) message, item), false);
            }
        }
        if (videoPlayer != null) {
            videoPlayer.listener = new VideoPlaybackListener(this, videoPlayer);
            videoPlayer.getView().setOnClickListener(new ChromeToggleClickListener(this));
            // Index 1 places the player just above the page's first child and under any later
            // ones. Both branches required page to be non-null, so it is set here.
            page.addView(videoPlayer.getView(), 1, new FrameLayout.LayoutParams(-1, -1));
            videoPlayer.start();
        }
    }

    /** Back to the opened message's neighbourhood as the store has it now. */
    @Override
    protected void onPagesReset() {
        // The player is stopped first, so no video stays attached while the pages are rebuilt.
        stopVideo();
        pages.requery();
        pagerAdapter.notifyDataSetChanged();
        // The pager returns to the current message's new position, found by its row id.
        pager.setCurrentItem(pages.getPosition(currentItem.rowId), false);
    }

    void onVideoError(VideoPlayer player) {
        Log.w("mediaview/video error " + currentItem.key.id);
        // Errors from a player that has already been replaced are only logged, so they cannot stop
        // the current one.
        if (player == videoPlayer) {
            stopVideo();
        }
    }

    private void stopVideo() {
        if (videoPlayer != null) {
            videoPlayer.stop();
            // Removing the player view uncovers the page's picture underneath it.
            ViewGroup parent = (ViewGroup) videoPlayer.getView().getParent();
            if (parent != null) {
                parent.removeView(videoPlayer.getView());
            }
            videoPlayer = null;
        }
    }

    private void showTitle() {
        // Own messages show a localized "you"; others show the contact's display name, resolved
        // from the sender's raw jid so that group senders name the person.
        if (currentItem.key.fromMe) {
            titleLabel.setText(locale.getString(R.string.you));
        } else {
            Jid sender = JidResolver.getInstance().resolve(currentItem.getSenderRawJid());
            titleLabel.setText(ContactNames.getInstance().getDisplayName(ContactStore.getInstance().getContact(sender)));
        }
        // The message timestamp's date and time, formatted for the device locale.
        dateLabel.setText(DateUtils.formatDateTime(this, currentItem.timestamp, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
    }

    /** The pages: media up to the opened message (firstCursor, newest first), then the later ones. */
    static final class CursorPageSource implements MediaPageSource {
        final MediaView mediaView;
        final MediaPageStoreListener observer = new MediaPageStoreListener(this);
        private final long anchorRowId;
        Cursor firstCursor;
        Cursor secondCursor;
        /**
         * The counts are cached at requery, so getCount and the index mapping stay consistent with
         * the open cursors until the next requery.
         */
        int firstCount;
        int secondCount;

        CursorPageSource(MediaView activity, long anchorRowId) {
            mediaView = activity;
            this.anchorRowId = anchorRowId;
            requery();
        }

        void requery() {
            // The old cursors are closed before new ones are opened, so a store change never leaks
            // them.
            close();
            firstCursor = mediaView.messageStore.getMediaMessagesCursor(mediaView.jid, anchorRowId, true);
            secondCursor = mediaView.messageStore.getMediaMessagesCursor(mediaView.jid, anchorRowId, false);
            firstCount = firstCursor.getCount();
            secondCount = secondCursor.getCount();
        }

        void close() {
            // Both cursors are assigned together, so checking the first one is enough.
            if (firstCursor != null) {
                firstCursor.close();
                secondCursor.close();
            }
        }

        private Cursor moveTo(int index) {
            if (index < 0 || index >= getCount()) {
                return null;
            }
            Cursor cursor = index < firstCount ? firstCursor : secondCursor;
            // Maps a page index to a cursor row. With firstCount 3 and secondCount 2, pages 0, 1
            // and 2 read firstCursor rows 2, 1 and 0, and pages 3 and 4 read secondCursor rows 0
            // and 1. The first cursor's newest-first order is therefore reversed, and the opened
            // message is the last page of its part.
            return cursor.moveToPosition(index < firstCount ? firstCount - 1 - index : index - firstCount) ? cursor : null;
        }

        Long getRowId(int index) {
            Cursor cursor = moveTo(index);
            // Reads the _id column, and gives null when the index is out of range.
            return cursor == null ? null : cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        }

        MediaMessage getMessage(int index) {
            Cursor cursor = moveTo(index);
            return cursor == null ? null : mediaView.messageStore.readMessage(cursor, mediaView.jid);
        }

        @Override
        public int getCount() {
            return firstCount + secondCount;
        }

        @Override
        public int getPosition(Object pageObject) {
            // A linear scan over every row id; pageObject must be a Long, as the row ids handed
            // out are, for equals to match.
            for (int i = 0; i < getCount(); i++) {
                if (getRowId(i).equals(pageObject)) {
                    return i;
                }
            }
            // A row that is gone reports POSITION_NONE, so the pager drops its page.
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public Pair<View, Object> getPageView(int index) {
            MediaMessage message = getMessage(index);
            // The row id goes with the view as its key, which matches getPosition and the tag
            // lookup in onPageChanged.
            return message == null ? null : Pair.create(mediaView.pageFactory.createPage(message), (Object) message.rowId);
        }

        @Override
        public void onDataChanged() {
        }

        @Override
        public void onPageRemoved(int index) {
        }
    }

    /** A media file written anew, whose message takes its thumbnail from it. */
    static final class FileUpdate {
        final MediaMessage message;
        final MessageStore messageStore = MessageStore.getInstance();
        final BitmapFactory.Options options = new BitmapFactory.Options();

        FileUpdate(MediaMessage message) {
            this.message = message;
        }

        /** The file as a JPEG of at most 100 px a side, or null when it does not decode. */
        byte[] createThumbnail(File file, BitmapFactory.Options options) {
            // Goes through the loader's stream decoder, which logs and returns null when the file
            // cannot be opened.
            Bitmap bitmap = ThumbnailLoader.decodeFile(file, options);
            if (bitmap == null) {
                return null;
            }
            // The scale fits the longer side to 100 px but never enlarges: 400x300 gives 0.25 and
            // 100x75, while 80x60 stays as it is.
            float scale = Math.min(1f, 100f / Math.max(bitmap.getWidth(), bitmap.getHeight()));
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            // Each side is kept at least 1 px, so 1000x2 scales to 100x1 rather than 100x0; the
            // JPEG quality is 80.
            Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)), Math.max(1, Math.round(bitmap.getHeight() * scale)), true).compress(Bitmap.CompressFormat.JPEG, 80, out);
            return out.toByteArray();
        }
    }

    /** Loads page pictures off the main thread: the image file scaled to the screen, else the thumbnail. */
    static final class ThumbnailLoader {
        final MediaView mediaView;
        volatile boolean cancelled;
        /**
         * One worker thread decodes requests one at a time, in the order the pages ask for them.
         */
        private final ExecutorService executor = Executors.newSingleThreadExecutor();
        private final Handler handler = new Handler(Looper.getMainLooper());

        ThumbnailLoader(MediaView activity) {
            mediaView = activity;
        }

        void load(Request request) {
            // The screen's longer side, read on the calling thread, is the target for image
            // decodes.
            final int maxSide = Math.max(mediaView.getResources().getDisplayMetrics().widthPixels, mediaView.getResources().getDisplayMetrics().heightPixels);
            executor.execute(() -> {
                Bitmap bitmap = decode(request.item, maxSide);
                // The flag stops a decode that was already running when cancel was called from
                // posting its result to the main thread.
                if (bitmap != null && !cancelled) {
                    handler.post(new BitmapLoadRunnable(this, request, bitmap));
                }
            });
        }

        void cancel() {
            cancelled = true;
            // shutdownNow drops queued requests and interrupts the one that is running.
            executor.shutdownNow();
        }

        private static Bitmap decode(MediaMessage item, int maxSide) {
            File file = item.mediaData == null ? null : item.mediaData.file;
            if (file != null && file.exists()) {
                if (item.mediaType != 1) {
                    // MediaStore here is android.provider.MediaStore through the import, not this
                    // package's class. The video branch returns its result directly, so only
                    // images and missing files fall back to the thumbnail bytes.
                    return ThumbnailUtils.createVideoThumbnail(file.getAbsolutePath(), MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
                }
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                // A bounds-only pass that fills outWidth and outHeight without decoding pixels.
                decodeFile(file, options);
                options.inJustDecodeBounds = false;
                options.inSampleSize = 1;
                // Compares the longer side with the screen's longer side: a 4000x3000 image on a
                // 1920 px screen gets a sample size of 2, since 4000/4 is below 1920, and decodes
                // at 2000x1500.
                while (maxSide > 0 && Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= maxSide) {
                    options.inSampleSize *= 2;
                }
                Bitmap bitmap = decodeFile(file, options);
                if (bitmap != null) {
                    return bitmap;
                }
            }
            // The fallback covers no file, a missing file or an image that did not decode, and
            // uses the message's stored thumbnail, if there is one.
            byte[] thumbnail = item.getThumbnailBytes();
            return thumbnail == null ? null : BitmapFactory.decodeByteArray(thumbnail, 0, thumbnail.length);
        }

        private static Bitmap decodeFile(File file, BitmapFactory.Options options) {
            try (FileInputStream in = new FileInputStream(file)) {
                // The try block closes the stream; with inJustDecodeBounds the result is null but
                // options are still filled.
                return BitmapFactory.decodeStream(in, null, options);
            } catch (IOException e) {
                Log.w("mediaview/decode " + file, e);
                return null;
            }
        }

        static final class Request {
            final PhotoView imageView;
            final MediaMessage item;

            Request(PhotoView imageView, MediaMessage item) {
                this.imageView = imageView;
                this.item = item;
            }
        }
    }

    /** A page picture; a video's carries a play mark in its middle. */
    static final class ThumbnailDrawable extends BitmapDrawable {
        private final boolean video;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        ThumbnailDrawable(MediaMessage item, Resources resources, Bitmap bitmap) {
            super(resources, bitmap);
            // Every type other than image, type 1, gets the play mark.
            video = item.mediaType != 1;
            // Mostly opaque white.
            paint.setColor(0xccffffff);
        }

        @Override
        public void draw(Canvas canvas) {
            super.draw(canvas);
            if (video) {
                float cx = getBounds().exactCenterX();
                float cy = getBounds().exactCenterY();
                // Draws a triangle sized by r, an eighth of the shorter side: bounds of 800x600
                // give r 75 and points at (cx-37.5, cy-75), (cx+75, cy) and (cx-37.5, cy+75).
                float r = Math.min(getBounds().width(), getBounds().height()) / 8f;
                Path play = new Path();
                play.moveTo(cx - r / 2, cy - r);
                play.lineTo(cx + r, cy);
                play.lineTo(cx - r / 2, cy + r);
                play.close();
                canvas.drawPath(play, paint);
            }
        }
    }
}
