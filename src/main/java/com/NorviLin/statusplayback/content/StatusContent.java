/*
 * Runs one page of status playback. The constructor finds the page's views and wraps them in a
 * StatusPlaybackHost, passing itself as both controller and item, so the host calls back into
 * register, onContentComplete, navigate and onTouchDown. seekTo marks the page as shown and builds
 * a player through playContent and createContent only when the host has none. setSegment and
 * unregisterListener release the host and clear its content, so the next showing starts over. The
 * paused flag is shared state: pause and resume push it to the host, and playContent applies it
 * again to each newly built player, while the bottom sheet's state decides whether taps step and
 * whether the overlay shows.
 */
package com.NorviLin.statusplayback.content;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.BottomSheetBehavior;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.NorviLin.AppConfig;
import com.NorviLin.AppConfig2;
import com.NorviLin.AppState;
import com.NorviLin.ChatPreferenceStore;
import com.NorviLin.ExternalStorageChecker;
import com.NorviLin.InteractiveAnnotationHelper;
import com.NorviLin.LinkOpener;
import com.NorviLin.MediaHelper;
import com.NorviLin.MediaStore;
import com.NorviLin.MessageWorker;
import com.NorviLin.R;
import com.NorviLin.ReadMoreTextView;
import com.NorviLin.StatusFormatter;
import com.NorviLin.StatusPreferences;
import com.NorviLin.StatusSettings;
import com.NorviLin.StatusTabStats;
import com.NorviLin.StatusTimer;
import com.NorviLin.StatusVisibility;
import com.NorviLin.ThumbnailCache;
import com.NorviLin.ads.StatusAd;
import com.NorviLin.ads.StatusAdBitmapLoader;
import com.NorviLin.ads.StatusAdLogger;
import com.NorviLin.ads.StatusAdManager;
import com.NorviLin.core.AppComponent;
import com.NorviLin.core.Clock;
import com.NorviLin.core.locale.StringResources;
import com.NorviLin.data.ChatStore;
import com.NorviLin.data.MessageStore;
import com.NorviLin.data.ReceiptStore;
import com.NorviLin.emoji.EmojiDrawableCache;
import com.NorviLin.location.MapProvider;
import com.NorviLin.messaging.MessageSender;
import com.NorviLin.protocol.Message2;
import com.NorviLin.protocol.media.MediaMessage;
import com.NorviLin.protocol.media.VideoMessage2;
import com.NorviLin.ranking.StatusRanking;
import com.NorviLin.statusplayback.BaseStatusPlaybackFragment;
import com.NorviLin.statusplayback.StatusMediaLoader;
import com.NorviLin.statusplayback.StatusPlaybackProgressView;
import com.NorviLin.videoplayback.VideoPlaybackController;
import com.lanvedor.fieldstats.FieldStatsLogger;
import com.lanvedor.util.AppInfo;
import com.lanvedor.util.ThreadUtils;

/**
 * One page of status playback: a status (or an ad) played by its StatusPlaybackHost, with its
 * caption and a bottom sheet of details (reply row, viewers, call to action). The page plays while
 * it is the one shown, pauses while its details or the menu are open, and steps on through the
 * fragment's PlaybackController when its content ends or is tapped.
 */
public abstract class StatusContent implements StatusPlaybackHost.Controller, StatusPlaybackHost.Item {
    final Clock clock;
    final MessageWorker messageWorker;
    final AppInfo executor;
    final AppConfig appConfig;
    final com.NorviLin.core.AppConfig coreConfig;
    final LinkOpener linkOpener;
    final MapProvider mapProvider;
    final StatusAdLogger adLogger;
    final StringResources strings;
    /**
     * strings and appContext hold the same object, set in one chained assignment in the
     * constructor.
     */
    final StringResources appContext;
    final MessageStore store;
    final MediaStore mediaStore = MediaStore.getInstance();
    final ReceiptStore receiptStore;
    final ThreadUtils threadUtils;
    final VideoPlaybackController videoPlaybackController;
    final EmojiDrawableCache emojiCache;
    final FieldStatsLogger fieldStats;
    final StatusAdBitmapLoader.LoaderState loaderState;
    final StatusAd ad;
    final BaseStatusPlaybackFragment.PlaybackController controller;

    /**
     * view, pageView, rootView and parentView all hold the same page root, so a change made
     * through one name shows through all four.
     */
    public final View view;
    public final View pageView;
    final View rootView;
    final View parentView;
    final View contentView;
    final View contentRoot;
    final View transferPanel;
    final View chatInfo;
    final TextView actionButton;
    /**
     * Both names hold one behavior, taken from the R.id.bottom_sheet child. Its state drives
     * isInteractive, handleBackPressed and updateOverlay.
     */
    final BottomSheetBehavior bottomSheet;
    final BottomSheetBehavior bottomSheetBehavior;
    final StatusPlaybackProgressView statusProgress;
    /**
     * playback and player are one host. Its content field is null whenever the page has no built
     * player, which is what seekTo checks before building one.
     */
    public final StatusPlaybackHost playback;
    public final StatusPlaybackHost player;
    final MessageHolder messageProvider;
    final MessageHolder messageHolder;
    /**
     * uiHandler aliases uiThread, and recorder and progressTracker alias progress, so the complete
     * flag is one value whichever name sets it.
     */
    final UiThread uiThread = new UiThread();
    final UiThread uiHandler = uiThread;
    final Progress progress = new Progress();
    final Progress recorder = progress;
    final Progress progressTracker = progress;
    /**
     * Built from the defaultDuration of the StatusTimer passed in, or of StatusTimer.instance when
     * that is null. Each playContent restarts it.
     */
    final PlaybackTimer timer;
    final MediaActions mediaActions = new MediaActions();
    /** The status this page plays, for isSameMessage. */
    final Message2 statusList;

    /**
     * expanded is true while details or the menu are open. paused mirrors what was last pushed to
     * the host. active runs from seekTo until setSegment or unregisterListener. stopped is set by
     * setSegment and cleared by seekTo. viewed is set by seekTo and never cleared in this class.
     */
    boolean expanded;
    boolean paused;
    boolean attached;
    boolean active;
    boolean stopped;
    boolean viewed;
    boolean volumeVisible;
    /**
     * Holds the last rect given to setVisibleRect; nothing here reads it back.
     */
    private final Rect visibleRect = new Rect();

    StatusContent(Clock clock, ExternalStorageChecker storageChecker, StatusFormatter formatter, MessageWorker messageWorker, AppConfig2 appConfig2,
                  StatusSettings statusSettings, AppInfo appInfo, StatusPreferences statusPreferences, FieldStatsLogger fieldStats,
                  EmojiDrawableCache emojiCache, AppConfig appConfig, ChatStore chatStore, StatusAdManager adManager, LinkOpener linkOpener,
                  MapProvider mapProvider, StatusAdLogger adLogger, com.NorviLin.core.AppConfig coreConfig, StringResources strings,
                  ThumbnailCache thumbnailCache, MessageStore messageStore, ChatPreferenceStore chatPreferenceStore, ThreadUtils threadUtils,
                  VideoPlaybackController videoPlaybackController, StatusVisibility statusVisibility, ReceiptStore receiptStore,
                  StatusRanking statusRanking, StatusTabStats tabStats, StatusMediaLoader mediaLoader, StatusTimer statusTimer,
                  StatusAdBitmapLoader.LoaderState loaderState, View view, StatusPlaybackProgressView statusProgress, Message2 message,
                  StatusAd ad, BaseStatusPlaybackFragment.PlaybackController controller) {
        this.clock = clock;
        this.messageWorker = messageWorker;
        this.executor = appInfo;
        this.appConfig = appConfig;
        this.coreConfig = coreConfig;
        this.linkOpener = linkOpener;
        this.mapProvider = mapProvider;
        this.adLogger = adLogger;
        this.strings = this.appContext = strings;
        this.store = messageStore;
        this.receiptStore = receiptStore;
        this.threadUtils = threadUtils;
        this.videoPlaybackController = videoPlaybackController;
        this.emojiCache = emojiCache;
        this.fieldStats = fieldStats;
        this.loaderState = loaderState;
        this.ad = ad;
        this.controller = controller;
        this.view = this.pageView = this.rootView = this.parentView = view;
        this.contentView = view.findViewById(R.id.status_content);
        this.contentRoot = view.findViewById(R.id.content_root);
        this.transferPanel = view.findViewById(R.id.transfer_panel);
        this.chatInfo = view.findViewById(R.id.status_info);
        this.actionButton = view.findViewById(R.id.action_btn);
        // BottomSheetBehavior.from throws IllegalArgumentException when the view has no
        // BottomSheetBehavior in its CoordinatorLayout params, so the layout must supply one.
        this.bottomSheet = this.bottomSheetBehavior = BottomSheetBehavior.from(view.findViewById(R.id.bottom_sheet));
        this.statusProgress = statusProgress;
        this.messageProvider = this.messageHolder = new MessageHolder(message);
        this.statusList = message;
        // Example: with a null statusTimer the page falls back to
        // StatusTimer.instance.defaultDuration.
        this.timer = new PlaybackTimer((statusTimer != null ? statusTimer : StatusTimer.instance).defaultDuration);
        // this is passed twice, as Controller and as Item, so both kinds of host callback land in
        // the overrides below.
        this.playback = this.player = new StatusPlaybackHost(this.contentView, statusProgress, (ReadMoreTextView) view.findViewById(R.id.caption),
                view.findViewById(R.id.caption_container), view.findViewById(R.id.caption_background), this, this);
    }

    final View findView(int id) {
        return this.view.findViewById(id);
    }

    /**
     * Keys are compared with equals. A null on either side gives false, even when both are null.
     */
    public static boolean isSameMessage(Message2 shown, Message2 message) {
        return shown != null && message != null && shown.key.equals(message.key);
    }

    /** A status can play again after a change when it was already shown, or when its media is there. */
    public static boolean canResume(boolean viewed, Message2 message) {
        // Traced: viewed true gives true; a message that is not a MediaMessage gives true; a media
        // message with null mediaData gives true. Otherwise the result is mediaData.transferred,
        // so an unviewed image whose transfer has not finished gives false.
        return viewed || !(message instanceof MediaMessage) || ((MediaMessage) message).mediaData == null || ((MediaMessage) message).mediaData.transferred;
    }

    /**
     * getContentView fills in the caption. updateBackground does nothing in this class.
     */
    public void initialize() {
        getContentView();
        updateBackground();
    }

    public final void init() {
        initialize();
    }

    /** The page becomes the one shown: its content plays from the start and the status counts as seen. */
    public void seekTo(int position) {
        // Flags are set and progress is reset before any player is built, so a complete flag from
        // an earlier play does not carry over. position is not used, and controller.onStart runs
        // on every call.
        this.attached = true;
        this.active = true;
        this.viewed = true;
        this.stopped = false;
        this.progress.reset();
        // Building only when content is null means a second seekTo leaves a running player alone
        // instead of restarting it.
        if (this.playback.content == null) {
            playContent();
        }
        this.controller.onStart();
    }

    public final void show(int position) {
        seekTo(position);
    }

    /** Another page is shown: this one stops and starts over when it comes back. */
    public void setSegment(int segment) {
        // Releasing the host and nulling its content makes the next seekTo build a fresh player.
        // segment is not used.
        this.active = false;
        this.stopped = true;
        this.playback.release();
        this.playback.content = null;
    }

    public final void select(int segment) {
        // While the page is active, select does nothing, so it never restarts the current page.
        if (!this.active) {
            seekTo(segment);
        }
    }

    void prepareMedia() {
        playContent();
    }

    /** Builds the page's player and starts it (held while the page is paused). */
    private void playContent() {
        // A page paused while its details are open stays paused when its player is rebuilt,
        // because the new player is paused right after setContent.
        this.timer.restart();
        this.playback.setContent(createContent());
        if (this.paused) {
            this.playback.pausePlayback();
        }
    }

    /** The player for what the page shows: the ad's picture, an image, a video, or the text. */
    private StatusPlaybackContent createContent() {
        // Order matters. An ad page ignores its message, a VideoMessage2 gets ImageContent,
        // mediaType 3 gets LoopingVideoContent, and anything else gets TextStatusContent. A null
        // message with no ad reaches message.mediaType and throws NullPointerException.
        Message2 message = this.messageHolder.getMessage();
        if (this.ad != null) {
            return new AdImageContent(this.messageWorker, this.linkOpener, this.coreConfig, this.strings, null, this.loaderState, this.playback, this.ad);
        }
        if (message instanceof VideoMessage2) {
            return new ImageContent(this.messageWorker, this.linkOpener, this.mapProvider, this.coreConfig, this.strings, null, this.threadUtils,
                    new InteractiveAnnotationHelper(), this.playback);
        }
        if (message.mediaType == 3) {
            return new LoopingVideoContent(this.clock, this.messageWorker, MediaHelper.getInstance(), this.fieldStats, this.emojiCache,
                    AppState.getInstance(AppComponent.instance.application), this.linkOpener, this.mapProvider, this.coreConfig, this.strings, null,
                    this.threadUtils, this.videoPlaybackController, new InteractiveAnnotationHelper(), this.playback);
        }
        return new TextStatusContent(this.messageWorker, this.linkOpener, this.coreConfig, this.strings, this.playback);
    }

    final void startPlayback() {
        // Unlike seekTo, this rebuilds the player every time, even when one is already playing.
        this.playback.release();
        this.playback.content = null;
        playContent();
    }

    final void advance() {
        startPlayback();
    }

    public final boolean isPaused() {
        return this.paused;
    }

    public void pause() {
        // The flag is set before the host is told, and nothing checks whether the page was already
        // paused.
        this.paused = true;
        this.playback.pausePlayback();
    }

    public void resume() {
        this.paused = false;
        this.playback.resumePlayback();
    }

    public final void onPause() {
        pause();
    }

    public final void onResume() {
        resume();
    }

    /**
     * Behaves exactly like pause; nothing in this class resumes afterwards on its own.
     */
    public void pauseBriefly() {
        pause();
    }

    /** Details open: playback waits until they close. */
    void onLongPress() {
        // pause runs only when the page is not already paused. Because hideContent resumes
        // whenever paused is set, a page paused before the details opened also resumes when they
        // close.
        this.expanded = true;
        if (!this.paused) {
            pause();
        }
    }

    public final void showContent() {
        onLongPress();
    }

    public void hideContent() {
        // Resumes whenever paused is set, whichever call paused it.
        this.expanded = false;
        if (this.paused) {
            resume();
        }
    }

    public final void onMenuShown() {
        showContent();
    }

    public final void onMenuDismissed() {
        hideContent();
    }

    public final void showDetails() {
        // Only expands the sheet. It collapses again through handleBackPressed or by the user's
        // drag.
        this.bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /** Taps do not step through statuses while the details are open. */
    public boolean isInteractive() {
        // Any state other than collapsed counts, including dragging, settling and hidden.
        return this.bottomSheet.getState() != BottomSheetBehavior.STATE_COLLAPSED;
    }

    public final boolean isSeekLocked() {
        return isInteractive();
    }

    public boolean handleBackPressed() {
        // Back collapses the sheet only from the expanded state. In every other state this returns
        // false, so the caller handles back itself.
        if (this.bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            this.bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
            return true;
        }
        return false;
    }

    /** Pictures and videos get a shadow behind the rows over them; text statuses do not. */
    final boolean showsShadow() {
        // An ad page always gets the shadow, whatever its message is.
        return this.ad != null || this.messageHolder.getMessage() instanceof MediaMessage;
    }

    final boolean finish() {
        return showsShadow();
    }

    void onDetailsSlide() {
        updateOverlay();
    }

    /** The title and progress bar hide while the details sheet is pulled up. */
    final void updateOverlay() {
        // Uses the same collapsed test as isInteractive, so the overlay shows exactly when taps
        // can step.
        if (this.bottomSheet.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
            this.controller.showOverlay();
        } else {
            this.controller.hideOverlay();
        }
    }

    /** Shows the caption of a picture or video under it. */
    void updateViews() {
        // getCaption is null for text statuses, and TextUtils.isEmpty treats null and "" alike. In
        // either case the caption and its background both go GONE together.
        String caption = this.messageHolder.getCaption();
        ReadMoreTextView captionView = this.playback.captionView;
        captionView.setText(caption);
        int visibility = TextUtils.isEmpty(caption) ? View.GONE : View.VISIBLE;
        captionView.setVisibility(visibility);
        this.playback.captionBackground.setVisibility(visibility);
    }

    void updateBackground() {
    }

    View getContentView() {
        updateViews();
        return this.contentView;
    }

    void reloadPreview() {
        updateViews();
    }

    public void unregisterListener(int position) {
        // Clears attached and active but leaves paused, so a page paused when it was released gets
        // its next player paused by playContent.
        this.playback.release();
        this.playback.content = null;
        this.attached = false;
        this.active = false;
    }

    public void release(int position) {
        unregisterListener(position);
    }

    public final void setCurrentSegment(int position) {
        release(position);
    }

    public final void onDestroy(int position) {
        release(position);
    }

    public final void setVisibleRect(Rect rect) {
        // Rect.set copies the values, so the caller may reuse its rect. The top padding is kept,
        // so the top inset is not applied.
        this.visibleRect.set(rect);
        this.view.setPadding(rect.left, this.view.getPaddingTop(), rect.right, rect.bottom);
    }

    public final void setInsets(Rect rect) {
        setVisibleRect(rect);
    }

    public final void setVolumeVisible(boolean visible) {
        this.volumeVisible = visible;
    }

    @Override
    public final void register(StatusPlaybackHost host) {
        // register and unregister toggle the same attached flag that seekTo and unregisterListener
        // set.
        this.attached = true;
    }

    @Override
    public final void unregister(StatusPlaybackHost host) {
        this.attached = false;
    }

    @Override
    public final void onContentComplete() {
        // complete is set before the controller is told, so it reads true from inside
        // onPlaybackFinished.
        this.progress.complete = true;
        this.controller.onPlaybackFinished();
    }

    @Override
    public final boolean canNavigate(boolean forward, int direction, int navigation) {
        // All three arguments are ignored; only the controller's lock decides.
        return !this.controller.isInteractionLocked();
    }

    @Override
    public final void navigate(int direction) {
        // Passes true only when direction is 9, with 0 and 0 for the other arguments.
        this.controller.onTouchSegment(direction == 9, 0, 0);
    }

    @Override
    public final Message2 getMessage() {
        return this.messageHolder.getMessage();
    }

    @Override
    public final void onTouchDown() {
        // A touch down reports the page's message to the controller, which is told the playback is
        // pausing.
        this.controller.onPlaybackPause(this.messageHolder.getMessage());
    }

    /** The message the page shows. */
    static final class MessageHolder {
        /**
         * The message is fixed at construction. loading and placeholderVisible are only stored
         * here, and placeholderVisible starts as true.
         */
        private final Message2 message;
        boolean loading;
        boolean placeholderVisible = true;

        MessageHolder(Message2 message) {
            this.message = message;
        }

        Message2 getMessage() {
            return this.message;
        }

        void setLoading(boolean loading) {
            this.loading = loading;
        }

        void setPlaceholderVisible(boolean visible) {
            this.placeholderVisible = visible;
        }

        String getCaption() {
            // Gives null for any message that is not a MediaMessage, including a null one, since
            // instanceof is false for null.
            return this.message instanceof MediaMessage ? ((MediaMessage) this.message).caption : null;
        }

        String getText() {
            // A null message gives a null text instead of throwing.
            return this.message == null ? null : this.message.getText();
        }
    }

    /** Posts view work to the main thread. */
    static final class UiThread {
        /**
         * Created along with the page, since uiThread is a field initializer of StatusContent.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());

        void post(Runnable runnable) {
            this.handler.post(runnable);
        }

        void runOnUi(Runnable runnable) {
            // Runs inline when already on the main thread and queues otherwise. post, by contrast,
            // always queues, even when called from the main thread.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                runnable.run();
            } else {
                this.handler.post(runnable);
            }
        }
    }

    /** Whether the page's content has played to its end since it last started. */
    static final class Progress {
        /**
         * Set by onContentComplete and cleared by seekTo through reset.
         */
        boolean complete;

        void reset() {
            this.complete = false;
        }

        boolean isComplete() {
            return this.complete;
        }
    }

    /** Sends an own status again after its upload failed. */
    static final class MediaActions {
        void retryUpload(MediaMessage message, boolean userInitiated, boolean resend) {
            // userInitiated and resend are ignored; only the message is handed to MessageSender.
            MessageSender.getInstance().send(message);
        }
    }
}
