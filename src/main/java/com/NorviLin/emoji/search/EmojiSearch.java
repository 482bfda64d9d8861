/*
 * A single shared search with mutable query and results fields. update reruns the query through
 * EmojiSearchIndex backed by EmojiLoader, capped at 50 results.
 */
package com.NorviLin.emoji.search;

import com.NorviLin.emoji.EmojiSequence;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The emoji search shown while typing: active while a query is open, its results go to the listener's picks. */
public class EmojiSearch extends EmojiSearchIndex {
    private static final int MAX_RESULTS = 50;
    private static volatile EmojiSearch instance;

    public interface Listener {
        void onEmojiClicked(EmojiSequence emoji);
    }

    public String query;
    public List<EmojiSequence> results = Collections.emptyList();

    EmojiSearch(EmojiSearcher searcher) {
        super(searcher);
    }

    public static EmojiSearch getInstance() {
        if (instance == null) {
            synchronized (EmojiSearch.class) {
                if (instance == null) {
                    instance = new EmojiSearch(EmojiLoader.getInstance());
                }
            }
        }
        return instance;
    }

    public boolean isActive() {
        // A null query means no search is open. update must only be called while a query is set.
        return query != null;
    }

    /** Runs the open query again; with clear set the old results are dropped first. */
    public void update(boolean clear) {
        if (clear) {
            results = Collections.emptyList();
        }
        // Without clear, the previous results are passed as recents, so those still found keep
        // their places at the front. results is replaced, never changed in place.
        results = search(query, MAX_RESULTS, new ArrayList<>(results), Collections.emptyList());
    }
}
