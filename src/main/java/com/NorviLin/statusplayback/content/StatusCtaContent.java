/*
 * Shows a sponsored status during playback, with a reply-style call-to-action bar backed by a
 * bottom sheet. Two entry points reach the same CTA: tapping the button (through
 * ReplyClickListener into showCtaAndNotify) and dragging the sheet fully open (onStateChanged).
 * showCta then either fills a link-preview card in the activity's overlay container or, for
 * message ads, only logs that the ad was seen. The ctaView field holds the current card and is
 * shared by showCta, dismissCta and handleBackPressed. The sheet's state drives hideContent, back
 * handling and isInteractive.
 */
package com.NorviLin.statusplayback.content;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.NorviLin.AppConfig;
import com.NorviLin.BitmapUtils;
import com.NorviLin.DialogToastActivity;
import com.NorviLin.ExternalStorageChecker;
import com.NorviLin.LinkOpener;
import com.NorviLin.MessageWorker;
import com.NorviLin.R;
import com.NorviLin.ScreenUtils;
import com.NorviLin.StatusTabStats;
import com.NorviLin.ViewInflater;
import com.NorviLin.ads.LinkAd;
import com.NorviLin.ads.StatusAdBitmapLoader;
import com.NorviLin.ads.MessageAd;
import com.NorviLin.ads.StatusAd;
import com.NorviLin.ads.StatusAdLogger;
import com.NorviLin.ads.StatusAdManager;
import com.NorviLin.core.Clock;
import com.NorviLin.core.locale.StringResources;
import com.NorviLin.data.ChatStore;
import com.NorviLin.statusplayback.BaseStatusPlaybackFragment;
import com.NorviLin.statusplayback.StatusPlaybackProgressView;
import com.lanvedor.util.Log;
import com.lanvedor.util.Preconditions;
import com.lanvedor.util.ViewClickListener;

import java.io.File;

/**
 * Ad status view.
 */

public final class StatusCtaContent extends StatusContent {

  /**
   * Static, so showCta's link-image lookup uses this process-wide instance and not the adManager
   * passed to the constructor, which only goes to super.
   */
  private static final StatusAdManager adManager = StatusAdManager.getInstance();

  private final StatusAd ad;
  /**
   * Card inflated by the latest showCta for a LinkAd. It is null until then and is replaced by
   * each later LinkAd call.
   */
  public View ctaView;

  public final View replyView;
  public final View detailsBackground;

  public StatusCtaContent(Clock clock, ExternalStorageChecker externalStorageChecker,
                          MessageWorker messageWorker, AppConfig appConfig,
                          ChatStore chatStore, StatusAdManager adManager, LinkOpener linkOpener,
                          StatusAdLogger adLogger, com.NorviLin.core.AppConfig coreConfig,
                          StringResources stringResources, StatusTabStats tabStats,
                          StatusAdBitmapLoader.LoaderState loaderState,
                          View parentView, StatusPlaybackProgressView statusProgress,
                          StatusAd ad, BaseStatusPlaybackFragment.PlaybackController playbackCallbacks) {
    super(clock, externalStorageChecker, null, messageWorker, null,
            null, null, null, null, null, appConfig, chatStore, adManager,
            linkOpener, null, adLogger, coreConfig, stringResources, null,
            null, null, null, null, null, null, null,
            tabStats, null, null, loaderState, parentView, statusProgress,
            null, ad, playbackCallbacks);
    this.ad = ad;
    replyView = findView(R.id.reply);
    detailsBackground = findView(R.id.status_details_background);

    // For an ad of type 1, the content panel is hidden and the constructor stops here, so no
    // button listener or sheet callback is installed.
    if (ad.type == 1) {
      contentRoot.setVisibility(View.GONE);
      return;
    }

    contentRoot.setVisibility(View.VISIBLE);

    TextView replyBtn = (TextView) findView(R.id.reply_btn);
    // Upper-cases the label using the locale taken from stringResources, so case rules follow that
    // locale.
    replyBtn.setText(ad.actionCta.toUpperCase(StringResources.getLocale(stringResources.locale)));
    ScreenUtils.applyStyle(replyBtn);

    replyBtn.setOnClickListener(new ReplyClickListener(this, ad, adLogger));

    bottomSheet.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

      // Tracks whether replyView still shows its shadow drawable, so the background is swapped
      // only when the offset moves to or from zero, not on every slide frame.
      boolean defaultBackground = true;
      @Override
      public void onSlide(View bottomSheet, float slideOffset) {
        detailsBackground.setVisibility(View.VISIBLE);
        detailsBackground.setAlpha(slideOffset);
        // The reply bar fades with the fourth power of the offset, so it stays mostly visible
        // until the sheet is well open. An offset of 0.5 gives 1 - 0.0625 = 0.9375, and 0.9 gives
        // 1 - 0.6561 = 0.3439.
        replyView.setAlpha(1f - slideOffset * slideOffset * slideOffset * slideOffset);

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
        // Opening the sheet fully logs batched action 1, while the button path logs 2, so the two
        // routes are recorded separately.
        if (newState == BottomSheetBehavior.STATE_EXPANDED) {
          showCta(ad);
          adLogger.logBatchedAction(ad, 1);
        } else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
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

  }

  /**
   * Requires ctaView to be set. It is reached only through CtaDismissListener, which showCta
   * attaches after assigning ctaView. hideContent also collapses the sheet.
   */
  void dismissCta(ViewGroup overlayContainer) {
    hideContent();

    overlayContainer.setVisibility(View.GONE);
    ctaView.setVisibility(View.GONE);
  }

  public void showCta(final StatusAd ad) {
    Log.i("statusplayback/cta");
    // Stops when the hosting activity has ended, so nothing is inflated or logged for a screen
    // that is closing.
    if (parentView.getContext() instanceof DialogToastActivity) {
      if (((DialogToastActivity) parentView.getContext()).isEnded()) {
        Log.i("statusplayback/cta-already-ended");
        return;
      }
    }

    // Calls onLongPress first when not yet expanded, the same step the sheet callback takes for
    // intermediate states.
    if (!expanded) {
      onLongPress();
    }

    if (ad instanceof LinkAd) {
      final LinkAd linkPreviewAd = (LinkAd) ad;
      final ViewGroup overlayContainer =
              Preconditions.checkNotNull(((Activity) parentView.getContext())
                      .findViewById(R.id.overlay_container));

      ctaView = Preconditions.checkNotNull(ViewInflater.inflate(appContext,
              ((Activity) parentView.getContext()).getLayoutInflater(), R.layout.stads_cta_link_preview, null, false));

      // Removes the previous card before adding the new one, so repeated showCta calls leave a
      // single card in the overlay.
      overlayContainer.removeAllViews();
      overlayContainer.addView(ctaView);
      overlayContainer.setVisibility(View.VISIBLE);
      ctaView.setVisibility(View.VISIBLE);

      View ctaWebViewPreview =  ctaView.findViewById(R.id.web_page_preview);

      // A tap on the card's root dismisses it. The inner preview has its own listener below, which
      // takes taps on the preview itself.
      ctaView.setOnClickListener(new CtaDismissListener(this, overlayContainer));

      TextView cta = (TextView) ctaWebViewPreview.findViewById(R.id.cta);
      cta.setText(linkPreviewAd.actionCta);

      TextView title = (TextView) ctaWebViewPreview.findViewById(R.id.title);
      title.setText(linkPreviewAd.linkTitle);

      TextView domain = (TextView) ctaWebViewPreview.findViewById(R.id.domain);
      domain.setText(linkPreviewAd.linkDomain);

      TextView snippet = (TextView) ctaWebViewPreview.findViewById(R.id.snippet);
      // TextUtils.isEmpty covers both null and "", so a missing snippet hides its view instead of
      // leaving a blank line.
      if (TextUtils.isEmpty(linkPreviewAd.linkSnippet)) {
        snippet.setVisibility(View.GONE);
      } else {
        snippet.setText(linkPreviewAd.linkSnippet);
      }

      ImageView image = (ImageView) ctaWebViewPreview.findViewById(R.id.thumb);
      File previewImage = adManager.getLinkImageFile(linkPreviewAd);
      // If the ad has no cached image file, the thumbnail is hidden.
      if (previewImage == null) {
        image.setVisibility(View.GONE);
      } else {
        image.setImageBitmap(BitmapUtils.decodeFile(previewImage,
                new BitmapFactory.Options()));
      }

      ctaWebViewPreview.setOnClickListener(new ViewClickListener() {
        @Override
        public void onViewClick(View v) {
          // Hides the overlay and card before the link opens. Unlike dismissCta, this path does
          // not call hideContent.
          overlayContainer.setVisibility(View.GONE);
          if (ctaView != null) {
            ctaView.setVisibility(View.GONE);
          }
          // Play Store links are handed to the Play Store app
          if (linkPreviewAd.linkUrl.startsWith("https://play.google.com/store/apps/details")) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(linkPreviewAd.linkUrl));
            intent.setPackage("com.android.vending");
            linkOpener.open(parentView.getContext(), intent);
          } else {
            linkOpener.open(v.getContext(), Uri.parse(linkPreviewAd.linkUrl));
          }
          // Logs the ad as seen only after the link has been handed off, and only for taps on the
          // preview.
          adLogger.logSeen(linkPreviewAd);
        }
      });
    } else if (ad instanceof MessageAd) {
      MessageAd messageAd = (MessageAd) ad;

      // Message ads have no card, so showing the CTA only logs them as seen. Other ad types get
      // only the earlier expansion step.
      adLogger.logSeen(messageAd);
    }
  }

  /**
   * No sheet slide has set the dimmed background on this path, so it is made fully opaque before
   * the CTA is shown.
   */
  final void showCtaAndNotify(final StatusAd ad, final StatusAdLogger adLogger) {
    detailsBackground.setVisibility(View.VISIBLE);
    detailsBackground.setAlpha(1f);
    showCta(ad);
    adLogger.logBatchedAction(ad, 2);
  }

  @Override
  public boolean handleBackPressed() {
    // Back first dismisses a visible card by clicking it, which runs CtaDismissListener; otherwise
    // it collapses an expanded sheet. It returns false only when neither applies, which leaves the
    // back press to the caller.
    if (ctaView != null && ctaView.getVisibility() == View.VISIBLE) {
      ctaView.performClick();
      return true;
    } else {
      if (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
        // Collapse panel
        bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        return true;
      }
      return false;
    }
  }

  @Override
  void updateBackground() {
    super.updateBackground();
    // Uses the shadow drawable when finish() is true and none otherwise, the same choice onSlide
    // makes at offset zero.
    replyView.setBackgroundDrawable(
            finish() ? ContextCompat.getDrawable(parentView.getContext(), R.drawable.ic_center_shadow) : null);
  }

  @Override
  public void hideContent() {
    super.hideContent();
    // The guard skips a redundant collapse request when the sheet is already collapsed, as it is
    // when this is reached from the collapsed callback.
    if (bottomSheet.getState() != BottomSheetBehavior.STATE_COLLAPSED) {
      bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }
    detailsBackground.setVisibility(View.GONE);
  }

  @Override
  public boolean isInteractive() {
    // The ad counts as interactive while its sheet is in any state other than collapsed, or while
    // playback is running.
    return bottomSheet.getState() != BottomSheetBehavior.STATE_COLLAPSED
            || playback.isPlaying();
  }
}
