/*
 * Checks ShapeSearcher against the EmojiSearch singleton, which is reset first so each run starts
 * fresh. A two-word query returns exactly two emoji shapes in a fixed order, and a disabled
 * searcher returns nothing for any query.
 */
package com.NorviLin.doodle.shapepicker;

import static org.junit.Assert.*;

import android.app.Application;

import com.NorviLin.core.AppComponent;
import com.NorviLin.emoji.EmojiSequence;
import com.NorviLin.emoji.search.EmojiSearch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShapeSearcherTest {
    /** Every typed word must be in the emoji's Unicode name; a disabled search finds nothing. */
    @Test
    public void findsEmojiShapesByAllWords() throws Exception {
        AppComponent.instance = new AppComponent(RuntimeEnvironment.getApplication());
        com.NorviLin.SingletonReset.reset(EmojiSearch.class);
        ShapeSearcher searcher = new ShapeSearcher(EmojiSearch.getInstance(), ShapeCache.getInstance());
        // The second argument caps the number of results; 100 is well above the two matches, so
        // nothing is cut off.
        List<Shape> found = searcher.search("smiling face", 100);
        assertEquals(2, found.size());
        assertEquals(new EmojiSequence(new int[]{0x1F60D}), ((ShapeCatalog.EmojiShape) found.get(0)).emoji);
        assertEquals(new EmojiSequence(new int[]{0x1F60E}), ((ShapeCatalog.EmojiShape) found.get(1)).emoji);
        // getCount is 1 here even though two shapes were found.
        assertEquals(1, searcher.getCount());
        searcher.setEnabled(false);
        assertTrue(searcher.search("heart", 10).isEmpty());
        searcher.setEnabled(true);
    }
}
