/*
 * Click listener for the ad's reply button. Each tap calls StatusCtaContent.showCtaAndNotify with
 * the ad and logger captured at construction, which shows the CTA and logs batched action 2.
 */
package com.NorviLin.statusplayback.content;

import android.view.View;

import com.NorviLin.ads.StatusAd;
import com.NorviLin.ads.StatusAdLogger;

final class ReplyClickListener implements View.OnClickListener {

  private final StatusCtaContent instance;
  private final StatusAd ad;
  private final StatusAdLogger callback;

  ReplyClickListener(StatusCtaContent instance, StatusAd ad, StatusAdLogger callback) {
    this.instance = instance;
    this.ad = ad;
    this.callback = callback;
  }

  @Override
  public void onClick(View v) {
    instance.showCtaAndNotify(ad, callback);
  }
}
