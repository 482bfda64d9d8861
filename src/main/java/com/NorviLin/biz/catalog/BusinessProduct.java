/*
 * Immutable refusal record whose toString serves logging. For example, name "price", reason
 * "invalid" and imageId 2 give "price: invalid image 2"; any negative imageId drops the image
 * part.
 */
package com.NorviLin.biz.catalog;

/** Why the server refused one field of a product sent: the field, the reason and the image concerned (-1 for none). */
public final class BusinessProduct {
    public final String name;
    public final String reason;
    public final int imageId;

    public BusinessProduct(String name, String reason, int imageId) {
        this.name = name;
        this.reason = reason;
        this.imageId = imageId;
    }

    @Override
    public String toString() {
        return name + ": " + reason + (imageId >= 0 ? " image " + imageId : "");
    }
}
