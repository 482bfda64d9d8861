/*
 * Plays back one contact's status messages one page at a time, with a header, a date line, a
 * segmented progress bar and an overflow menu. onActivityCreated resolves the contact from the
 * fragment arguments, wires the views and starts an AsyncTask that loads the message list off the
 * main thread. That task's onPostExecute stores the list, sizes the progress bar and shows the
 * first page to play. setPosition then swaps pages in the container, keeping at most three page
 * objects in an LRU cache keyed by message key and preloading the neighbours of the shown page.
 * Moving past either end, menu actions and seen events go to the hosting activity, which is cast
 * to Listener; listeners registered in onActivityCreated are removed in onDestroy.
 */
package com.NorviLin.statusplayback;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.PopupMenu;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.NorviLin.AppConfig;
import com.NorviLin.AppConfig2;
import com.NorviLin.BackDrawable;
import com.NorviLin.ChatPreferenceStore;
import com.NorviLin.ContactChangeNotifier;
import com.NorviLin.ContactNameView;
import com.NorviLin.DialogToastActivity;
import com.NorviLin.ExternalStorageChecker;
import com.NorviLin.LinkOpener;
import com.NorviLin.MessageAcker;
import com.NorviLin.MessageWorker;
import com.NorviLin.R;
import com.NorviLin.StatusConfirmMuteDialogFragment;
import com.NorviLin.StatusConfirmUnmuteDialogFragment;
import com.NorviLin.StatusFormatter;
import com.NorviLin.StatusPreferences;
import com.NorviLin.StatusSettings;
import com.NorviLin.StatusTabStats;
import com.NorviLin.StatusTimer;
import com.NorviLin.StatusVisibility;
import com.NorviLin.ThumbnailCache;
import com.NorviLin.ViewInflater;
import com.NorviLin.ads.StatusAd;
import com.NorviLin.ads.StatusAdLogger;
import com.NorviLin.contact.ContactNames;
import com.NorviLin.contact.photos.ContactLoaderFactory;
import com.NorviLin.core.AbTestConfig;
import com.NorviLin.core.Clock;
import com.NorviLin.core.locale.StringResources;
import com.NorviLin.data.ChatEntry2;
import com.NorviLin.data.ChatStore;
import com.NorviLin.data.ContactSettings;
import com.NorviLin.data.ContactStore;
import com.NorviLin.data.MainThreadFactory;
import com.NorviLin.data.MessageStore;
import com.NorviLin.data.MessageStoreListener;
import com.NorviLin.data.MessageStoreObservers;
import com.NorviLin.data.ReceiptStore;
import com.NorviLin.data.StatusInfo;
import com.NorviLin.emoji.EmojiDrawableCache;
import com.NorviLin.jid.Jid;
import com.NorviLin.jid.JidResolver;
import com.NorviLin.jid.JidUtils;
import com.NorviLin.location.MapProvider;
import com.NorviLin.messaging.MessageSender;
import com.NorviLin.protocol.Message2;
import com.NorviLin.protocol.MessageStatus;
import com.NorviLin.protocol.VideoMessageUtils;
import com.NorviLin.protocol.media.MediaMessage;
import com.NorviLin.protocol.media.VideoMessage;
import com.NorviLin.protocol.media.VideoMessageBase;
import com.NorviLin.ranking.StatusRanking;
import com.NorviLin.statusplayback.content.StatusMediaContent;
import com.NorviLin.statusplayback.content.StatusContent;
import com.NorviLin.statusplayback.content.StatusReplyContent;
import com.NorviLin.videoplayback.VideoPlaybackController;
import com.gb.atnfas.GB;
import com.lanvedor.MediaData;
import com.lanvedor.fieldstats.FieldStatsLogger;
import com.NorviLin.MediaHelper;
import com.lanvedor.media.download.DownloadManager;
import com.lanvedor.util.AppInfo;
import com.lanvedor.util.Log;
import com.lanvedor.util.MessageKeyBundles;
import com.lanvedor.util.Preconditions;
import com.lanvedor.util.ThreadUtils;
import com.lanvedor.util.TimeFormatter;
import com.lanvedor.util.ViewClickListener;
import com.lanvedor.util.SystemUiUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Concrete playback fragment for a single contact's status list. Almost every collaborator is a
 * singleton taken from getInstance or a static field, so the constructor needs no arguments, as
 * Android requires for fragments that the system may recreate.
 */
public class StatusPlaybackFragment extends BaseStatusPlaybackFragment {
    /**
     * Shared by every instance of this fragment and handed to each page built in getPage.
     */
    private final StatusMediaLoader mediaLoader;
    private final MediaHelper mediaHelper = MediaHelper.getInstance();
    private final StatusTimer statusTimer = StatusTimer.instance;
    /**
     * Main-thread handler that PageHandler.onStart uses to post MarkSeenTask work instead of
     * running it inline.
     */
    public final Handler mainHandler = MainThreadFactory.instance.getHandler();
    /**
     * Refreshes the header when the shown contact is added or changed, and on any general change.
     * It is registered in onActivityCreated and removed in onDestroy, so it never fires before
     * contact is set.
     */
    private final ContactChangeNotifier.ContactChangeListener contactChangeListener = new ContactChangeNotifier.ContactChangeListener() {
        @Override
        protected void onContactAdded(Jid jid) {
            // The null check comes first because equals is called on the incoming jid, not on
            // contact.
            if (jid != null && jid.equals(contact)) {
                updateHeader(StatusPlaybackFragment.this);
            }
        }

        @Override
        public void onContactChanged(Jid jid) {
            if (jid != null && jid.equals(contact)) {
                updateHeader(StatusPlaybackFragment.this);
            }
        }

        @Override
        public void onChanged() {
            // This callback carries no jid, so the header is refreshed without any filter.
            updateHeader(StatusPlaybackFragment.this);
        }
    };

    private final MessageStoreObservers messageStoreObservers = MessageStoreObservers.INSTANCE;
    /**
     * Keeps the fragment in step with message-store changes: single updates refresh progress marks
     * and the date of the user's own list, and batch updates drop own status messages that are
     * already loaded.
     */
    private final MessageStoreListener messageStoreListener = new MessageStoreListener() {
        @Override
        public void onMessageUpdated(final Message2 message, int who) {
            // Acts only on the user's own status list once it has loaded, and only for own
            // messages in the status chat; every other update returns at once.
            if (messages == null || !contact.isMe() || message == null || !JidUtils.isStatusJid(message.key.jid) || !message.key.fromMe) {
                return;
            }
            // The completed marks are rebuilt from scratch: after reset, each message whose media
            // is neither transferred nor in progress is marked at its index in the loaded list.
            progressView.reset();
            int index = 0;
            for (final Message2 m : messages) {
                final MediaData data = m instanceof MediaMessage ? ((MediaMessage) m).mediaData : null;
                if (data != null && !data.transferred && !data.inProgress) {
                    progressView.markCompleted(index);
                }
                // Only the page that is shown right now gets its date line refreshed, so the
                // sending or failed text tracks that message's upload state.
                if (index == position && m.key.equals(message.key)) {
                    updateDate(StatusPlaybackFragment.this, message);
                }
                index++;
            }
        }

        @Override
        public void onMessagesUpdated(Collection<Message2> updatedMessages, Map<Jid, Integer> counts) {
            if (messages == null) {
                return;
            }
            boolean removed = false;
            int pos = position;
            for (final Message2 update : updatedMessages) {
                if (!update.key.fromMe || !JidUtils.isStatusJid(update.key.jid)) {
                    continue;
                }
                Message2 existing = null;
                if (messages != null) {
                    for (Message2 m : messages) {
                        if (m.key.equals(update.key)) {
                            existing = m;
                            break;
                        }
                    }
                }
                if (existing != null) {
                    removed = true;
                    final int index = messages.indexOf(existing);
                    if (index >= 0) {
                        messages.remove(index);
                        // Each removal before the current index shifts the shown message down by
                        // one. Example: list [A, B, C, D] showing C at position 2; a batch holding
                        // A removes index 0, so pos drops to 1, which is where C now sits.
                        if (index < position) {
                            pos--;
                        }
                    }
                }
            }
            if (removed) {
                // The original batch is passed on together with the adjusted position; the
                // position field itself is left unchanged here.
                messageWorker.post(new RemovalRunnable(StatusPlaybackFragment.this, updatedMessages, pos));
            }
        }
    };
    public final ChatStore chatStore = ChatStore.getInstance();
    final ContactStore contactStore = ContactStore.getInstance();
    private final Clock clock = Clock.getInstance();
    private final ExternalStorageChecker storageChecker = ExternalStorageChecker.getInstance();
    private final StatusFormatter appSession = StatusFormatter.getInstance();
    public final MessageWorker messageWorker = MessageWorker.getInstance();
    private final AppConfig2 appConfig2 = AppConfig2.getInstance();
    private final StatusSettings statusSettings = StatusSettings.getInstance();
    private final AppInfo appInfo = AppInfo.getInstance();
    private final StatusPreferences statusPreferences = StatusPreferences.getInstance();
    public final ChatPreferenceStore chatPreferenceStore = ChatPreferenceStore.getInstance();
    private final MessageStore messageStore = MessageStore.getInstance();
    private final JidResolver jidResolver = JidResolver.getInstance();
    private final FieldStatsLogger fieldStats = FieldStatsLogger.getInstance();
    private final EmojiDrawableCache emojiCache = EmojiDrawableCache.getInstance();
    private final AppConfig appConfig = AppConfig.getInstance();
    public final MessageAcker messageAcker = MessageAcker.getInstance();
    private final LinkOpener linkOpener = LinkOpener.getInstance();
    private final ContactLoaderFactory contactLoaderFactory = ContactLoaderFactory.getInstance();
    private final MapProvider mapProvider = MapProvider.getInstance();
    private final StatusAdLogger statusAdLogger = StatusAdLogger.getInstance();
    private final com.NorviLin.core.AppConfig coreConfig = com.NorviLin.core.AppConfig.getInstance();
    private final ContactNames contactNames = ContactNames.getInstance();
    public final MessageSender messageSender = MessageSender.getInstance();
    public final StringResources stringResources = StringResources.getInstance();
    private final ThumbnailCache thumbnailCache = ThumbnailCache.instance;
    private final ContactChangeNotifier contactChangeNotifier = ContactChangeNotifier.instance;
    private final ThreadUtils threadUtils = ThreadUtils.getInstance();
    public final ContactSettings contactSettings = ContactSettings.getInstance();
    private final VideoPlaybackController videoPlaybackController = VideoPlaybackController.getInstance();
    public final AbTestConfig abTestConfig = AbTestConfig.getInstance();
    private final StatusVisibility statusVisibility = StatusVisibility.getInstance();
    private final ReceiptStore receiptStore = ReceiptStore.getInstance();
    private final StatusRanking statusRanking = StatusRanking.getInstance();
    private final StatusTabStats statusTabStats = StatusTabStats.getInstance();
    /**
     * Index of the first page to show once loading finishes. onPostExecute sets it, and
     * onPageScrolled falls back to it while position is still -1.
     */
    private int pendingIndex;
    public Jid contact;
    /**
     * -1 means no page has been placed through setPosition yet; getCurrentPage then returns null.
     */
    public int position = -1;
    public StatusPlaybackProgressView progressView;
    /**
     * Stays null until MessageLoader finishes, which is why most callbacks check it first.
     */
    public List<Message2> messages;
    /**
     * Page cache of at most three entries, which fits the shown page and the previous and next
     * pages that setPosition preloads. Touching an entry with get or put makes it the most
     * recently used.
     */
    public final android.support.v4.util.LruCache<Message2.MessageKey, StatusContent> pages = new android.support.v4.util.LruCache<Message2.MessageKey, StatusContent>(3) {
        @Override
        protected final void entryRemoved(boolean evicted, Message2.MessageKey key, StatusContent oldValue, StatusContent newContent) {
            // Runs whenever a page leaves the cache, through eviction, replacement or the
            // trimToSize call in onDestroy. The departing page is reset to the activity's current
            // segment index, or to 0 once the fragment is detached.
            oldValue.setCurrentSegment((Listener) StatusPlaybackFragment.this.getActivity() != null
                    ? ((Listener) StatusPlaybackFragment.this.getActivity()).getCurrentIndex() : 0);
        }
    };
    private ViewGroup statusContainer;
    private TextView dateView;
    /**
     * One rectangle shared with every page: getPage hands it to new pages, and updatePadding
     * pushes changes to the cached ones.
     */
    private final Rect visibleRect = new Rect();
    private View titleProtection;
    public View titleBar;
    private MessageLoader loadTask;
    private View loadingView;
    private ContactLoaderFactory.AvatarLoader avatarLoader;
    /**
     * One of the conditions that make isSeekLocked return true.
     */
    private boolean interactionLocked;
    /**
     * Set to true just before the menu shows a mute or unmute confirmation dialog.
     */
    boolean dialogShown;

    /**
     * Locking on the class object makes the null check and the creation one step, so fragments
     * built at the same time still end up with one shared loader.
     */
    public StatusPlaybackFragment() {
        // shared media loader, created on first use
        synchronized (StatusMediaLoader.class) {
            if (StatusMediaLoader.instance == null) {
                StatusMediaLoader.instance = new StatusMediaLoader(AppConfig.getInstance(), DownloadManager.getInstance());
            }
            mediaLoader = StatusMediaLoader.instance;
        }
    }

    @Override
    public final String getSubtitle() {
        // Depends on contact, which is only set in onActivityCreated; calls made before that would
        // dereference null.
        return contact.rawId;
    }

    @Override
    public final boolean isPaused() {
        // Reports not paused while no page is shown.
        final StatusContent p = getCurrentPage();
        return p != null && p.isPaused();
    }

    @Override
    public final void onMenuShown() {
        // Forwards to the current page and does nothing before a page is shown.
        final StatusContent p = getCurrentPage();
        if (p != null) {
            p.showContent();
        }
    }

    @Override
    public final void onMenuDismissed() {
        final StatusContent p = getCurrentPage();
        if (p != null) {
            p.hideContent();
        }
    }

    @Override
    public final boolean isSeekLocked() {
        // Seeking is blocked while the current page is interactive, while interactionLocked is
        // set, or while a mute or unmute confirmation dialog is attached. Those dialogs are found
        // in the fragment manager by their class name used as the tag.
        final StatusContent p = getCurrentPage();
        return (p != null && p.isInteractive()) || interactionLocked || getFragmentManager().findFragmentByTag(StatusConfirmUnmuteDialogFragment.class.getName()) != null || getFragmentManager().findFragmentByTag(StatusConfirmMuteDialogFragment.class.getName()) != null;
    }

    @Override
    public final void setPlaybackPaused(boolean paused) {
    }

    /**
     * Only reads the cache and never builds a page, unlike getPage. It returns null when nothing
     * is loaded, when position is -1 or out of range, or when the page is not cached.
     */
    public final StatusContent getCurrentPage() {
        if (position >= 0 && messages != null && position < messages.size()) {
            return pages.get(messages.get(position).key);
        }
        return null;
    }

    /**
     * Callbacks the hosting activity must provide; every use casts getActivity() to this type and
     * skips the call while the fragment is detached.
     */
    public interface Listener {

        void onStatusSeen(Message2 message);
        void onVolumeChanged(float volume);
        void onStatusMessage(Jid jid, Message2 message);
        void onAdShown(StatusAd ad);
        void onMessageRead(Message2 message);
        void onEvent(Object event);
        void onPaused(Object reason);
        int getCurrentIndex();
        void onAction(int mode);
        /**
         * Called when the user moves past the last status (forward true) or before the first one
         * (forward false) of this contact; the return value reports whether the move was handled.
         */
        boolean onNavigate(String subtitle, boolean forward, int seek, int i);

        void onStatusLoaded(Jid jid, int length);

        boolean isVisible();

        boolean isInteractionLocked();

        boolean onAdTouch(String trackingToken, boolean forward, int x, int y);

        void onAdView(StatusAd ad);

        void onNavigate(int action);

        int getPosition();
    }

    /** Delete and forward of an own status, asked from its page. */
    public interface ActionListener {
        void onDelete(Message2 message);

        void onForward(Message2 message);
    }

    @Override
    public final void onStatusChanged(StatusAd status, int action) {
    }

    /**
     * Returns the cached page for a message or builds one. Own messages get the outgoing layout
     * and a StatusMediaContent, and other messages get the incoming layout and a
     * StatusReplyContent. A new page receives the shared visible rectangle and the volume state so
     * it matches the pages already cached, and is then stored, which may evict the least recently
     * used page.
     */
    private StatusContent getPage(final Message2 message) {
        StatusContent page = pages.get(message.key);
        if (page == null) {
            final Context context = getContext();
            final Clock clock = this.clock;
            final ExternalStorageChecker checker = storageChecker;
            final StatusFormatter appSession = this.appSession;
            final MessageWorker messageWorker = this.messageWorker;
            final AppConfig2 appConfig2 = this.appConfig2;
            final StatusSettings statusSettings = this.statusSettings;
            final AppInfo appInfo = this.appInfo;
            final StatusPreferences statusPreferences = this.statusPreferences;
            final FieldStatsLogger fieldStats = this.fieldStats;
            final EmojiDrawableCache emojiCache = this.emojiCache;
            final AppConfig appConfig = this.appConfig;
            final ChatStore chatStore = this.chatStore;
            final LinkOpener linkOpener = this.linkOpener;
            final MapProvider mapProvider = this.mapProvider;
            final StatusAdLogger statusAdLogger = this.statusAdLogger;
            final com.NorviLin.core.AppConfig coreConfig = this.coreConfig;
            final StringResources stringResources = this.stringResources;
            final ThumbnailCache thumbnailCache = this.thumbnailCache;
            final MessageStore messageStore = this.messageStore;
            final MessageStoreObservers messageStoreObservers = this.messageStoreObservers;
            final ChatPreferenceStore chatPreferenceStore = this.chatPreferenceStore;
            final ThreadUtils threadUtils = this.threadUtils;
            final VideoPlaybackController videoPlaybackController = this.videoPlaybackController;
            final StatusVisibility statusVisibility = this.statusVisibility;
            final ReceiptStore receiptStore = this.receiptStore;
            final StatusRanking statusRanking = this.statusRanking;
            final StatusTabStats statusTabStats = this.statusTabStats;
            final StatusMediaLoader mediaLoader = this.mediaLoader;
            final MediaHelper mediaHelper = this.mediaHelper;
            final StatusTimer timer = statusTimer;
            final StatusPlaybackProgressView playbackProgressView = progressView;
            // Each page gets its own handler bound to its message, so navigation and start
            // callbacks know which status they came from.
            final PageHandler pageHandler = new PageHandler(message);
            final View view = ViewInflater.inflate(stringResources, LayoutInflater.from(context), message.key.fromMe ? R.layout.status_playback_page_outgoing : R.layout.status_playback_page_incoming, null, false);
            if (message.key.fromMe) {
                page = new StatusMediaContent(clock, checker, appSession, messageWorker, appConfig2, statusSettings, appInfo, statusPreferences, fieldStats, emojiCache, appConfig, chatStore, linkOpener, mapProvider, statusAdLogger, coreConfig, stringResources, thumbnailCache, messageStoreObservers, messageStore, chatPreferenceStore, threadUtils, videoPlaybackController, statusVisibility, receiptStore, statusTabStats, mediaLoader, mediaHelper, timer, view, playbackProgressView, message, pageHandler);
            } else {
                page = new StatusReplyContent(clock, checker, appSession, messageWorker, appConfig2, statusSettings, appInfo, statusPreferences, fieldStats, emojiCache, appConfig, chatStore, linkOpener, mapProvider, statusAdLogger, coreConfig, stringResources, thumbnailCache, messageStore, messageStoreObservers, chatPreferenceStore, threadUtils, videoPlaybackController, statusVisibility, receiptStore, statusRanking, statusTabStats, mediaLoader, timer, view, playbackProgressView, message, pageHandler);

            }
            // The page is initialised before it receives the shared rectangle and the volume
            // state.
            page.initialize();
            page.setVisibleRect(visibleRect);
            // Only the visible state is pushed here; onVolumeVisibilityChanged updates the cached
            // pages on later changes.
            if (volumeVisible) {
                page.setVolumeVisible(true);
            }
            // With three entries already cached, this put evicts the least recently used page and
            // runs entryRemoved on it.
            pages.put(message.key, page);
        }
        return page;
    }

    @Override
    public final void onVolumeVisibilityChanged(boolean visible) {
        // snapshot returns a copy of the entries, so the loop is unaffected by cache changes made
        // while it runs.
        for (StatusContent page : pages.snapshot().values()) {
            page.setVolumeVisible(visible);
        }
    }

    @Override
    public final void onPageSelected(int pos) {
        StatusContent p = getCurrentPage();
        if (p != null) {
            // Moves the shown page to the selected segment; ignored while no page is shown.
            p.setSegment(pos);
        }
    }

    /**
     * Re-shows the current page, or the pending one if none has been placed yet, with pos as the
     * seek offset. position is cleared first because setPosition returns early when asked for the
     * index it already holds. Example: showing index 2, position becomes -1, then setPosition(2,
     * 0, pos) places that page again and seeks it.
     */
    @Override
    public final void onPageScrolled(int pos) {
        if (messages != null) {
            final int p = position;
            position = -1;
            GB.S = position;
            setPosition(p == -1 ? pendingIndex : p, 0, pos);
        }
    }

    /**
     * Playback controller for a single page; it moves between statuses and marks them seen when
     * playback starts.
     */
    final class PageHandler extends BaseStatusPlaybackFragment.PlaybackController {
        final Message2 message;

        PageHandler(Message2 m) {
            super(progressView, titleBar);
            message = m;
        }

        @Override
        protected final String getStatusId() {
            // Identifier made from the message key, row id and media type, joined by spaces.
            return message.key + " " + message.rowId + " " + (int) message.mediaType;
        }

        /**
         * Moves forward one status; from the last one it asks the activity to go to the next
         * contact and returns its answer. Example: with 3 messages at position 2, 2 < 2 fails, so
         * onNavigate(rawId, true, ...) decides. It returns false before loading finishes or while
         * detached.
         */
        @Override
        protected final boolean onSegmentDrag(int duration, int i) {
            final StatusContent cp = getCurrentPage();
            if (cp != null) {
                // Touch handling on the page being left is cancelled before the page is swapped
                // out.
                cp.playback.cancelTouch();
            }
            if (messages != null) {

                if (position < messages.size() - 1) {
                    setPosition(position + 1, duration, i);
                    return true;
                } else {
                    final Listener li = (Listener) getActivity();
                    if (li != null) {
                        return li.onNavigate(contact.rawId, true, duration, i);
                    }
                }
            }
            return false;
        }

        @Override
        protected final boolean onSegmentRelease(int seek, int duration) {

            final StatusContent cp = getCurrentPage();
            if (cp != null) {
                cp.playback.cancelTouch();
            }
            if (messages != null) {
                if (position > 0) {
                    setPosition(position - 1, seek, duration);
                    return true;
                } else {
                    final Listener li = (Listener) getActivity();
                    if (li != null) {
                        return li.onNavigate(contact.rawId, false, seek, duration);
                    }
                }
            }
            return false;
        }

        /**
         * When a page starts playing, the activity is told which message is shown. Then every
         * loaded message that is relevant to chatStore and has a row id no greater than this
         * message gets a read receipt and a posted MarkSeenTask. Starting a page therefore also
         * covers earlier-stored statuses that were skipped over.
         */
        @Override
        public final void onStart() {
            final Listener li = (Listener) getActivity();
            if (li != null) {
                li.onStatusMessage(contact, message);
            }
            int index = 0;
            for (final Message2 m : messages) {
                if (m.rowId > message.rowId || !chatStore.isRelevant(m)) {
                    index++;
                    continue;
                }
                // When the flag from GB.getHideStatus is set, the receipt is not sent; the same
                // flag goes to MarkSeenTask.
                final boolean hide = GB.getHideStatus(m.rowId);
                if (!hide) {
                    Log.i("statusplaybackfragment/sending status rr for " + m.key + " " + m.rowId + " " + (int) m.mediaType);
                    messageAcker.sendReceipt(m);
                }
                Log.i("statusplaybackfragment/mark seen " + m.key + " " + m.rowId + " " + (int) m.mediaType);
                // MarkSeenTask gets the following message and the one after it, both clamped to
                // the list end. Example with 4 messages: index 1 gives 2 and 3, index 2 gives 3
                // and 3, and index 3 gives null and null.
                final Message2 immediate = index + 1 < messages.size() ? messages.get(index + 1) : null;
                final Message2 next = index + 1 < messages.size() ? messages.get(Math.min(messages.size() - 1, index + 2)) : null;
                mainHandler.post(new MarkSeenTask(this, m, immediate, next, hide));
                index++;
            }
        }

        @Override
        protected final Listener getMenuOpener() {
            // The activity serves as the menu opener; this is null while detached.
            return (Listener) getActivity();
        }
    }


    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle instance) {
        // Only inflates the layout; the views are looked up and wired later in onActivityCreated.
        return ViewInflater.inflate(stringResources, inflater, R.layout.status_playback_fragment, container, false);
    }

    /**
     * Builds a fragment that shows one specific message. show_details asks the first page placed
     * by setPosition to open its details, and only once.
     */
    public static StatusPlaybackFragment newInstance(final String jid, final Message2.MessageKey key, boolean scrollToComments) {
        StatusPlaybackFragment fragment = new StatusPlaybackFragment();
        Bundle bundle = new Bundle();
        bundle.putString("jid", jid);
        MessageKeyBundles.putKey(bundle, key);
        bundle.putBoolean("show_details", scrollToComments);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Builds a fragment for the contact's whole status list; unseen_only makes the loader choose
     * the start index.
     */
    public static StatusPlaybackFragment newInstance(final String jid, boolean unseenOnly) {
        StatusPlaybackFragment fragment = new StatusPlaybackFragment();
        Bundle bundle = new Bundle();
        bundle.putString("jid", jid);
        bundle.putBoolean("unseen_only", unseenOnly);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public final void onSegmentTap(int teleport, int duration) {
        // Every cached page, not only the shown one, receives the tap as a segment drag.
        for (StatusContent page : pages.snapshot().values()) {

            page.playback.onSegmentDrag(teleport, duration);
        }
    }

    /**
     * Shows the message at pos, with i applied to the other cached pages' segments and x used as
     * the seek offset for the shown page. It is a no-op while nothing is loaded or when pos is
     * already shown, and it logs and returns on an empty list. The neighbours are built last, so
     * together with the shown page they fill the three-entry cache.
     */
    public final void setPosition(int pos, int i, int x) {
        if (position == pos || messages == null) {
            return;
        }
        if (messages.isEmpty()) {
            Log.i("statusplaybackfragment/setposition/no-messages");
            return;
        }
        position = pos;
        GB.S = position;
        progressView.setPosition(pos);
        // The progress bar stops reading progress from the page it showed before.
        progressView.setProgressProvider(null);
        final Message2 m = messages.get(position);
        final StatusContent p = getPage(m);
        // The title protection follows whether the new page shows its title.
        titleProtection.setVisibility(p.playback.isTitleVisible() ? View.VISIBLE : View.INVISIBLE);
        final View v = p.view;
        // The container is only rebuilt when it does not already hold this page's view, which
        // avoids re-adding the same view.
        if (statusContainer.getChildCount() == 0 || statusContainer.getChildAt(0) != v) {
            statusContainer.removeAllViews();
            statusContainer.addView(v);
        }
        Log.i("statusplaybackfragment/view at index=" + pos + " for message=" + m.key + " " + m.rowId + " " + (int) m.mediaType);
        for (StatusContent page : pages.snapshot().values()) {
            if (page != p) {
                page.setSegment(i);
            }
        }
        updateDate(StatusPlaybackFragment.this, m);
        // playing comes from the base class; a paused player switches pages without starting
        // playback.
        if (playing) {
            p.playback.start();
        }
        p.seekTo(x);
        final Bundle args = getArguments();
        // The flag is removed from the arguments after its first use, so later page changes do not
        // reopen details. Both factories always set arguments, so args is non-null for fragments
        // built through them.
        if (args.getBoolean("show_details")) {
            args.remove("show_details");
            p.showDetails();
        }
        // Preloads the neighbours. Example: at pos 0 of 3 messages only the next page is built; at
        // pos 2 only the previous one.
        if (pos < messages.size() - 1) {

            final Message2 next = messages.get(pos + 1);
            getPage(next);
        }
        if (pos > 0) {
            final Message2 previous = messages.get(pos - 1);
            getPage(previous);
        }
    }

    @Override
    public final void onVisibleRectChanged(Rect rect) {
        // The values are copied into the shared rectangle rather than replacing it, so the pages
        // keep pointing at the same object.
        visibleRect.set(rect);
        updatePadding();
    }

    /**
     * Fills the avatar and name from the contact entry. For the user's own list the entry is
     * looked up by the user's jid, and checkNotNull throws when that is missing. The own list
     * shows the self name; others show the display name, using style 1 for broadcast lists and 0
     * otherwise.
     */
    public static void updateHeader(StatusPlaybackFragment fragment) {
        final ChatEntry2 chat = ContactStore.getInstance().getContact(fragment.contact.isMe() ? Preconditions.checkNotNull(fragment.appConfig2.getMeJid()) : fragment.contact);
        if (fragment.avatarLoader != null) {
            fragment.avatarLoader.load(chat, (ImageView) fragment.findViewById2(R.id.profile_picture), true);
        }
        final ContactNameView nameView = new ContactNameView(fragment.getView(), R.id.name);
        if (fragment.contact.isMe()) {
            nameView.showSelfName();
            return;
        }
        nameView.setName(fragment.contactNames.getDisplayName(chat), null);
        nameView.setNameStyle(JidUtils.isBroadcast(fragment.contact) ? 1 : 0);
    }

    /**
     * Applies the visible rectangle to the pages, the window insets to the root view, and
     * horizontal padding to the title bar and progress bar. It may run before those views are
     * found, which is why both are null-checked.
     */
    private void updatePadding() {
        for (StatusContent page : pages.snapshot().values()) {
            page.setVisibleRect(visibleRect);
        }
        final Activity activity = getActivity();
        if (activity != null) {
            SystemUiUtils.applyInsets(activity.getWindow(), findViewById2(R.id.root_view));
        }
        if (titleBar != null) {
            titleBar.setPadding(visibleRect.left, titleBar.getPaddingTop(), visibleRect.right, titleBar.getPaddingBottom());
        }
        if (progressView != null) {
            final float statusBarHeight = SystemUiUtils.getStatusBarHeight();
            final int unit = TypedValue.COMPLEX_UNIT_MM;
            // statusBarPdh is the status bar height taken as millimetres and converted to pixels.
            float statusBarPdh = TypedValue.applyDimension(unit, statusBarHeight, requireContext().getResources().getDisplayMetrics());
            int progressPadding = requireContext().getResources().getDimensionPixelSize(R.dimen.status_progress_padding);
            // With p the progress padding and h the converted height, the extra padding is h -
            // sqrt(2ph - p²), that is h - sqrt(h² - (h - p)²). It is only computed when p < h,
            // where 2ph - p² = p(2h - p) is positive. Example: p = 10 and h = 20 give sqrt(300) ≈
            // 17.32 and an extra of ≈ 2.68; otherwise it stays 0.
            float adjustedProgressPaddingH = 0;
            if (progressPadding < statusBarPdh) {
                float a = progressPadding;
                float b = progressPadding;
                adjustedProgressPaddingH = statusBarPdh - (float) Math.sqrt(2 * a * statusBarPdh - b * b);
            }
            // The extra is rounded up before it is added. Continuing the example, ceil(2.68) = 3,
            // so each side gets 13 pixels plus the visible-rect inset.
            final int progressPaddingH = requireContext().getResources().getDimensionPixelSize(R.dimen.status_progress_padding) + (int) Math.ceil(adjustedProgressPaddingH);
            progressView.setPadding(visibleRect.left + progressPaddingH, progressView.getPaddingTop(), visibleRect.right + progressPaddingH, progressView.getPaddingBottom());
        }
    }

    /**
     * Order matters: contact is resolved first because the header, menu, loader and listeners all
     * read it, and the view lookups rely on onCreateView having run. avatarLoader is set before
     * updateHeader so the avatar loads. The listeners are registered after the loader is queued;
     * their callbacks check messages for null until it finishes.
     */
    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final Bundle arguments = Preconditions.checkNotNull(getArguments());
        contact = jidResolver.resolve(arguments.getString("jid"));
        Log.i("statusplaybackfragment/activitycreated " + contact);
        progressView = (StatusPlaybackProgressView) findViewById2(R.id.playback_progress);
        statusContainer = (ViewGroup) findViewById2(R.id.status_container);
        volumeView = (AudioVolumeView) findViewById2(R.id.volume);
        avatarLoader = contactLoaderFactory.getLoader(getContext());
        // The back button and the avatar both send action 2 to the activity.
        final ViewClickListener contactDetails = new ViewClickListener() {
            @Override
            public void onClick(View v) {
                final Listener li = (Listener) getActivity();
                if (li != null) {
                    li.onAction(2);
                }
            }
        };
        final ImageView backButton = (ImageView) findViewById2(R.id.back);
        backButton.setImageDrawable(new BackDrawable(android.support.v4.content.ContextCompat.getDrawable(getContext(), R.drawable.ic_cam_back)));
        backButton.setOnClickListener(contactDetails);
        findViewById2(R.id.profile_picture).setOnClickListener(contactDetails);
        dateView = (TextView) findViewById2(R.id.date);
        titleBar = findViewById2(R.id.title_bar);
        titleProtection = findViewById2(R.id.title_protection);
        updatePadding();

        final View menu = findViewById2(R.id.menu);
        // No overflow menu is shown for the user's own list or for broadcast lists.
        if (contact.isMe() || JidUtils.isBroadcast(contact)) {
            menu.setVisibility(View.GONE);
        } else {
            menu.setVisibility(View.VISIBLE);
            // The popup's gravity follows the text direction of the current locale.
            final PopupMenu popupMenu = new PopupMenu(getContext(), menu, stringResources.isRtl() ? Gravity.RIGHT : Gravity.LEFT, R.attr.actionOverflowMenuStyle, 0);
            final MenuCallback menuCallback = new MenuCallback(popupMenu, menu);
            menu.setOnClickListener(menuCallback);
        }

        updateHeader(this);

        loadingView = findViewById2(R.id.progress);
        // Stays visible until MessageLoader.onPostExecute hides it.
        loadingView.setVisibility(View.VISIBLE);
        boolean unseenOnly = arguments.getBoolean("unseen_only");
        // The loader treats a null key as a request for the contact's whole status list.
        final Message2.MessageKey key = MessageKeyBundles.readKey(jidResolver, arguments);

        loadTask = new MessageLoader(this, key, unseenOnly, contact);
        appInfo.execute(loadTask, new Void[]{});
        contactChangeNotifier.addListener(contactChangeListener);
        messageStoreObservers.register(messageStoreListener);
        if (!contact.isMe()) {
            final ChatEntry2 chat = contactStore.getContact(contact);
            // The flag is cleared here, on the main thread, before the background reset is queued.
            if (chat.needsUpdate) {
                chat.needsUpdate = false;
                appInfo.execute(new ChatFlagReset(this, chat));
            }
        }
    }

    /**
     * Throws through checkNotNull when the fragment has no view, so it may only be used between
     * onCreateView and the destruction of the view.
     */
    private View findViewById2(int resId) {
        return Preconditions.checkNotNull(getView()).findViewById(resId);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.i("statusplaybackfragment/onConfigurationChanged");
        final StatusContent p = getCurrentPage();
        if (p != null) {
            Log.i("statusplayback/onConfigurationChanged");
            // Only the current page's playback is told about the configuration change.
            p.playback.onConfigChanged();
        }
    }

    /**
     * Shows when the status was sent or received, or its upload state; broadcast lists hide the
     * line. Own messages at status 4 or later show the receipt server timestamp when it is
     * positive, and the local timestamp otherwise. Below that status, media that is neither
     * transferred nor in progress shows the failed text, and anything else shows the sending text.
     */
    public static void updateDate(StatusPlaybackFragment sp, Message2 m) {
        if (!JidUtils.isBroadcast(sp.contact)) {
            sp.dateView.setVisibility(View.VISIBLE);
            if (m.key.fromMe) {
                if (MessageStatus.compare(m.status, 4) >= 0) {
                    final long timestamp = m.receiptServerTimestamp > 0 ? m.receiptServerTimestamp : m.timestamp;
                    sp.dateView.setText(TimeFormatter.format(sp.stringResources, sp.clock.toLocalTime(timestamp)));
                } else {
                    final MediaData md = m instanceof MediaMessage ? ((MediaMessage) m).mediaData : null;
                    if (md != null && !md.transferred && !md.inProgress) {
                        sp.dateView.setText(sp.stringResources.getString(R.string.sending_status_failed));
                    } else {
                        sp.dateView.setText(sp.stringResources.getString(R.string.sending_status_progress));
                    }
                }
            } else {
                sp.dateView.setText(TimeFormatter.format(sp.stringResources, sp.clock.toLocalTime(m.timestamp)));
            }
        } else {
            sp.dateView.setVisibility(View.GONE);
        }
    }


    @Override
    public final void onResume() {
        super.onResume();
        Log.i("statusplaybackfragment/resume");
        final StatusContent p = getCurrentPage();
        if (p != null) {
            // Only the current page is resumed; cached neighbours are left as they are.
            p.resume();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        Log.i("statusplaybackfragment/pause");
        final StatusContent p = getCurrentPage();
        if (p != null) {
            p.pause();
        }
    }

    /**
     * Listeners are removed and work in flight is cancelled, with cancel(true) allowing the loader
     * thread to be interrupted. trimToSize(-1) evicts every cached page, so entryRemoved runs for
     * each one.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        Log.i("statusplaybackfragment/destroy " + contact);
        contactChangeNotifier.removeListener(contactChangeListener);
        messageStoreObservers.unregister(messageStoreListener);
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        if (avatarLoader != null) {
            avatarLoader.cancel();
        }
        pages.trimToSize(-1);
    }

    /**
     * Loads the status messages in the background. It is static and holds the fragment only
     * through a weak reference, so a pending task does not keep a destroyed fragment reachable.
     */
    private static final class MessageLoader extends AsyncTask<Void, Void, List<Message2>> {
        private final ChatStore chatStore = ChatStore.getInstance();
        private final MessageStore messageStore = MessageStore.getInstance();
        private final ContactSettings contactSettings = ContactSettings.getInstance();
        private final WeakReference<StatusPlaybackFragment> fragmentRef;
        private final Message2.MessageKey key;
        private final boolean unseenOnly;
        private final Jid contact;
        /**
         * Written in doInBackground and read in onPostExecute, where it picks the start index.
         */
        private int unseenCount;

        MessageLoader(StatusPlaybackFragment f, Message2.MessageKey key, boolean unseenOnly, Jid contact) {
            super();
            fragmentRef = new WeakReference<>(f);
            this.key = key;
            this.unseenOnly = unseenOnly;
            this.contact = contact;
        }

        @Override
        protected List<Message2> doInBackground(Void... ignored) {
            // With no key, the whole status list is loaded and counted when unseenOnly is set.
            // With a key, the result is a one-element list holding that message.
            if (key == null) {
                final StatusInfo sl = chatStore.getStatusList(contact);
                if (sl != null) {
                    List<Message2> messages = contactSettings.getStatusMessages(contact);
                    if (unseenOnly) {
                        for (final Message2 m : messages) {
                            if (sl.isSeen(m)) {
                                unseenCount++;
                            }
                        }
                    }
                    return messages;
                }
            } else {
                Message2 message = messageStore.getMessage(key);
                if (message != null) {
                    List<Message2> messages = new ArrayList<>(1);
                    messages.add(message);
                    return messages;
                }
            }
            // No status list or no stored message gives an empty list, so onPostExecute always
            // receives a non-null result.
            return Collections.emptyList();
        }

        @Override
        protected void onPostExecute(List<Message2> result) {
            // If the fragment has been collected, the result is dropped.
            final StatusPlaybackFragment instance = fragmentRef.get();
            if (instance != null) {
                GB.y(result, instance.contact.rawId);
                Log.i("statusplaybackfragment/loaded " + result.size() + " messages for " + instance.contact);
                instance.messages = result;
                // The progress bar is sized to the list before any page is built.
                updateProgress(instance);
                if (!result.isEmpty()) {
                    // unseenCount is the index of the first unseen status, assuming seen ones come
                    // first. For example, with 5 messages and 2 seen, playback starts at index 2.
                    // When every message is seen, pendingIndex keeps its earlier value.
                    if (unseenCount < result.size()) {
                        instance.pendingIndex = unseenCount;
                    }
                    // Only the view is placed here; position stays -1 until onPageScrolled calls
                    // setPosition with pendingIndex. pendingIndex starts at 0.
                    final StatusContent p = instance.getPage(result.get(instance.pendingIndex));
                    instance.statusContainer.removeAllViews();
                    instance.statusContainer.addView(p.view);
                }
                instance.loadingView.setVisibility(View.GONE);
                Listener listener = (Listener) instance.getActivity();
                if (listener != null) {
                    // The activity is told the count even when it is 0.
                    listener.onStatusLoaded(instance.contact, result.size());
                }
            }
        }
    }

    /**
     * Sizes the progress bar to the loaded list and, for the user's own list, marks as completed
     * each message whose media is neither transferred nor in progress. Video messages with a
     * sidecar are the exception. Example: own list [image not transferred, video with sidecar,
     * text] marks only index 0. It requires messages to be loaded.
     */
    public static void updateProgress(StatusPlaybackFragment instance) {
        final StatusPlaybackProgressView spview = instance.progressView;
        spview.setCount(instance.messages.size());
        spview.reset();
        if (instance.contact.isMe()) {
            int index = 0;
            for (final Message2 m : instance.messages) {
                final MediaData md = m instanceof MediaMessage ? ((MediaMessage) m).mediaData : null;
                if (md != null && !md.transferred && !md.inProgress
                        && (!(m instanceof VideoMessage) || !VideoMessageUtils.hasSidecar((VideoMessageBase) m))) {
                    spview.markCompleted(index);
                }
                index++;
            }
        }
    }


    /**
     * Overflow menu whose entries are added each time it opens, based on the current mute state of
     * the contact.
     */
    private final class MenuCallback extends BaseStatusPlaybackFragment.PopupMenuOpener {
        public MenuCallback(PopupMenu popupMenu, View view) {
            super(popupMenu, view);
        }

        @Override
        protected final void onMenuOpening() {
            // A muted contact gets only the unmute entry; otherwise the mute entry and the
            // menuitem_status entry are added.
            if (chatPreferenceStore.isMuted(contact)) {
                final Menu menu = popupMenu.getMenu();
                menu.add(0, R.id.menuitem_conversations_unmute, 0, stringResources.getString(R.string.unmute_status));
            } else {
                final Menu menu = popupMenu.getMenu();
                menu.add(0, R.id.menuitem_conversations_mute, 0, stringResources.getString(R.string.mute_status));
                menu.add(0, R.id.menuitem_status, 0, GB.g(stringResources, contact.rawId));
            }
        }

        @Override
        protected final boolean onMenuItemSelected(MenuItem item) {
            // Nothing is handled while the fragment is detached.
            final android.support.v4.app.FragmentActivity activity = getActivity();
            if (activity == null) {
                return false;
            }
            // The status entry is not part of the switch below and ends in the final return true.
            if (item.getItemId() == R.id.menuitem_status) {
                GB.za(getActivity(), contact.rawId);
            }
            switch (item.getItemId()) {
                case R.id.menuitem_conversations_unmute: {
                    // dialogShown is set before the confirmation dialog is shown through the
                    // activity, which is cast to DialogToastActivity.
                    dialogShown = true;
                    ((DialogToastActivity) activity).showDialog(StatusConfirmUnmuteDialogFragment.newInstance(contact));
                    return true;
                }
                case R.id.menuitem_conversations_mute: {
                    dialogShown = true;
                    ((DialogToastActivity) getActivity()).showDialog(StatusConfirmMuteDialogFragment.newInstance(contact));
                    return true;
                }
            }
            // Any other item is also reported as handled.
            return true;
        }
    }
}
