/*
 * Shows a chat's link messages as a date-sectioned list that reloads when the search text or that
 * chat's messages change. A reload runs two background tasks in sequence. CursorLoadTask opens the
 * links cursor, hands it to the adapter and quickly buckets only the rows that fit on screen.
 * BucketTask then re-queries and rebuilds the full section list in batches. Both tasks write the
 * shared `links` list that LinksAdapter reads for section counts and headers, and `jid` must be
 * resolved in onActivityCreated before any reload or bind.
 */
package com.NorviLin;

import android.database.Cursor;
import android.database.sqlite.SQLiteDiskIOException;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.NorviLin.conversationrow.ConversationRow;
import com.NorviLin.core.locale.StringResources;
import com.NorviLin.data.DiskErrorHandler;
import com.NorviLin.data.LinksMessageStore;
import com.NorviLin.data.MessageStoreListener;
import com.NorviLin.data.MessageStoreObservers;
import com.NorviLin.emoji.EmojiDrawableCache;
import com.NorviLin.emoji.EmojiSpanner;
import com.NorviLin.gallerypicker.DateSections;
import com.NorviLin.jid.Jid;
import com.NorviLin.jid.JidResolver;
import com.NorviLin.jid.JidUtils;
import com.NorviLin.protocol.Message2;
import com.NorviLin.protocol.media.MediaMessage;
import com.NorviLin.protocol.media.TextMessage;
import com.gb.atnfas.GB;
import com.lanvedor.util.AppInfo;
import com.lanvedor.util.Log;
import com.lanvedor.util.Preconditions;
import com.lanvedor.util.SearchHighlighter;
import com.lanvedor.util.ThreadUtils;
import com.lanvedor.util.UrlUtils;

import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LinksGalleryFragment extends Fragment implements MediaGallery.GalleryPage {
    /**
     * Runs both load tasks through its execute call.
     */
    final AppInfo taskRunner = AppInfo.getInstance();
    /**
     * Holds the running cursor load so a later reload or onDestroy can cancel it before it
     * delivers a stale cursor.
     */
    private CursorLoadTask cursorLoadTask;
    BucketTask bucketTask;
    public LinksAdapter adapter;
    public final AppConfig2 messageStore = AppConfig2.getInstance();
    public final JidResolver jidFactory = JidResolver.getInstance();
    public final EmojiDrawableCache emojiHelper = EmojiDrawableCache.getInstance();
    public final LinkOpener statusHelper = LinkOpener.getInstance();
    public final StringResources contactManager = StringResources.getInstance();
    public final com.NorviLin.data.MessageStore chatMessageStore = com.NorviLin.data.MessageStore.getInstance();
    private final MessageStoreObservers messageObservers = MessageStoreObservers.INSTANCE;
    public Jid jid;
    public final ThreadUtils mediaCache = ThreadUtils.getInstance();
    private String searchText = "";
    /**
     * Date sections in display order, each carrying how many cursor rows it covers. Only
     * main-thread task callbacks write it, and the adapter reads it to split the cursor into
     * sections.
     */
    public final ArrayList<DateSections.DateSection> links = new ArrayList();
    private final MessageStoreListener messageListener = new MessageStoreListener() {
        // Reloads when a load event concerns this chat. With an empty or null batch, it reloads
        // unless the event names a different chat, so a null chatJid also triggers a reload. With
        // a non-empty batch, it reloads only if at least one message's remoteJid equals this
        // fragment's jid.
        @Override
        public final void onMessagesLoaded(Collection<Message2> messages, Jid chatJid, Map<Jid, Integer> mediaUnseenCountMap, boolean endOfHistory) {
            if (messages == null || messages.isEmpty()) {
                if (chatJid != null && !chatJid.equals(LinksGalleryFragment.this.jid)) {
                    return;
                }
            } else {
                boolean found = false;
                Iterator<Message2> it = messages.iterator();
                while (it.hasNext()) {
                    Message2 message = it.next();
                    if (message.key.remoteJid != null && message.key.remoteJid.equals(LinksGalleryFragment.this.jid)) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    return;
                }
            }
            LinksGalleryFragment.reloadLinks(LinksGalleryFragment.this);
        }

        // Reloads at most once per update batch: it reloads on the first message from this chat
        // and returns, so later matches in the same batch don't queue extra reloads.
        @Override
        public final void onMessagesUpdated(Collection<Message2> messages, Map<Jid, Integer> mediaUnseenCountMap) {
            Iterator<Message2> it = messages.iterator();
            while (it.hasNext()) {
                Message2 message = it.next();
                if (message.key.remoteJid != null && message.key.remoteJid.equals(LinksGalleryFragment.this.jid)) {
                    LinksGalleryFragment.reloadLinks(LinksGalleryFragment.this);
                    return;
                }
            }
        }
    };

    /**
     * First stage of a reload. It opens and counts the links cursor off the main thread, then on
     * the main thread passes it to the adapter and starts BucketTask.
     */
    private static final class CursorLoadTask extends AsyncTask<Void, Void, Void> {
        /**
         * Once onPostExecute passes this cursor to changeCursor, the adapter owns it. Until then,
         * this task closes it on failure or cancellation.
         */
        private Cursor cursor;
        private android.support.v4.os.CancellationSignal cancellationSignal;
        private int count;
        private final String filter;
        /**
         * A weak reference, so a pending task doesn't keep a destroyed fragment reachable.
         * Callbacks simply do nothing once it has cleared.
         */
        private final WeakReference<LinksGalleryFragment> fragmentRef;
        private final LinksMessageStore dataStore = LinksMessageStore.getInstance();
        private final Jid jid;

        CursorLoadTask(LinksGalleryFragment fragment, Jid chatJid, String search) {
            this.fragmentRef = new WeakReference(fragment);
            this.jid = chatJid;
            this.filter = search;
        }

        /**
         * Called from the main thread while doInBackground may be inside the query. The lock makes
         * sure it sees either no signal or the live one, so the running query can be aborted and
         * not just flagged.
         */
        final void cancelLoad() {
            super.cancel(true);
            synchronized (this) {
                if (this.cancellationSignal != null) {
                    this.cancellationSignal.cancel();
                }
            }
        }

        @Override
        protected final Void doInBackground(Void... params) {
            // Skips the query entirely if it was cancelled before it started.
            if (isCancelled()) {
                return null;
            }
            synchronized (this) {
                // Created inside the lock so a concurrent cancelLoad either finds this signal or
                // runs before it exists. In the second case, the isCancelled checks catch it.
                this.cancellationSignal = new android.support.v4.os.CancellationSignal();
            }
            try {
                this.cursor = this.dataStore.getLinksCursor(this.jid, this.filter, this.cancellationSignal);
                if (this.cursor != null) {
                    try {
                        // getCount forces the query to run here on the worker thread instead of at
                        // first bind. If that throws, the cursor is closed and the error rethrown,
                        // so no half-opened cursor leaks.
                        this.count = this.cursor.getCount();
                        Log.i("linksgalleryfragment/loadInBackground " + this.count);
                    } catch (RuntimeException e) {
                        this.cursor.close();
                        this.cursor = null;
                        throw e;
                    }
                }
            } finally {
                synchronized (this) {
                    // Cleared in finally so cancelLoad never cancels a signal that belongs to a
                    // finished query.
                    this.cancellationSignal = null;
                }
            }
            // A cancel that arrived during the query means onPostExecute won't run, so the cursor
            // is closed here. onCancelled checks for null and won't close it twice.
            if (isCancelled() && this.cursor != null) {
                this.cursor.close();
                this.cursor = null;
            }
            return null;
        }

        @Override
        protected final void onCancelled(Void result) {
            if (this.cursor != null) {
                this.cursor.close();
                this.cursor = null;
            }
        }

        @Override
        protected final void onPostExecute(Void result) {
            // Does nothing when the query produced no cursor, or when the fragment has been
            // collected. In those cases the progress bar stays as it was.
            if (this.cursor != null) {
                LinksGalleryFragment fragment = this.fragmentRef.get();
                if (fragment != null) {
                    Cursor cursor = this.cursor;
                    String search = this.filter;
                    int count = this.count;
                    fragment.setProgressVisible(false);
                    View view = fragment.getView();
                    if (view != null) {
                        Log.i("linksgalleryfragment/onLoadFinished " + count);
                        // 0 and 8 are View.VISIBLE and View.GONE, so the empty view shows only
                        // when the query matched no rows.
                        view.findViewById(android.R.id.empty).setVisibility(count == 0 ? 0 : 8);
                        if (fragment.bucketTask != null) {
                            // Stops any earlier full bucketing so its batches can't be appended to
                            // the list rebuilt below.
                            fragment.bucketTask.cancelLoad();
                        }
                        fragment.links.clear();
                        int resultCount = 0;
                        DateSections.DateSection currentLinks = null;
                        // Only the rows that fit on screen are bucketed here; the rest is done in BucketTask
                        int approxItemCount = view.getHeight() / fragment.getContext().getResources().getDimensionPixelSize(R.dimen.link_preview_thumb_height) + 1;
                        // For example, a 1300px view with 100px thumbnails gives 1300 / 100 + 1 =
                        // 14, so at most 14 rows are read and bucketed here.
                        Log.i("linksgalleryfragment/approxScreenItemCount " + approxItemCount);
                        // Consecutive rows whose timestamps map to equal sections are merged into
                        // one entry. For example, rows in sections A, A, B give [A with count 2, B
                        // with count 1]. A section that recurs after a different one is added
                        // again.
                        DateSections bucketizer = new DateSections(fragment.contactManager);
                        while (cursor.moveToNext() && resultCount < approxItemCount) {
                            Message2 message = Preconditions.checkNotNull(fragment.chatMessageStore.getMessageFromCursor(cursor, Preconditions.checkNotNull(fragment.jid)));
                            DateSections.DateSection currentBucket = bucketizer.sectionFor(message.timestamp);
                            if (currentLinks == null || !currentLinks.equals(currentBucket)) {
                                if (currentLinks != null) {
                                    fragment.links.add(currentLinks);
                                }
                                // The count is reset because sectionFor's result is reused as the
                                // list entry. Without the reset, the first row would be added onto
                                // whatever the section already held.
                                currentBucket.count = 0;
                                currentLinks = currentBucket;
                            }
                            currentLinks.count++;
                            resultCount++;
                        }
                        // The last open section is only added after the loop. Its count may be
                        // short when the loop stopped at approxItemCount, and BucketTask's first
                        // batch replaces it.
                        if (currentLinks != null) {
                            fragment.links.add(currentLinks);
                        }
                        // The adapter's rows come from this cursor while sections come from
                        // `links`. The partial counts above cover only the first screen until
                        // BucketTask reports.
                        fragment.adapter.changeCursor(cursor);
                        fragment.bucketTask = new BucketTask(fragment, Preconditions.checkNotNull(fragment.jid), search);
                        fragment.taskRunner.execute(fragment.bucketTask, new Void[0]);
                    }
                }
            }
        }
    }

    /**
     * Second stage of a reload. It walks a fresh links cursor to the end and publishes completed
     * sections in batches, so long histories get full section counts without blocking the main
     * thread.
     */
    private static final class BucketTask extends AsyncTask<Void, List<DateSections.DateSection>, Void> {
        private android.support.v4.os.CancellationSignal cancellationSignal;
        /**
         * Number of sections delivered so far. While it is zero, the next delivered batch first
         * clears the partial list from CursorLoadTask.
         */
        private int bucketCount;
        private final DiskErrorHandler errorReporter = DiskErrorHandler.INSTANCE;
        private final String filter;
        private final WeakReference<LinksGalleryFragment> fragmentRef;
        private final DateSections bucketizer;
        private final com.NorviLin.data.MessageStore chatMessageStore = com.NorviLin.data.MessageStore.getInstance();
        private final StringResources contactManager = StringResources.getInstance();
        private final LinksMessageStore dataStore = LinksMessageStore.getInstance();
        private final Jid jid;

        BucketTask(LinksGalleryFragment fragment, Jid chatJid, String search) {
            this.bucketizer = new DateSections(this.contactManager);
            this.fragmentRef = new WeakReference(fragment);
            this.jid = chatJid;
            this.filter = search;
        }

        /**
         * Works the same way as CursorLoadTask.cancelLoad: it marks the task cancelled and, under
         * the lock, aborts a query that is still running.
         */
        final void cancelLoad() {
            super.cancel(true);
            synchronized (this) {
                if (this.cancellationSignal != null) {
                    this.cancellationSignal.cancel();
                }
            }
        }

        @Override
        protected final Void doInBackground(Void... params) {
            if (isCancelled()) {
                return null;
            }
            synchronized (this) {
                this.cancellationSignal = new android.support.v4.os.CancellationSignal();
            }
            long lastPublish = SystemClock.uptimeMillis();
            List<DateSections.DateSection> reports = new ArrayList();
            try {
                // try-with-resources closes this separate cursor when the walk ends, so the
                // adapter's cursor is never touched here.
                try (Cursor cursor = this.dataStore.getLinksCursor(this.jid, this.filter, this.cancellationSignal)) {
                    DateSections.DateSection currentLinks = null;
                    // Checking isCancelled on each row stops the walk soon after cancelLoad, even
                    // once the query itself has returned.
                    while (cursor.moveToNext() && !isCancelled()) {
                        Message2 message = Preconditions.checkNotNull(this.chatMessageStore.getMessageFromCursor(cursor, this.jid));
                        DateSections.DateSection currentBucket = this.bucketizer.sectionFor(message.timestamp);
                        // Uses the same merge rule as CursorLoadTask: a new entry starts whenever
                        // the section differs from the previous row's. The current section stays
                        // out of `reports` until it is finished.
                        if (currentLinks == null || !currentLinks.equals(currentBucket)) {
                            if (currentLinks != null) {
                                reports.add(currentLinks);
                            }
                            currentBucket.count = 0;
                            currentLinks = currentBucket;
                        }
                        currentLinks.count++;
                        // Publish finished buckets at most once a second
                        if (!(reports.isEmpty() || lastPublish + 1000 >= SystemClock.uptimeMillis())) {
                            // For example, with lastPublish at 5000 and a finished section
                            // waiting, a row at uptime 6000 doesn't publish (5000 + 1000 >= 6000),
                            // but a row at 6001 does. A copy is sent because `reports` is cleared
                            // and reused right after.
                            lastPublish = SystemClock.uptimeMillis();
                            List<DateSections.DateSection> publishCopy = new ArrayList(reports);
                            reports.clear();
                            publishProgress(new List[]{publishCopy});
                        }
                    }
                    // The final open section is added only when the walk wasn't cancelled, so a
                    // cancelled run never reports a section with a partial count.
                    if (!(currentLinks == null || isCancelled())) {
                        reports.add(currentLinks);
                    }
                    if (!reports.isEmpty()) {
                        publishProgress(new List[]{reports});
                    }
                }
            } catch (SQLiteDiskIOException e) {
                // Reports the disk error and rethrows. The finally block still clears the signal,
                // and onProgressUpdate receives nothing more.
                this.errorReporter.onDiskError(1);
                throw e;
            } finally {
                synchronized (this) {
                    this.cancellationSignal = null;
                }
            }
            Log.i("linksgalleryfragment/all buckets assigned");
            return null;
        }

        @Override
        protected final void onProgressUpdate(List<DateSections.DateSection>... values) {
            LinksGalleryFragment fragment = this.fragmentRef.get();
            if (fragment != null) {
                for (List<DateSections.DateSection> value : values) {
                    Log.i("linksgalleryfragment/report bucket " + this.bucketCount + " " + value.size());
                    if (this.bucketCount == 0) {
                        fragment.links.clear();
                        fragment.adapter.notifyDataSetChanged();
                    }
                    this.bucketCount += value.size();
                    fragment.links.addAll(value);
                    fragment.adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Splits the single links cursor into sections. `links` gives the number of sections and each
     * section's row count, and the cursor rows are bound in order.
     */
    final class LinksAdapter extends SectionedCursorAdapter implements StickyHeadersRecyclerView.HeaderAdapter {

        LinksAdapter() {
            super(LinksGalleryFragment.this.getContext());
        }

        @Override
        public final int getSectionCount() {
            return LinksGalleryFragment.this.links.size();
        }

        @Override
        public final long getHeaderId(int position) {
            // Each section's header id is derived from the section's time, so equal section times
            // share a header id.
            return -LinksGalleryFragment.this.links.get(position).getTimeInMillis();
        }

        @Override
        public final RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
            // Header rows are made non-clickable so taps on a sticky header don't act as row
            // clicks.
            View v = LinksGalleryFragment.this.getActivity().getLayoutInflater().inflate(R.layout.media_gallery_section_row, parent, false);
            v.setClickable(false);
            v.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(LinksGalleryFragment.this.getContext(), R.color.gallery_separator));
            return new SectionViewHolder(v);
        }

        @Override
        public final void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((SectionViewHolder) holder).mediaSection.setText(LinksGalleryFragment.this.links.get(position).toString());
        }

        @Override
        public final int getSectionItemCount(int position) {
            // The count is the number of consecutive cursor rows merged into that section. While
            // only the first screen is bucketed, the counts sum to fewer rows than the cursor
            // holds.
            return LinksGalleryFragment.this.links.get(position).count;
        }

        @Override
        public final RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            FrameLayout view = (FrameLayout) ViewInflater.inflate(LinksGalleryFragment.this.contactManager, LinksGalleryFragment.this.getActivity().getLayoutInflater(), R.layout.link_media_item, parent, false);
            // Styles a new item once, at creation: content background, a pressed-state foreground
            // on the preview frame, and a chevron wrapped in MirroredDrawable.
            view.findViewById(R.id.link_preview_content).setBackgroundColor(-1184275);
            ((FrameLayout) view.findViewById(R.id.link_preview_frame)).setForeground(android.support.v4.content.ContextCompat.getDrawable(LinksGalleryFragment.this.getContext(), R.drawable.selector_orange_gradient));
            ((ImageView) view.findViewById(R.id.chevron)).setImageDrawable(new MirroredDrawable(android.support.v4.content.ContextCompat.getDrawable(LinksGalleryFragment.this.getContext(), R.drawable.chevron)));
            return new LinkViewHolder(view);
        }

        @Override
        public final void onBindItemViewHolder(RecyclerView.ViewHolder holder, Cursor cursor) {
            final LinkViewHolder viewHolder = (LinkViewHolder) holder;
            int linkIndex = cursor.getInt(cursor.getColumnIndex("link_index"));
            // The bound message is kept on the holder, together with linkUrl and linkSet below, so
            // the holder's click listeners have the row's state.
            viewHolder.message = LinksGalleryFragment.this.chatMessageStore.getMessageFromCursor(cursor, LinksGalleryFragment.this.jid);
            String text;
            String description;
            String title;
            String linkTarget;
            String firstUrl;
            // 15: revoked message
            if (viewHolder.message.mediaType == 15) {
                // A revoked message has no text or link, and its row shows the outgoing or
                // incoming revoked notice in place of a description.
                text = "";
                viewHolder.linkUrl = null;
                description = LinksGalleryFragment.this.contactManager.getString(viewHolder.message.key.fromMe ? R.string.revoked_msg_outgoing : R.string.revoked_msg_incoming);
                GB.setTypeface(viewHolder.title, null, 2);
                title = null;
                linkTarget = null;
                firstUrl = null;
            } else {
                if (viewHolder.message instanceof TextMessage) {
                    TextMessage textMessage = (TextMessage) viewHolder.message;
                    title = textMessage.title;
                    description = textMessage.description;
                    text = textMessage.getText();
                    firstUrl = UrlUtils.getFirstUrl(text);
                    // The preview's own url is preferred as the link target. When it is empty, the
                    // first URL found in the message text is used.
                    linkTarget = TextUtils.isEmpty(textMessage.url) ? firstUrl : textMessage.url;
                } else {
                    if (viewHolder.message instanceof MediaMessage) {
                        MediaMessage mediaMessage = (MediaMessage) viewHolder.message;
                        // For media messages, the caption serves as both title and text, and the
                        // media name serves as description.
                        title = mediaMessage.caption;
                        description = mediaMessage.mediaName;
                        text = mediaMessage.caption;
                        linkTarget = UrlUtils.getFirstUrl(text);
                    } else {
                        text = "";
                        title = null;
                        description = null;
                        linkTarget = null;
                    }
                    firstUrl = linkTarget;
                }
                ArrayList<String> urls = UrlUtils.findUrls(text);
                // Uses the link_index-th URL found in the text when that many exist. Otherwise it
                // falls back to the first URL. For example, link_index 2 with only two URLs found
                // uses firstUrl.
                viewHolder.linkUrl = urls != null && urls.size() > linkIndex ? urls.get(linkIndex) : firstUrl;
                GB.setTypeface(viewHolder.title, null, 0);
            }
            // A message whose whole text is just its first URL, with no title or description,
            // would show that URL twice. The row shows the view-message label in its place.
            if (text.equals(firstUrl) && TextUtils.isEmpty(title) && TextUtils.isEmpty(description)) {
                viewHolder.messageText.setText(LinksGalleryFragment.this.contactManager.getString(R.string.view_message));
            } else {
                // Otherwise it shows the message text, with emoji replaced by drawables and the
                // activity's search terms highlighted.
                viewHolder.messageText.setText(SearchHighlighter.highlight(LinksGalleryFragment.this.getContext(), EmojiSpanner.replaceEmojisDefault(text, LinksGalleryFragment.this.getContext(), viewHolder.messageText.getPaint(), LinksGalleryFragment.this.emojiHelper), ((MediaGalleryBase) LinksGalleryFragment.this.getActivity()).getSearchTerms(), LinksGalleryFragment.this.contactManager));
            }
            boolean showThumb;
            // The preview's title, description and thumbnail describe the first URL, so they are
            // used only when this row's link is that URL and some preview text exists.
            if (TextUtils.equals(firstUrl, viewHolder.linkUrl) && (!TextUtils.isEmpty(title) || !TextUtils.isEmpty(description))) {
                showThumb = true;
            } else {
                // Any other link shows its URL as the title with no description. A thumbnail is
                // still tried unless the media type is 0 or the message is revoked.
                title = viewHolder.linkUrl;
                linkTarget = viewHolder.linkUrl;
                showThumb = viewHolder.message.mediaType != 0 && viewHolder.message.mediaType != 15;
                description = null;
            }
            Set<Integer> linkCategories;
            // Only incoming messages with a link are checked, and only while
            // AppConfig.suspiciousLinks is set. A non-null result both flags the row and
            // suppresses its description and thumbnail below.
            if (!viewHolder.message.key.fromMe && AppConfig.suspiciousLinks && viewHolder.linkUrl != null) {
                linkCategories = ConversationRow.checkSuspiciousLink(viewHolder.linkUrl, JidUtils.getUser(LinksGalleryFragment.this.jidFactory.resolve(viewHolder.message.getSenderRawJid())), LinksGalleryFragment.this.contactManager, LinksGalleryFragment.this.messageStore);
            } else {
                linkCategories = null;
            }
            viewHolder.linkSet = linkCategories;
            if (linkCategories != null) {
                description = null;
                showThumb = false;
            }
            // Builds the title, then a newline and the description when both exist. For example,
            // title "News" and description "Daily" give "News\nDaily". With a null title, the
            // description stands alone.
            SpannableStringBuilder spannable = new SpannableStringBuilder((title == null ? "" : title)
                    + (TextUtils.isEmpty(description) ? "" : (title == null ? "" : "\n") + description));
            if (!TextUtils.isEmpty(description)) {
                // The color span runs from the end of the title to the end of the text. In the
                // example above, that covers characters 4 to 10, the newline and "Daily". With no
                // title, it starts at 0.
                spannable.setSpan(new ForegroundColorSpan(Integer.MIN_VALUE), title == null ? 0 : title.length(), spannable.length(), 0);
            }
            SpannableStringBuilder highlighted = (SpannableStringBuilder) SearchHighlighter.highlight(LinksGalleryFragment.this.getContext(), spannable, ((MediaGalleryBase) LinksGalleryFragment.this.getActivity()).getSearchTerms(), LinksGalleryFragment.this.contactManager);
            viewHolder.title.setText(highlighted);
            if (showThumb) {
                // The thumbnail loads asynchronously through mediaCache. Until it arrives, the
                // placeholder shows a flat color.
                LinksGalleryFragment.this.mediaCache.displayThumbnail(viewHolder.message, viewHolder.thumb, new ThreadUtils.ThumbnailCallback() {
                    @Override
                    public final int getThumbnailSize() {
                        return LinksGalleryFragment.this.mediaCache.getThumbnailSize();
                    }

                    @Override
                    public final void showPlaceholder(View view) {
                        viewHolder.thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        viewHolder.thumb.setImageDrawable(new ColorDrawable(-7829368));
                    }

                    @Override
                    public final void onThumbnailLoaded(View view, Bitmap bitmap, Message2 message) {
                        // A missing or zero-sized bitmap falls back to the same centred link icon
                        // used when no thumbnail is shown.
                        if (bitmap == null || bitmap.getHeight() == 0 || bitmap.getWidth() == 0) {
                            viewHolder.thumb.setVisibility(View.VISIBLE);
                            viewHolder.thumb.setImageResource(R.drawable.ic_link);
                            viewHolder.thumb.setBackgroundColor(-3155748);
                            viewHolder.thumb.setScaleType(ImageView.ScaleType.CENTER);
                            return;
                        }
                        viewHolder.thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        viewHolder.thumb.setImageBitmap(bitmap);
                    }

                    @Override
                    public final void onComplete() {
                    }
                });
            } else {
                viewHolder.thumb.setVisibility(View.VISIBLE);
                viewHolder.thumb.setImageResource(R.drawable.ic_link);
                viewHolder.thumb.setBackgroundColor(-3155748);
                viewHolder.thumb.setScaleType(ImageView.ScaleType.CENTER);
            }
            String host;
            // Only the host is shown under the title. For example, a target with host example.org
            // shows "example.org". An empty or malformed target hides the url line.
            if (!TextUtils.isEmpty(linkTarget)) {
                try {
                    host = new URL(linkTarget).getHost();
                } catch (MalformedURLException e) {
                    host = null;
                }
            } else {
                host = null;
            }
            if (TextUtils.isEmpty(host)) {
                viewHolder.urlText.setVisibility(View.GONE);
            } else {
                viewHolder.urlText.setText(host);
                viewHolder.urlText.setVisibility(View.VISIBLE);
            }
            // The suspicious indicator shows whenever the check above returned categories, and the
            // star shows for starred messages.
            viewHolder.suspiciousIndicator.setVisibility(viewHolder.linkSet == null ? 8 : 0);
            viewHolder.starredStatus.setVisibility(viewHolder.message.starred ? 0 : 8);
            // Selection is drawn as a foreground overlay. Both branches set the foreground and the
            // selected state, so a recycled holder never keeps the previous row's selection look.
            if (((MediaGalleryBase) LinksGalleryFragment.this.getActivity()).isMessageSelected(viewHolder.message)) {
                ((FrameLayout) viewHolder.itemView).setForeground(new ColorDrawable(android.support.v4.content.ContextCompat.getColor(LinksGalleryFragment.this.getContext(), R.color.multi_selection)));
                viewHolder.itemView.setSelected(true);
                return;
            }
            ((FrameLayout) viewHolder.itemView).setForeground(null);
            viewHolder.itemView.setSelected(false);
        }
    }

    /**
     * Holds one link row's views and the bound message state. The text area and the whole row get
     * separate click listeners, plus a long-click listener on the row.
     */
    final class LinkViewHolder extends RecyclerView.ViewHolder {
        Message2 message;
        String linkUrl;
        Set<Integer> linkSet;
        final TextView messageText;
        private final View messageTextHolder;
        final View starredStatus;
        public final ImageView thumb;
        final TextView title;
        final TextView urlText;
        final TextView suspiciousIndicator;

        LinkViewHolder(View v) {
            super(v);
            this.messageText = (TextView) v.findViewById(R.id.message_text);
            this.messageTextHolder = v.findViewById(R.id.message_text_holder);
            this.starredStatus = v.findViewById(R.id.starred_status);
            this.thumb = (ImageView) v.findViewById(R.id.thumb);
            this.title = (TextView) v.findViewById(R.id.title);
            this.urlText = (TextView) v.findViewById(R.id.url);
            this.suspiciousIndicator = (TextView) v.findViewById(R.id.suspicious_link_indicator);
            this.messageTextHolder.setOnClickListener(new LinkTextClickListener(this));
            v.setOnClickListener(new LinkClickListener(this));
            v.setOnLongClickListener(new LinkLongClickListener(this));
        }
    }

    private static final class SectionViewHolder extends RecyclerView.ViewHolder {
        public TextView mediaSection;

        SectionViewHolder(View v) {
            super(v);
            this.mediaSection = (TextView) v.findViewById(R.id.media_section);
        }
    }

    @Override
    public final void refreshAdapter() {
        // Rebinds all visible rows without reloading. This is enough when only row state such as
        // selection has changed.
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Restarts loading from the beginning. Both running tasks are cancelled first, so neither can
     * deliver a stale cursor or stale sections. It requires `jid` to be set and the activity to be
     * a MediaGalleryBase, whose current search query is passed in as the filter.
     */
    public static void reloadLinks(LinksGalleryFragment linksGalleryFragment) {
        if (linksGalleryFragment.cursorLoadTask != null) {
            linksGalleryFragment.cursorLoadTask.cancelLoad();
        }
        if (linksGalleryFragment.bucketTask != null) {
            linksGalleryFragment.bucketTask.cancelLoad();
        }
        linksGalleryFragment.cursorLoadTask = new CursorLoadTask(linksGalleryFragment, Preconditions.checkNotNull(linksGalleryFragment.jid), ((MediaGalleryBase) linksGalleryFragment.getActivity()).getSearchQuery());
        linksGalleryFragment.taskRunner.execute(linksGalleryFragment.cursorLoadTask, new Void[0]);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.links_gallery, container, false);
    }

    @Override
    public final void onSearchTextChanged(String search) {
        // Ignores a value equal to the current text, so repeated notifications of the same search
        // don't restart both tasks.
        if (!TextUtils.equals(this.searchText, search)) {
            this.searchText = search;
            reloadLinks(this);
        }
    }

    /**
     * Does nothing when the fragment has no view, for example after its view is destroyed.
     */
    final void setProgressVisible(boolean visible) {
        View view = getView();
        if (view != null) {
            view.findViewById(R.id.progress_bar).setVisibility(visible ? 0 : 8);
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The jid must be resolved before the adapter is created and before reloadLinks, which
        // both read it.
        this.jid = this.jidFactory.resolve(Preconditions.checkNotNull(getActivity()).getIntent().getStringExtra("jid"));
        RecyclerView rv = (RecyclerView) Preconditions.checkNotNull(getView()).findViewById(R.id.grid);
        this.adapter = new LinksAdapter();
        rv.setAdapter(this.adapter);
        ViewCompat.setNestedScrollingEnabled(rv, true);
        ViewCompat.setNestedScrollingEnabled(getView().findViewById(android.R.id.empty), true);
        if (getActivity() instanceof MediaGallery) {
            rv.addOnScrollListener(((MediaGallery) getActivity()).scrollListener);
        }
        // The observer is registered before the first load starts, so changes that arrive during
        // the load trigger a reload instead of being missed.
        this.messageObservers.registerObserver(this.messageListener);
        setProgressVisible(true);
        reloadLinks(this);
    }

    @Override
    public final void onDestroy() {
        // Stops observing first so no reload starts during teardown. Then it releases the
        // adapter's cursor and cancels both tasks, which close the cursors they still hold.
        super.onDestroy();
        this.messageObservers.unregisterObserver(this.messageListener);
        this.adapter.changeCursor((Cursor) null);
        if (this.bucketTask != null) {
            this.bucketTask.cancelLoad();
            this.bucketTask = null;
        }
        if (this.cursorLoadTask != null) {
            this.cursorLoadTask.cancelLoad();
            this.cursorLoadTask = null;
        }
    }
}
