/*
 * Holds one StarredGifPage and is passed to StarredGifsAdapter.load.
 */
package com.NorviLin.picker;

public final class StarredPageRef {
    public final StarredGifPage page;

    StarredPageRef(StarredGifPage page) {
        this.page = page;
    }
}
