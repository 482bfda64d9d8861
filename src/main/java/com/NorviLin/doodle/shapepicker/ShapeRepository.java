/*
 * Shape-specific repository that passes its clock, app info, stats logger, strings, shape
 * searcher, emoji searcher, emoji index and locale provider unchanged to the generic Repository
 * and adds no behavior of its own; the instance field is not assigned within this class.
 */
package com.NorviLin.doodle.shapepicker;

import com.NorviLin.core.Clock;
import com.NorviLin.core.locale.StringResources;
import com.NorviLin.emoji.search.EmojiIndex;
import com.NorviLin.emoji.search.EmojiSearcher;
import com.NorviLin.emoji.search.LocaleProvider;
import com.NorviLin.picker.Repository;
import com.lanvedor.fieldstats.FieldStatsLogger;
import com.lanvedor.util.AppInfo;

public class ShapeRepository extends Repository<Shape> {
    public static volatile ShapeRepository instance;

    public ShapeRepository(Clock clock, AppInfo appInfo, FieldStatsLogger fieldStatsLogger, StringResources stringResources, ShapeSearcher shapeSearcher, EmojiSearcher emojiSearcher, EmojiIndex emojiIndex, LocaleProvider localeProvider) {
        super(clock, appInfo, fieldStatsLogger, stringResources, shapeSearcher, emojiSearcher, emojiIndex, localeProvider);
    }
}
