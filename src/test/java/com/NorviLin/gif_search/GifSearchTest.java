/*
 * Runs GifSearch against a local GifServer that serves a trending list of two items, pointing
 * ProviderB at the server through the default shared preferences. The GifSearchProvider singleton
 * is reset first, so a provider from another test isn't reused. The test waits for the adapter to
 * fill, then binds and attaches a holder for the second item. Tapping its image must pass that
 * item to the listener.
 */
package com.NorviLin.gif_search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;

import com.NorviLin.SingletonReset;
import com.NorviLin.gif_search.providerb.ProviderB;
import com.NorviLin.testserver.GifServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GifSearchTest {
    private static String item(String id) {
        // Builds one result in the server's JSON shape, with primary mp4, preferred gif and
        // secondary jpg URLs named after the id; for example, dog gives /g/dog.gif.
        return "{\"id\":\"" + id + "\",\"primary\":{\"url\":\"/m/" + id + ".mp4\",\"width\":320,\"height\":240},"
                + "\"preferred\":{\"url\":\"/g/" + id + ".gif\",\"width\":160,\"height\":120},\"secondary\":{\"url\":\"/s/" + id + ".jpg\"}}";
    }

    @Test
    public void listsTheProvidersTrendingGifsAndHandsOnTheOneTapped() throws Exception {
        SingletonReset.reset(GifSearchProvider.class);
        // try-with-resources closes the server even when an assertion fails.
        try (GifServer server = new GifServer()) {
            server.put("/trending", "{\"results\":[" + item("cat") + "," + item("dog") + "]}");
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            PreferenceManager.getDefaultSharedPreferences(activity).edit().putString(ProviderB.BASE_KEY, server.baseUrl()).commit();

            List<GifItem> picked = new ArrayList<>();
            GifSearch search = new GifSearch(activity, picked::add);
            // Polls up to 100 times at 50 ms intervals, idling the main looper so the fetched list
            // reaches the adapter.
            for (int i = 0; i < 100 && search.adapter.getItemCount() == 0; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(2, search.adapter.getItemCount());

            // The holder for position 1, the dog item, is created, bound and attached by hand, so
            // the tap can be checked without laying out a list.
            RecyclerView.ViewHolder holder = search.adapter.onCreateViewHolder(new FrameLayout(activity), 0);
            search.adapter.onBindViewHolder(holder, 1);
            search.adapter.onViewAttachedToWindow(holder);
            ((GifItemHolder) holder).imageView.performClick();
            assertEquals("dog", picked.get(0).id);
            // The listener receives the whole item, including the preferred gif URL exactly as the
            // server sent it.
            assertEquals("/g/dog.gif", picked.get(0).preferred.url);
        }
    }
}
