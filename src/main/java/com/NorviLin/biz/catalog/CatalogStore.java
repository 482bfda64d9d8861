/*
 * Singleton in-memory map of the own catalog, kept current by the two callbacks below. The map is
 * a synchronized LinkedHashMap. Single calls on it are thread-safe, and iteration follows
 * first-insertion order, so re-editing a product replaces it without moving it. Iterating the
 * public map requires holding the map's own lock.
 */
package com.NorviLin.biz.catalog;

import com.NorviLin.data.BizProduct;
import com.lanvedor.util.Log;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The own catalog's products by id, as the server confirmed their edits and deletions. */
public final class CatalogStore {
    private static final CatalogStore INSTANCE = new CatalogStore();

    public final Map<String, BizProduct> products = Collections.synchronizedMap(new LinkedHashMap<>());

    public static CatalogStore getInstance() {
        return INSTANCE;
    }

    public void onProductEdited(BizProduct product) {
        Log.i("catalog-store/edited " + product);
        products.put(product.id, product);
    }

    /** ids: the ids of the products deleted. */
    public void onProductsDeleted(List<String> ids) {
        Log.i("catalog-store/deleted " + ids);
        products.keySet().removeAll(ids);
    }
}
