/*
 * Holds state shared by the gallery activity and its pages: a search string that is never null, an
 * insertion-ordered map of selected messages keyed by message key, and the action mode that shows
 * them.
 */
package com.NorviLin;

import android.support.v7.view.ActionMode;

import com.NorviLin.protocol.Message2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

/** A chat's gallery screen: its search text and the messages selected on its pages. */
public abstract class MediaGalleryBase extends BaseActivity {
    /**
     * Insertion order keeps the selection in the order it was picked when its values are copied.
     */
    public final LinkedHashMap<Message2.MessageKey, Message2> selectedItems = new LinkedHashMap<>();
    public ActionMode actionMode;
    private String searchQuery = "";

    public String getSearchQuery() {
        return this.searchQuery;
    }

    /** The search text's words, null when there is no search. */
    public ArrayList<String> getSearchTerms() {
        // Trimming first stops split from producing an empty first word; "  cat  dog " becomes
        // [cat, dog].
        String query = this.searchQuery.trim();
        return query.isEmpty() ? null : new ArrayList<>(Arrays.asList(query.split("\\s+")));
    }

    void setSearchQuery(String query) {
        this.searchQuery = query == null ? "" : query;
    }

    public boolean isMessageSelected(Message2 message) {
        return this.selectedItems.containsKey(message.key);
    }

    /** Adds or removes the message; the pages redraw and the action mode follows the selection. */
    abstract void toggleSelection(Message2 message);
}
