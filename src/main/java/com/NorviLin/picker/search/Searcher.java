/*
 * A picker's lookup contract: search returns matches of type T for typed text, capped at limit,
 * and the contract adds an enable switch, a count and a reset.
 */
package com.NorviLin.picker.search;

import java.util.List;

/** Finds picker items for typed text. */
public interface Searcher<T> {
    List<T> search(String query, int limit);

    void setEnabled(boolean enabled);

    int getCount();

    void reset();
}
