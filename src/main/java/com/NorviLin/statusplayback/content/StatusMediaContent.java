/*
 * Shows one status media item in playback, with its viewer list in a bottom sheet, its upload or
 * download state, and delete and forward buttons. The constructor wires the views, starts a
 * background viewer load and then takes one of two paths chosen by the streamable flag. Streamable
 * videos go to prepareMedia, and everything else goes to updateMediaState, which switches between
 * the transfer panel and the content. A store listener registered at the end of the constructor
 * reacts to changes on the same outgoing message by repeating the chosen path and reloading
 * viewers. release() unregisters that listener and cancels any pending viewer load, so it must be
 * called when the content is discarded.
 */
package com.NorviLin.statusplayback.content;

import android.graphics.Color;
import android.os.AsyncTask;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.NorviLin.AppConfig;
import com.NorviLin.ChatPreferenceStore;
import com.NorviLin.AppConfig2;
import com.NorviLin.CircularProgressBar;
import com.NorviLin.ExternalStorageChecker;
import com.NorviLin.MediaHelper;
import com.NorviLin.StatusFormatter;
import com.NorviLin.StatusPreferences;
import com.NorviLin.StatusSettings;
import com.NorviLin.StatusTabStats;
import com.NorviLin.StatusTimer;
import com.NorviLin.StatusVisibility;
import com.NorviLin.ThumbnailCache;
import com.NorviLin.LinkOpener;
import com.NorviLin.MessageWorker;
import com.NorviLin.R;
import com.NorviLin.ads.StatusAdLogger;
import com.NorviLin.core.AbTestConfig;
import com.NorviLin.core.Clock;
import com.NorviLin.core.locale.StringResources;
import com.NorviLin.data.ChatStore;
import com.NorviLin.data.MessageStore;
import com.NorviLin.data.MessageStoreListener;
import com.NorviLin.data.MessageStoreObservers;
import com.NorviLin.data.ReceiptStore;
import com.NorviLin.emoji.EmojiDrawableCache;
import com.NorviLin.location.MapProvider;
import com.NorviLin.protocol.Message2;
import com.NorviLin.protocol.MessageChecks;
import com.NorviLin.protocol.MessageStatus;
import com.NorviLin.protocol.media.MediaMessage;
import com.NorviLin.protocol.media.VideoMessage;
import com.NorviLin.protocol.media.VideoMessageBase;
import com.NorviLin.statusplayback.BaseStatusPlaybackFragment;
import com.NorviLin.statusplayback.StatusPlaybackFragment;
import com.NorviLin.statusplayback.StatusMediaLoader;
import com.NorviLin.statusplayback.StatusPlaybackProgressView;
import com.NorviLin.statusplayback.StatusViewersPanel;
import com.NorviLin.videoplayback.VideoPlaybackController;
import com.lanvedor.MediaData;
import com.lanvedor.fieldstats.FieldStatsLogger;
import com.lanvedor.util.AppInfo;
import com.lanvedor.util.Preconditions;
import com.lanvedor.util.ThreadUtils;
import com.lanvedor.util.ViewClickListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Adds transfer-panel handling, a viewer counter and sheet-driven pause and resume to the shared
 * StatusContent behaviour.
 */
public final class StatusMediaContent extends StatusContent {

    /**
     * Tapping it toggles the bottom sheet, and its alpha fades out as the sheet slides open.
     * ViewersLoader fades it in once the first viewer count arrives.
     */
    final View infoView;

    /**
     * Filled by ViewersLoader.onPostExecute. release() stops its photo loader, unregisters its
     * observers and marks it released.
     */
    final StatusViewersPanel viewersPanel;
    private final View cancelButton;
    private final View controlFrameSpacing;
    /**
     * Its max is set to 100 so that mediaData.progress is shown directly as a percentage, and
     * clicking it cancels the transfer.
     */
    private final CircularProgressBar progressBar;

    private final AppInfo appInfo;
    private final MessageStoreObservers messageStoreObservers;

    /**
     * Store callbacks only post their view work through uiHandler.runOnUi, so views are never
     * touched off the UI thread.
     */
    private final MessageStoreListener messageStoreListener = new MessageStoreListener() {
        @Override
        public final void onMessageUpdated(Message2 message2, int changeType) {
            if (message2 == null) {
                return;
            }
            // Reacts only to a message with the same key as the one shown, and only when that
            // message was sent by this user; all others are ignored.
            if (message2.key.equals(messageHolder.getMessage().key)
                    && message2.key.fromMe) {
                uiHandler.runOnUi(() -> {
                    // Streamable media is re-prepared, and only change type 3 also refreshes the
                    // views and playback. Non-streamable media just refreshes the transfer panel.
                    if (streamable) {
                        prepareMedia();
                        if (3 == changeType) {
                            updateViews();
                            if (!stopped) {
                                progressTracker.reset();
                                // Playback restarts only when this content is active and canResume
                                // agrees. If the controller was already paused, it is paused again
                                // so the update does not resume a status the user had halted.
                                if (active && StatusContent.canResume(viewed, message2)) {
                                    timer.restart();
                                    startPlayback();
                                    if (controller.isPaused()) {
                                        pause();
                                    }
                                }
                            }
                        }
                    } else {
                        updateMediaState(StatusMediaContent.this);
                    }

                    // Viewers are reloaded only when the new status compares above 4.
                    if (MessageStatus.compare(message2.status, 4) > 0) {
                        loadViewers();
                    }
                });
            }
        }

        @Override
        public final void onReceiptsChanged(Message2 message2) {
            if (message2 == null) {
                return;
            }
            // Only the id part of the key is compared here, while onMessageUpdated compares the
            // whole key. checkNotNull makes this throw if the holder has no message.
            if (message2.key.id.equals(Preconditions.checkNotNull(messageHolder.getMessage()).key.id)
                    && message2.key.fromMe) {
                loadViewers();
            }
        }
    };

    /**
     * Installed on actionButton by updateMediaState when the media is neither transferred nor
     * transferring.
     */
    private final ViewClickListener retryClickListener = new ViewClickListener() {
        @Override
        public final void onViewClick(View view) {
            mediaActions.retryUpload((MediaMessage) messageHolder.getMessage(), true, true);
        }
    };

    // Set when the video can be played without waiting for the download to finish.
    boolean streamable;

    /**
     * The most recent viewer task. loadViewers replaces it, and release() cancels it and clears
     * it.
     */
    private ViewersLoader viewersLoader;

    public StatusMediaContent(Clock systemServices, ExternalStorageChecker globalUI, StatusFormatter contactPhotos,
                              MessageWorker messageWorker, AppConfig2 storageChecker,
                              StatusSettings userActionsQueue, AppInfo appInfo, StatusPreferences contactManager,
                              FieldStatsLogger fieldStatsLogger, EmojiDrawableCache emojiDrawableCache,
                              AppConfig chatPreferenceStore, ChatStore messageStore, LinkOpener linkOpener,
                              MapProvider mapProvider, StatusAdLogger statusAdLogger, com.NorviLin.core.AppConfig clock,
                              StringResources stringResources, ThumbnailCache conversationsData,
                              MessageStoreObservers messageStoreObservers, MessageStore chatStore, ChatPreferenceStore appConfig,
                              ThreadUtils threadUtils, VideoPlaybackController videoPlaybackController,
                              StatusVisibility contactNames, ReceiptStore receiptStore, StatusTabStats statusStore,
                              StatusMediaLoader statusPlaybackLogger, MediaHelper mediaTransferManager,
                              StatusTimer mediaFileUtils, View view,
                              StatusPlaybackProgressView statusPlaybackProgressView, Message2 message2,
                              BaseStatusPlaybackFragment.PlaybackController playbackHost) {
        // Several collaborator slots of the base constructor are passed null here.
        super(systemServices, globalUI, contactPhotos, messageWorker, storageChecker, userActionsQueue, appInfo,
                contactManager, fieldStatsLogger, emojiDrawableCache, chatPreferenceStore, messageStore, null,
                linkOpener, mapProvider, statusAdLogger, clock, stringResources, conversationsData, chatStore,
                appConfig, threadUtils, videoPlaybackController, contactNames, receiptStore, null, statusStore,
                statusPlaybackLogger, mediaFileUtils, null, view, statusPlaybackProgressView, message2, null,
                playbackHost);
        this.appInfo = appInfo;
        this.messageStoreObservers = messageStoreObservers;
        this.infoView = findView(R.id.info);
        // The dimmed layer behind the sheet. Its visibility and alpha follow the sheet's slide
        // offset.
        final View detailsBackground = findView(R.id.status_details_background);
        detailsBackground.setOnClickListener(new DetailsBackgroundClickListener(this));
        this.bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            // Records whether infoView currently has the shadow background, so the background is
            // changed only on the frame where the offset crosses zero and not on every slide
            // frame.
            boolean shadowShown = true;

            @Override
            public final void onSlide(View view, float v) {
                // BottomSheetBehavior reports an offset from 0 (collapsed) to 1 (expanded). For
                // example, 0.25 gives the background alpha 0.25 and infoView alpha 0.75.
                detailsBackground.setVisibility(View.VISIBLE);
                detailsBackground.setAlpha(v);
                infoView.setAlpha(1.0f - v);

                // When showsShadow() is false the background is left alone. Otherwise the shadow
                // is removed as soon as the offset leaves 0 and restored when it returns to 0.
                if (!showsShadow()) {
                } else if (v != 0.0f) {
                    if (shadowShown) {
                        shadowShown = false;
                        infoView.setBackgroundColor(Color.TRANSPARENT);
                    }
                } else if (!shadowShown) {
                    shadowShown = true;
                    infoView.setBackgroundResource(R.drawable.ic_center_shadow);
                }
                updateOverlay();
            }

            @Override
            public final void onStateChanged(View view, int i) {
                // 4 is the collapsed state
                if (i == 4) {
                    // Collapsing hides the dim layer, fully restores infoView and resumes only if
                    // this content paused. Any other state pauses playback, so an open sheet holds
                    // the status still.
                    detailsBackground.setVisibility(View.GONE);
                    infoView.setAlpha(1.0f);
                    infoView.setVisibility(View.VISIBLE);
                    if (paused) {
                        resume();
                    }
                } else if (!paused) {
                    pause();
                }
            }
        });
        this.viewersPanel = new StatusViewersPanel(contentView);
        this.cancelButton = findView(R.id.cancel_btn);
        this.controlFrameSpacing = findView(R.id.control_frame_spacing);
        this.progressBar = (CircularProgressBar) findView(R.id.progress_bar);
        this.progressBar.setMax(100);
        this.progressBar.setOnClickListener(new ViewClickListener() {
            @Override
            public final void onViewClick(View view) {
                // Cancels the transfer of the message given to the constructor, not of whatever
                // the holder currently contains.
                mediaTransferManager.cancel(message2, true);
            }
        });
        this.infoView.setOnClickListener(new ViewClickListener() {
            @Override
            public final void onViewClick(View view) {
                // toggles between expanded (3) and collapsed (4)
                if (bottomSheetBehavior.getState() != 3) {
                    bottomSheetBehavior.setState(3);
                } else {
                    bottomSheetBehavior.setState(4);
                }
            }
        });
        view.findViewById(R.id.delete).setOnClickListener(new ViewClickListener() {
            @Override
            public final void onViewClick(View view) {
                // If the host has no action listener, the tap does nothing.
                StatusPlaybackFragment.ActionListener actionListener = playbackHost.getActionListener();
                if (actionListener != null) {
                    actionListener.onDelete(message2);
                }
            }
        });
        view.findViewById(R.id.forward).setOnClickListener(new ViewClickListener() {
            @Override
            public final void onViewClick(View view) {
                StatusPlaybackFragment.ActionListener actionListener = playbackHost.getActionListener();
                if (actionListener != null) {
                    actionListener.onForward(message2);
                }
            }
        });
        // The load starts before streamable is computed, and the background task reads the message
        // from the holder itself.
        loadViewers();
        // Only a VideoMessage that MessageChecks.canStream accepts counts as streamable. Every
        // other message takes the updateMediaState path.
        this.streamable = (message2 instanceof VideoMessage) && MessageChecks.canStream((VideoMessageBase) message2);
        if (this.streamable) {
            // The placeholder is hidden because streamed video is shown without waiting for the
            // file.
            this.messageHolder.setPlaceholderVisible(false);
            prepareMedia();
        } else {
            updateMediaState(this);
        }
        // Registered after the views and the streamable flag are set, because the callbacks read
        // them. release() unregisters it.
        this.messageStoreObservers.registerListener(this.messageStoreListener);
    }

    @Override
    final void prepareMedia() {
        // This guard keeps non-streamable media from being prepared by the base class, even when
        // the store listener or the base class calls this method.
        if (!this.streamable) {
            return;
        }
        super.prepareMedia();
    }

    @Override
    public final void pauseBriefly() {
        pause();
        // Pauses at once and then posts DelayedPauseAction on contentView to run 300 ms later.
        this.contentView.postDelayed(new DelayedPauseAction(this), 300);
    }

    @Override
    public final void release(int i) {
        // Base cleanup runs first. Then the viewer panel is detached from its observers and
        // loader, so no late callback updates a discarded view.
        super.release(i);
        StatusViewersPanel statusViewersPanel = this.viewersPanel;

        statusViewersPanel.photoLoader.stop();
        statusViewersPanel.contactObservers.unregisterObserver(statusViewersPanel.contactObserver);
        statusViewersPanel.chatObservers.unregisterObserver(statusViewersPanel.chatObserver);
        statusViewersPanel.released = true;
        if (this.viewersLoader != null) {
            // cancel(true) keeps onPostExecute from running for this task, and clearing the field
            // prevents a second cancel.
            this.viewersLoader.cancel(true);
            this.viewersLoader = null;
        }
        this.messageStoreObservers.unregisterListener(this.messageStoreListener);
    }

    @Override
    final void updateViews() {
        super.updateViews();
        // The caption takes precedence and the text is used only when the caption is null. The
        // spacing shows only when the chosen string is null or empty.
        String text = this.messageHolder.getCaption();
        if (text == null) {
            text = this.messageHolder.getText();
        }
        this.controlFrameSpacing.setVisibility(TextUtils.isEmpty(text) ? View.VISIBLE : View.GONE);
        // Uses the same shadow drawable that onSlide restores, so both paths agree on the
        // collapsed look.
        this.infoView.setBackgroundDrawable(
                showsShadow() ? ContextCompat.getDrawable(this.rootView.getContext(), R.drawable.ic_center_shadow) : null);
    }

    final void loadViewers() {
        // Cancelling the previous task means that only the newest load can update the panel, so an
        // older, slower result cannot overwrite a newer one.
        if (this.viewersLoader != null) {
            this.viewersLoader.cancel(true);
        }
        this.viewersLoader = new ViewersLoader();
        this.appInfo.execute(this.viewersLoader, new Void[0]);
    }

    /**
     * Static but acts on the given instance. It does nothing for streamable media, whose state is
     * handled by prepareMedia.
     */
    public static void updateMediaState(StatusMediaContent statusMediaContent) {
        if (statusMediaContent.streamable) {
            return;
        }
        Message2 message = statusMediaContent.messageHolder.getMessage();
        MediaData mediaData = null;
        if (message instanceof MediaMessage) {
            mediaData = ((MediaMessage) message).mediaData;
        }
        // A message without media data, or one whose media is fully transferred, hides the
        // transfer panel and makes sure the content is visible.
        if (mediaData == null || mediaData.transferred) {
            statusMediaContent.transferPanel.setVisibility(View.GONE);
            if (statusMediaContent.contentView.getVisibility() == View.GONE) {
                statusMediaContent.contentView.setVisibility(View.VISIBLE);
            }
            return;
        }

        if (mediaData.transferring) {
            statusMediaContent.transferPanel.setVisibility(View.VISIBLE);
            // A progress of 0 or 100 shows as indeterminate. A value such as 37 shows as a
            // determinate 37 out of 100.
            statusMediaContent.progressBar.setIndeterminate(mediaData.progress == 0 || mediaData.progress == 100);
            statusMediaContent.progressBar.setProgress(mediaData.progress);
            statusMediaContent.progressBar.setVisibility(View.VISIBLE);
            statusMediaContent.actionButton.setVisibility(View.GONE);
            statusMediaContent.cancelButton.setVisibility(View.VISIBLE);
            statusMediaContent.contentView.setVisibility(View.GONE);
        } else {
            // Media that is neither transferred nor transferring shows a Retry button with the
            // upload icon in place of the progress ring and the cancel button.
            statusMediaContent.transferPanel.setVisibility(View.VISIBLE);
            statusMediaContent.progressBar.setVisibility(View.GONE);
            statusMediaContent.actionButton.setVisibility(View.VISIBLE);
            statusMediaContent.actionButton.setText(statusMediaContent.strings.getString(R.string.retry));
            statusMediaContent.actionButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_upload, 0, 0, 0);
            statusMediaContent.actionButton.setOnClickListener(statusMediaContent.retryClickListener);
            statusMediaContent.cancelButton.setVisibility(View.GONE);
            statusMediaContent.contentView.setVisibility(View.GONE);
        }
    }

    /**
     * AsyncTask runs doInBackground on a worker thread and onPostExecute on the main thread, so
     * all view changes happen in the second step.
     */
    private final class ViewersLoader extends AsyncTask {
        private final StringResources stringResources;
        private final AbTestConfig abTestConfig;

        public ViewersLoader() {
            // Both singletons are fetched when the task is created, on the thread that calls
            // loadViewers.
            stringResources = StringResources.getInstance();
            abTestConfig = AbTestConfig.getInstance();
        }

        @Override
        protected final Object doInBackground(Object[] objArr) {
            Message2 message = StatusMediaContent.this.messageHolder.getMessage();
            if (message == null) {
                // With no message the result is an empty list, so the panel shows a count of 0 and
                // its empty view.
                return new ArrayList<>();
            }
            ReceiptStore.ReceiptState receiptState = StatusMediaContent.this.receiptStore.getReceiptState(message.key);
            List<StatusViewersPanel.Viewer> viewers = new ArrayList<>();
            for (Map.Entry<String, ReceiptStore.ReceiptEntry> entry : receiptState.receipts.entrySet()) {
                // A receipt counts as a viewer only if its timestamp for type 13 is positive.
                // Receipts with a zero or negative timestamp are left out of the list and the
                // count.
                long timestamp = entry.getValue().getTimestamp(13);
                if (timestamp > 0) {
                    viewers.add(new StatusViewersPanel.Viewer(entry.getKey(), timestamp));
                }
            }
            // newest first
            Collections.sort(viewers, (lhs, rhs) -> {
                // The comparator returns the sign of rhs minus lhs. For example, lhs 100 and rhs
                // 200 gives a diff of 100 and a result of 1, so the later timestamp sorts first.
                long diff = rhs.timestamp - lhs.timestamp;
                if (diff < 0) {
                    return -1;
                }
                if (diff > 0) {
                    return 1;
                }
                return 0;
            });
            return viewers;
        }

        @Override
        protected final void onPostExecute(Object obj) {
            List list = (List) obj;
            StatusViewersPanel statusViewersPanel = StatusMediaContent.this.viewersPanel;
            // The title uses a plural resource with the count as both the quantity and the format
            // argument.
            statusViewersPanel.titleView.setText(statusViewersPanel.strings.getQuantityString(R.plurals.viewed_by,
                    list.size(), new Object[]{list.size()}));
            StatusViewersPanel.ViewersAdapter adapter = statusViewersPanel.adapter;
            // The adapter's list is swapped and its observable is notified, so the list redraws
            // from the new data.
            adapter.viewers = list;
            adapter.observable.notifyChanged();
            statusViewersPanel.emptyView.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
            statusViewersPanel.updateVisibility();
            StatusMediaContent.this.contentView.requestLayout();
            ((TextView) StatusMediaContent.this.findView(R.id.read_receipt_counter))
                    .setText(this.stringResources.getNumberFormat().format((long) list.size()));
            StatusMediaContent.this.infoView.setContentDescription(this.stringResources.getQuantityString(
                    R.plurals.viewed_by, list.size(), new Object[]{list.size()}));
            // The 120 ms fade runs only when infoView was not already visible, so repeated reloads
            // do not flash it.
            if (StatusMediaContent.this.infoView.getVisibility() != View.VISIBLE) {
                StatusMediaContent.this.infoView.setVisibility(View.VISIBLE);
                AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                alphaAnimation.setDuration(120);
                StatusMediaContent.this.infoView.startAnimation(alphaAnimation);
            }
            ((ImageView) StatusMediaContent.this.findView(R.id.status_playback_views_icon)).setImageResource(
                    this.abTestConfig.isReadReceiptsEnabled() || list.size() != 0
                            ? R.drawable.ic_views : R.drawable.ic_status_receipts_disabled_shadow);
        }
    }
}
