/*
 * Immutable value that holds one catalog product's id, texts, price, currency and link exactly as
 * they were passed to the constructor.
 */
package com.NorviLin.data;

/** One product of the own business catalog, as the server last confirmed it. */
public final class BizProduct {
    public final String id;
    public final String name;
    public final String description;
    /** The price as decimal text in currency, null when not shown. */
    public final String price;
    public final String currency;
    public final String url;

    public BizProduct(String id, String name, String description, String price, String currency, String url) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.price = price;
        this.currency = currency;
        this.url = url;
    }

    @Override
    public String toString() {
        return "BizProduct{id=" + id + " name=" + name + "}";
    }
}
