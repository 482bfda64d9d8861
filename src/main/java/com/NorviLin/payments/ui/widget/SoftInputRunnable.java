/*
 * Sets the host activity window's soft input mode to 1,
 * WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED, and then refreshes the emoji search with
 * update(true) if it is active.
 */
package com.NorviLin.payments.ui.widget;

import com.NorviLin.emoji.search.EmojiSearch;

final class SoftInputRunnable
  implements Runnable
{
  private final EmojiSearch emojiSearch;
  private final PaymentView paymentView;
  
  SoftInputRunnable(PaymentView paymentView, EmojiSearch emojiSearch)
  {
    this.paymentView = paymentView;
    this.emojiSearch = emojiSearch;
  }
  
  public final void run()
  {
    PaymentView target = paymentView;
    EmojiSearch search = emojiSearch;
    target.host.getActivity().getWindow().setSoftInputMode(1);
    // An inactive search is left as it is.
    if (search.isActive()) {
      search.update(true);
    }
  }
}
