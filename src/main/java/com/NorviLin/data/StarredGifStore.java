package com.NorviLin.data;

/**
 * The starred GIFs' source for the picker's first page; the starred GIF messages themselves are
 * read from the message store.
 */
public final class StarredGifStore {
}
