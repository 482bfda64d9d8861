/*
 * Holds one process-wide recents cache of shapes, backed by the RecentStickerHelper codec, and
 * creates both on first use.
 */
package com.NorviLin.doodle.shapepicker;

import com.NorviLin.core.AppComponent;
import com.NorviLin.picker.recent.ItemCache;

public class ShapeCache extends ItemCache<Shape, RecentStickerHelper.RecentEntry> {
    private static volatile ShapeCache instance;

    private ShapeCache(RecentStickerHelper helper) {
        super(helper, 12);
    }

    /**
     * Double-checked locking on each class creates the helper before the cache that wraps it.
     * AppComponent.instance must be set before the first call, because the helper keeps it and
     * reads its files directory when saving and loading.
     */
    public static ShapeCache getInstance() {
        if (ShapeCache.instance == null) {
            synchronized (ShapeCache.class) {
                if (ShapeCache.instance == null) {
                    if (RecentStickerHelper.instance == null) {
                        synchronized (RecentStickerHelper.class) {
                            if (RecentStickerHelper.instance == null) {
                                RecentStickerHelper.instance = new RecentStickerHelper(AppComponent.instance);
                            }
                        }
                    }
                    ShapeCache.instance = new ShapeCache(RecentStickerHelper.instance);
                }
            }
        }
        return ShapeCache.instance;
    }

}
