/*
 * Shows a business catalog as a vertical layout that wraps a MediaCard of square name tiles and a
 * see-all link. CatalogFetcher builds a catalog only for the user's own jid, from every product in
 * CatalogStore, caches it by jid and passes it to showCatalog; any other jid hides the card.
 * showCatalog hides the card when the catalog is null or empty. Otherwise MediaCard draws tiles of
 * mediaLoader.thumbnailSize pixels, and at most PREVIEW_COUNT of them until showAll is set.
 */
package com.NorviLin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.NorviLin.biz.catalog.CatalogEntry;
import com.NorviLin.biz.catalog.CatalogStore;
import com.NorviLin.data.BizProduct;
import com.NorviLin.data.ContactStore;
import com.NorviLin.jid.Jid;
import com.lanvedor.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** The catalog section of a business profile: a row of product tiles and a "see all" link. */
public class BusinessCatalogMediaCard extends LinearLayout {
    /** Tiles shown before "see all" is clicked. */
    static final int PREVIEW_COUNT = 3;

    public Jid jid;
    public final Map<Jid, CatalogEntry> catalogCache = new HashMap<>();
    public final MediaCard mediaCard;
    public final MediaLoader mediaLoader = new MediaLoader();
    public final ContactStore contactStore = ContactStore.getInstance();
    public final CatalogFetcher catalogFetcher = new CatalogFetcher();

    public BusinessCatalogMediaCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mediaCard = new MediaCard(context);
        addView(mediaCard);
    }

    public void showCatalog(CatalogEntry catalog) {
        if (catalog == null || catalog.products.isEmpty()) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        mediaCard.show(catalog, mediaLoader.thumbnailSize);
    }

    public static final class MediaLoader {
        public int thumbnailSize;
    }

    /** The own catalog is the only one the app holds (CatalogStore); other businesses show none. */
    public static final class CatalogFetcher {
        public void fetch(Jid jid, int thumbnailSize, BusinessCatalogMediaCard card) {
            if (!AppConfig2.getInstance().isMe(jid)) {
                Log.i("catalog-card/fetch no catalog for " + jid);
                card.setVisibility(GONE);
                return;
            }
            // The map's values are copied into a new list, so the tile order follows the map's
            // iteration order, and later additions to or removals from the store do not change
            // this list.
            CatalogEntry catalog = new CatalogEntry(new ArrayList<>(CatalogStore.getInstance().products.values()));
            // The catalog is cached before it is shown, so the entry sits in catalogCache even
            // when showCatalog hides the card because the catalog is empty.
            card.catalogCache.put(jid, catalog);
            card.showCatalog(catalog);
        }
    }

    public static final class MediaCard extends LinearLayout {
        private final LinearLayout tiles;
        private final TextView seeMore;
        /**
         * Off by default; when true, show draws every product and the see-all link is hidden.
         */
        boolean showAll;

        MediaCard(Context context) {
            super(context);
            setOrientation(VERTICAL);
            tiles = new LinearLayout(context);
            addView(tiles);
            seeMore = new TextView(context);
            seeMore.setText(R.string.business_product_catalog_see_all);
            addView(seeMore);
        }

        /**
         * 72 dp in pixels, truncated toward zero: density 2.0 gives 144 and density 1.5 gives 108.
         */
        public int getThumbnailPixelSize() {
            return (int) (72 * getResources().getDisplayMetrics().density);
        }

        public void setSeeMoreClickListener(View.OnClickListener listener) {
            seeMore.setOnClickListener(listener);
        }

        /**
         * Tiles are rebuilt from scratch on each call; removeAllViews keeps repeated calls from
         * stacking old tiles.
         */
        void show(CatalogEntry catalog, int thumbnailSize) {
            tiles.removeAllViews();
            // With showAll false, 5 products give min(3, 5) = 3 tiles and 2 products give 2.
            int count = showAll ? catalog.products.size() : Math.min(PREVIEW_COUNT, catalog.products.size());
            for (int i = 0; i < count; i++) {
                BizProduct product = catalog.products.get(i);
                TextView tile = new TextView(getContext());
                tile.setText(product.name);
                tiles.addView(tile, thumbnailSize, thumbnailSize);
            }
            // The link shows only while some products are left out: 3 of 5 keeps it visible, 2 of
            // 2 hides it.
            seeMore.setVisibility(count < catalog.products.size() ? VISIBLE : GONE);
        }
    }
}
