/*
 * A gallery list read by position: getCount bounds getItem, refresh rereads the list, observers
 * hear of changes, and release frees the list's resources.
 */
package com.NorviLin.gallerypicker;

import android.database.ContentObserver;

import java.util.HashMap;

/** A list of gallery items that may change while shown. */
public interface MediaSource {
    HashMap<String, String> getMetadata();

    ThumbnailSource getItem(int index);

    void release();

    void registerObserver(ContentObserver observer);

    void unregisterObserver(ContentObserver observer);

    int getCount();

    void refresh();

    boolean isLoading();
}
