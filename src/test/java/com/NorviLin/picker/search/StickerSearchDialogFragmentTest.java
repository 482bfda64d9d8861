/*
 * Checks that a sticker search fragment keeps showing the same adapter after its view is torn down
 * and rebuilt. Singletons are reset first, a search state with an empty sticker list is handed to
 * the fragment, and the fragment is added to a live activity. It is then detached and reattached,
 * and the test compares the fragment's adapter with the one on the new results view.
 */
package com.NorviLin.picker.search;

import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AppCompatActivity;

import com.NorviLin.SingletonReset;
import com.NorviLin.gif_search.GifSearchProvider2;
import com.lanvedor.stickers.StickerLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class StickerSearchDialogFragmentTest {
    @Test
    public void recreatedViewShowsTheAdapter() throws Exception {
        // Reset before any object is built, so state left over from an earlier test cannot leak
        // into the new fragment.
        SingletonReset.reset();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        PickerSearchState state = new PickerSearchState(null, new GifSearchProvider2(new StickerLoader()));
        state.stickers = new ArrayList<>();
        StickerSearchDialogFragment fragment = new StickerSearchDialogFragment();
        fragment.setSearchState(state);
        // commitNow runs the add synchronously, so the first view exists before the detach below.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        // Detaching destroys the view while the fragment and its adapter live on; attaching builds a new view.
        activity.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        // Runs work posted to the main looper during reattachment before the adapter is checked.
        shadowOf(Looper.getMainLooper()).idle();

        // assertSame requires the very same adapter instance, not just an equivalent one.
        assertSame(fragment.stickerAdapter, fragment.resultsView.getAdapter());
    }
}
