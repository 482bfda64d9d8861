/*
 * A click sets the card's media card to show every product, then redraws the card from the catalog
 * cached for the jid.
 */
package com.NorviLin;

import android.view.View;

import com.NorviLin.jid.Jid;

/** Shows every product of the jid's catalog in the card, not only the first few. */
public final class SeeMoreClickListener implements View.OnClickListener {
    private final BusinessCatalogMediaCard card;
    private final Jid jid;

    public SeeMoreClickListener(BusinessCatalogMediaCard card, Jid jid) {
        this.card = card;
        this.jid = jid;
    }

    @Override
    public void onClick(View view) {
        card.mediaCard.showAll = true;
        card.showCatalog(card.catalogCache.get(jid));
    }
}
