/*
 * Immutable wrapper that keeps the given product list by reference.
 */
package com.NorviLin.biz.catalog;

import com.NorviLin.data.BizProduct;

import java.util.List;

/** One business's catalog as last fetched. */
public final class CatalogEntry {
    public final List<BizProduct> products;

    public CatalogEntry(List<BizProduct> products) {
        this.products = products;
    }
}
