/*
 * Wraps a list of query results with size and indexed access. The list is held by reference, so
 * later changes to it show through.
 */
package com.NorviLin.query;

import java.util.List;

/** The results of one query; the listener set on it is told once they are in. */
public final class ResultSet<T> {
    public interface ResultSetListener<T> {
        void onResultsChanged(ResultSet<T> results);
    }

    private final List<T> items;

    public ResultSet(List<T> items) {
        this.items = items;
    }

    public int size() {
        return items.size();
    }

    public T get(int index) {
        return items.get(index);
    }

    /** The results are complete when the set is made, so the listener is told at once. */
    public void setCallback(ResultSetListener<T> listener) {
        // The listener runs synchronously on the caller's thread, before setCallback returns.
        listener.onResultsChanged(this);
    }
}
