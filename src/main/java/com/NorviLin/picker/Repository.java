/*
 * The repository is generic over the item type T. Callers reach its searcher directly through the
 * public final field.
 */
package com.NorviLin.picker;

import com.NorviLin.core.Clock;
import com.NorviLin.core.locale.StringResources;
import com.NorviLin.emoji.search.EmojiIndex;
import com.NorviLin.emoji.search.EmojiSearcher;
import com.NorviLin.emoji.search.LocaleProvider;
import com.NorviLin.picker.search.Searcher;
import com.lanvedor.fieldstats.FieldStatsLogger;
import com.lanvedor.util.AppInfo;

/** The picker items of one kind and the searcher that finds them by typed text. */
public class Repository<T> {
    public final Searcher<T> searcher;

    public Repository(Clock clock, AppInfo appInfo, FieldStatsLogger fieldStatsLogger, StringResources stringResources, Searcher<T> searcher, EmojiSearcher emojiSearcher, EmojiIndex emojiIndex, LocaleProvider localeProvider) {
        this.searcher = searcher;
    }
}
