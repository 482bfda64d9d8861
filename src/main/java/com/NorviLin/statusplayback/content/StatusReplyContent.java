/*
 * Shows a contact's status during playback, with a reply bar and a bottom sheet that both lead to
 * StatusReplyActivity for the current message. Tapping the reply button or opening the sheet fully
 * starts that activity with the message's jid and key id; collapsing the sheet hides the content.
 * The constructor registers a message-store listener that unregisterListener must remove. Its
 * callbacks post to the UI thread and refresh the view, advance playback or hide content as the
 * current message changes. reloadPreview starts an AvatarLoadTask whose ReplyPreviewCallback can
 * click the reply button, so that button's listener is the shared route for opening a reply.
 */
package com.NorviLin.statusplayback.content;

import android.content.Intent;
import android.graphics.Color;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.NorviLin.AppConfig;
import com.NorviLin.AppConfig2;
import com.NorviLin.AvatarLoadTask;
import com.NorviLin.ChatPreferenceStore;
import com.NorviLin.DialogToastActivity;
import com.NorviLin.ExternalStorageChecker;
import com.NorviLin.LinkOpener;
import com.NorviLin.MessageWorker;
import com.NorviLin.R;
import com.NorviLin.ScreenUtils;
import com.NorviLin.StatusFormatter;
import com.NorviLin.StatusPreferences;
import com.NorviLin.StatusSettings;
import com.NorviLin.StatusTabStats;
import com.NorviLin.StatusTimer;
import com.NorviLin.StatusVisibility;
import com.NorviLin.ThumbnailCache;
import com.NorviLin.ads.StatusAdLogger;
import com.NorviLin.core.Clock;
import com.NorviLin.core.locale.StringResources;
import com.NorviLin.data.ChatStore;
import com.NorviLin.data.MessageStore;
import com.NorviLin.data.MessageStoreListener;
import com.NorviLin.data.MessageStoreObservers;
import com.NorviLin.data.ReceiptStore;
import com.NorviLin.emoji.EmojiDrawableCache;
import com.NorviLin.jid.JidUtils;
import com.NorviLin.location.MapProvider;
import com.NorviLin.protocol.Message2;
import com.NorviLin.protocol.media.MediaMessage;
import com.NorviLin.ranking.StatusRanking;
import com.NorviLin.statusplayback.StatusMediaLoader;
import com.NorviLin.jid.Jid;
import com.NorviLin.statusplayback.BaseStatusPlaybackFragment;
import com.NorviLin.statusplayback.StatusPlaybackProgressView;
import com.NorviLin.statusplayback.StatusReplyActivity;
import com.NorviLin.videoplayback.VideoPlaybackController;
import com.lanvedor.MediaData;
import com.lanvedor.fieldstats.FieldStatsLogger;
import com.lanvedor.util.AppInfo;
import com.lanvedor.util.IntentUtils;
import com.lanvedor.util.Log;
import com.lanvedor.util.ThreadUtils;
import com.lanvedor.util.ViewClickListener;

import java.util.Collection;
import java.util.Map;

public final class StatusReplyContent extends StatusContent {

  final View replyView;
  final View detailsBackground;
  final TextView replyButton;

  private final MessageStoreObservers messageStoreObservers;
  /**
   * Pending avatar load from the latest reloadPreview. It is kept so the next reload can cancel it
   * first.
   */
  private AvatarLoadTask avatarTask;

  public StatusReplyContent(Clock clock, ExternalStorageChecker externalStorageChecker,
                            StatusFormatter formatter, MessageWorker messageWorker,
                            AppConfig2 wawebAppConfig, StatusSettings playbackSettings,
                            AppInfo appInfo, StatusPreferences messageInfoStore,
                            FieldStatsLogger fieldStatsLogger, EmojiDrawableCache emojiDrawableCache,
                            AppConfig appConfig, ChatStore chatStore, LinkOpener linkOpener,
                            MapProvider mapProvider, StatusAdLogger adLogger,
                            com.NorviLin.core.AppConfig coreConfig, StringResources stringResources,
                            ThumbnailCache statusType, MessageStore messageStore,
                            MessageStoreObservers messageStoreObservers,
                            ChatPreferenceStore chatPreferenceStore, ThreadUtils threadUtils,
                            VideoPlaybackController videoPlaybackController, StatusVisibility contactInfo,
                            ReceiptStore receiptStore, StatusRanking rankingScore,
                            StatusTabStats tabStats, StatusMediaLoader statusPlaybackHost,
                            StatusTimer statusLayoutHelper,
                            View view,
                            StatusPlaybackProgressView statusProgress, Message2 status,
                            BaseStatusPlaybackFragment.PlaybackController playbackController) {

    super(clock, externalStorageChecker, formatter, messageWorker,
            wawebAppConfig, playbackSettings, appInfo, messageInfoStore, fieldStatsLogger,
            emojiDrawableCache, appConfig, chatStore, null,
            linkOpener, mapProvider, adLogger, coreConfig, stringResources, statusType,
            messageStore, chatPreferenceStore, threadUtils, videoPlaybackController, contactInfo,
            receiptStore, rankingScore, tabStats, statusPlaybackHost, statusLayoutHelper,
            null, view, statusProgress, status, null,
            playbackController);
    this.messageStoreObservers = messageStoreObservers;

    // Hides the content panel when the status's remoteResource equals this fixed value, and shows
    // it otherwise.
    contentRoot.setVisibility("0@s.whatsapp.net".equals(status.remoteResource) ? View.GONE : View.VISIBLE);

    replyView = findView(R.id.reply);
    detailsBackground = findView(R.id.status_details_background);
    replyButton = (TextView) findView(R.id.reply_btn);

    ScreenUtils.applyStyle(replyButton);

    // Runs for user taps and for ReplyPreviewCallback's click in code.
    replyButton.setOnClickListener(new ViewClickListener() {
      @Override
      public void onViewClick(View v) {
        // A tap involves no sheet slide, so the dimmed background is made fully opaque here.
        detailsBackground.setVisibility(View.VISIBLE);
        detailsBackground.setAlpha(1f);
        Log.i("statusplayback/reply");
        if (parentView.getContext() instanceof DialogToastActivity) {
          if (((DialogToastActivity) parentView.getContext()).isEnded()) {
            Log.i("statusplayback/reply-already-ended");
            return;
          }
        }

        if (!expanded) {
          onLongPress();
        }
        // Launches nothing without a loaded message. The extras carry that message's jid and key
        // id to StatusReplyActivity.
        if (messageProvider.getMessage() != null) {
          Intent intent = new Intent(parentView.getContext(), StatusReplyActivity.class);
          IntentUtils.putJid(intent, messageProvider.getMessage().jid).putExtra("key_id", messageProvider.getMessage().key.id);
          parentView.getContext().startActivity(intent);
        }
      }
    });

    bottomSheet.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

      // Whether replyView holds its shadow drawable. It flips only when the offset crosses zero,
      // so the background is not reset on every frame.
      boolean defaultBackground = true;
      @Override
      public void onSlide(View bottomSheet, float slideOffset) {
        detailsBackground.setVisibility(View.VISIBLE);
        detailsBackground.setAlpha(slideOffset);
        // The same quartic fade as the CTA view: an offset of 0.8 gives 1 - 0.4096 = 0.5904.
        replyView.setAlpha(1f - (float) Math.pow(slideOffset, 4));
        if (finish()) {
          if (slideOffset != 0f) {
            if (defaultBackground) {
              defaultBackground = false;
              replyView.setBackgroundColor(Color.TRANSPARENT);
            }
          } else {
            if (!defaultBackground) {
              defaultBackground = true;
              replyView.setBackgroundResource(R.drawable.ic_center_shadow);
            }
          }
        }
        onDetailsSlide();
      }

      @Override
      public void onStateChanged(View bottomSheet, int newState) {
        // Opening the sheet fully runs the same launch as the reply button, except for setting the
        // background, which the slide has already done.
        if (newState == BottomSheetBehavior.STATE_EXPANDED) {
          Log.i("statusplayback/reply");
          if (parentView.getContext() instanceof DialogToastActivity) {
            if (((DialogToastActivity) parentView.getContext()).isEnded()) {
              Log.i("statusplayback/reply-already-ended");
              return;
            }
          }

          if (!expanded) {
            onLongPress();
          }
          if (messageProvider.getMessage() != null) {
            Intent intent = new Intent(parentView.getContext(), StatusReplyActivity.class);
            IntentUtils.putJid(intent, messageProvider.getMessage().jid).putExtra("key_id", messageProvider.getMessage().key.id);
            parentView.getContext().startActivity(intent);
          }
        } else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
          // On collapse, this hides the background, restores the bar's opacity, and hides the
          // content only if it was expanded.
          detailsBackground.setVisibility(View.GONE);
          replyView.setAlpha(1f);
          if (expanded) {
            hideContent();
          }
        } else {
          // In any other state, such as dragging or settling, onLongPress is called while the
          // content is not yet expanded.
          if (!expanded) {
            onLongPress();
          }
        }
      }

    });

    messageProvider.setLoading(false);

    getContentView();
    // messageListener is already set here, even though it is declared below, because field
    // initializers run right after the super call and before this body. unregisterListener removes
    // it again.
    messageStoreObservers.register(messageListener);
  }

  @Override
  public void unregisterListener(int changeConfiguration) {
    super.unregisterListener(changeConfiguration);
    // Removes the listener the constructor registered, so the store stops calling into this view.
    messageStoreObservers.unregister(messageListener);
  }

  @Override
  void updateBackground() {
    super.updateBackground();
    replyView.setBackgroundDrawable(
            finish() ? ContextCompat.getDrawable(parentView.getContext(), R.drawable.ic_center_shadow) : null);
  }

  @Override
  public void hideContent() {
    super.hideContent();
    if (bottomSheet.getState() != BottomSheetBehavior.STATE_COLLAPSED) {
      bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }
    detailsBackground.setVisibility(View.GONE);
  }

  @Override
  public boolean isInteractive() {
    // Counts as interactive only while playback is running; unlike the CTA view, the sheet's state
    // is not considered.
    return playback.isPlaying();
  }

  @Override
  void reloadPreview() {
    super.reloadPreview();
    // Cancels and drops the previous avatar load, so only the newest task is tracked.
    if (avatarTask != null) {
      avatarTask.cancel(true);
      avatarTask = null;
    }
    Message2 message2 = messageProvider.getMessage();
    if (message2 != null) {
      // The task loads by the message's remoteResource, and the callback clicks replyButton only
      // if the loaded jid matches this message's jid.
      final ReplyPreviewCallback callback = new ReplyPreviewCallback(this, message2);
      avatarTask = new AvatarLoadTask(store, mediaStore, callback,
              message2.remoteResource);
      executor.execute(avatarTask, new Void[0]);
    }
  }

  private final MessageStoreListener messageListener = new MessageStoreListener() {
    @Override
    public void onMessageUpdated(final Message2 message2, int updateType) {
      // Ignores null updates, updates when no message is loaded, updates for another jid, and
      // broadcast jids.
      if (message2 == null || messageProvider.getMessage() == null
              || !message2.jid.equals(messageProvider.getMessage().jid) || JidUtils.isBroadcast(message2.jid)) return;
      // View changes are posted to the UI thread through uiThread.
      uiThread.post(() -> {
        getContentView();
        // Only update type 3 refreshes the background and, when not paused, the progress bar.
        if (3 == updateType) {
          updateBackground();
          if (!paused) {
            statusProgress.update();

            if (attached) {
              // When attached and the updated message is in statusList, the recorder restarts and
              // playback advances; if progress is then complete, onLongPress follows.
              if (StatusContent.isSameMessage(statusList, message2)) {
                recorder.reset();
                advance();
                if (progress.isComplete()) {
                  onLongPress();
                }
              }
            }
          }
        }
      });
    }

    @Override
    public void onMessagesUpdated(Collection<Message2> changeNotifications, Map<Jid, Integer> messageWaterMarks) {
      // Captures the current message before posting, so the posted loop compares against this
      // message even if the provider changes in the meantime.
      Message2 message2 = messageProvider.getMessage();
      if (message2 == null) return;
      uiThread.post(() -> {
      // Handles only the first notification for the current jid: it hides chatInfo and marks the
      // captured message viewed, then the loop ends.
      for (Message2 m : changeNotifications) {
        if (!m.jid.equals(message2.jid)) continue;
        chatInfo.setVisibility(View.GONE);
        message2.viewed = true;
        if (m instanceof MediaMessage) {
          MediaData mediaData = ((MediaMessage) m).mediaData;
          // While attached, media that has not finished transferring hides the content and ends
          // the posted task early.
          if (mediaData != null && !mediaData.transferred && attached) {
            hideContent();
            return;
          }
        }
        break;
      }
      });
    }
  };
}
