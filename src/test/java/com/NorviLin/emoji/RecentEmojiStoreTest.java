/*
 * Checks that an ItemCache backed by RecentEmojiStore ranks emoji by use and persists them. A
 * second cache built on the same component must read back the same order.
 */
package com.NorviLin.emoji;

import static org.junit.Assert.assertArrayEquals;

import com.NorviLin.core.AppComponent;
import com.NorviLin.picker.recent.ItemCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecentEmojiStoreTest {

    @Test
    public void usedEmojiMovesToFrontAndIsKeptInFile() {
        AppComponent component = new AppComponent(RuntimeEnvironment.getApplication());
        int[] smile = {128512};
        int[] heart = {10084};
        ItemCache<int[], com.NorviLin.EmojiPicker.EmojiWeight> recents = new ItemCache<>(new RecentEmojiStore(component), 24);
        recents.add(smile);
        // smile is used twice and then heart once, and smile stays first, so ranking follows how
        // often an item is used, not which was used last.
        recents.add(smile);
        recents.add(heart);
        assertArrayEquals(smile, recents.getItems().get(0));
        // Two more uses give heart three against smile's two, so heart leads after the reload.
        recents.add(heart);
        recents.add(heart);

        // A new cache with the same capacity of 24 can only get this order from the stored data.
        List<int[]> reloaded = new ItemCache<int[], com.NorviLin.EmojiPicker.EmojiWeight>(new RecentEmojiStore(component), 24).getItems();
        assertArrayEquals(heart, reloaded.get(0));
        assertArrayEquals(smile, reloaded.get(1));
    }
}
