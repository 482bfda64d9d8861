/*
 * Checks TileOverlay's handling of a tile that never arrives. getTile is overridden to always
 * return null, and a load is started at zoom 1. The test then polls the QuadTree cache until the
 * tile's recorded status leaves 1, and expects it to end at 0.
 */
package com.facebook.maps.tiles;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.maps.overlay.QuadTree;
import com.facebook.maps.overlay.TileRenderer;
import com.facebook.tiles.Tile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TileOverlayTest {
    @Test
    public void tileMissingOnTheLastTryIsNoLongerLoading() throws Exception {
        QuadTree cache = new QuadTree();
        TileOverlay overlay = new TileOverlay(new MapView(RuntimeEnvironment.getApplication()), cache) {
            @Override
            public Tile getTile(int xLoc, int yLoc, int zoomLevel) {
                return null;
            }
        };
        overlay.loadTileRecursive(0, 0, 1, 0);
        TileRenderer info = new TileRenderer();
        cache.query(0, 0, 1, info);
        // Right after the load is started, the cached entry reads status 1.
        assertEquals(1, info.status);

        // Polls for up to 50 rounds of 20 ms, about one second, idling the main looper each round
        // so posted results are applied.
        for (int i = 0; i < 50 && info.status == 1; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            cache.query(0, 0, 1, info);
        }
        // The draw finds no load in flight, so it asks for the tile again.
        assertEquals(0, info.status);
    }
}
