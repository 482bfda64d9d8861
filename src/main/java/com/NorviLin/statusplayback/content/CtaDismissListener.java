/*
 * Click listener for the CTA overlay card. A tap calls StatusCtaContent.dismissCta with the
 * overlay container captured at construction, which hides the content, the container and the card.
 */
package com.NorviLin.statusplayback.content;

import android.view.View;
import android.view.ViewGroup;

final class CtaDismissListener implements View.OnClickListener {

  private final StatusCtaContent instance;
  private final ViewGroup viewGroup;

  CtaDismissListener(StatusCtaContent instance, ViewGroup viewGroup) {
    this.instance = instance;
    this.viewGroup = viewGroup;
  }

  @Override
  public void onClick(View view) {
    instance.dismissCta(viewGroup);
  }
}
