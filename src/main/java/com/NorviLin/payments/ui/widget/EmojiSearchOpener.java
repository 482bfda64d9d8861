/*
 * Dismisses the payment view's emoji popup, blanks the search query, then posts a
 * SoftInputRunnable to the view so it runs on a later pass of the UI thread rather than during the
 * dismiss.
 */
package com.NorviLin.payments.ui.widget;

import com.NorviLin.EmojiPopupController;
import com.NorviLin.emoji.search.EmojiSearch;

/** The emoji popup's search button: closes the popup and opens an empty search, refreshed once the keyboard is back. */
final class EmojiSearchOpener implements EmojiPopupController.EmojiSearchListener {
    private final PaymentView paymentView;
    private final EmojiSearch emojiSearch;

    EmojiSearchOpener(PaymentView paymentView, EmojiSearch emojiSearch) {
        this.paymentView = paymentView;
        this.emojiSearch = emojiSearch;
    }

    @Override
    public final void onOpenSearch() {
        paymentView.emojiController.dismiss();
        emojiSearch.query = "";
        paymentView.post(new SoftInputRunnable(paymentView, emojiSearch));
    }
}
