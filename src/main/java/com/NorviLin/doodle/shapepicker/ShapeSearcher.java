/*
 * Finds shapes for a text query by searching emoji. Each emoji shape in the catalog is indexed by
 * its emoji's hash code, and a query runs through the shared emoji search index, whose matching
 * sequences are mapped back to shapes. The emoji of the shapes held in the recents cache are
 * passed to the index with each query. Enabling, counting and resetting go straight to the index.
 */
package com.NorviLin.doodle.shapepicker;

import com.NorviLin.emoji.EmojiSequence;
import com.NorviLin.emoji.search.EmojiSearchIndex;
import com.NorviLin.picker.search.Searcher;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ShapeSearcher implements Searcher<Shape> {
    public static volatile ShapeSearcher instance;
    private final EmojiSearchIndex searchIndex;
    private final ShapeCache shapeCache;
    /**
     * Shapes whose emoji have the same hash share one list, built once in the constructor.
     */
    private final Map<Integer, List<Shape>> shapesByHash;

    public ShapeSearcher(EmojiSearchIndex searchIndex, ShapeCache shapeCache) {
        this.searchIndex = searchIndex;
        this.shapeCache = shapeCache;
        Map<Integer, List<Shape>> shapeHashMap = new ConcurrentHashMap<>();
        this.shapesByHash = shapeHashMap;
        for (ShapeCatalog.EmojiShape shape : ShapeCatalog.getEmojiShapes()) {
            int hashCode = shape.emoji.hashCode();
            if (shapeHashMap.get(hashCode) == null) {
                shapeHashMap.put(hashCode, new ArrayList());
            }
            shapeHashMap.get(hashCode).add(shape);
        }
    }

    @Override
    public final List<Shape> search(String query, int i) {
        List<EmojiSequence> list = new ArrayList<>();
        for (Shape shape : this.shapeCache.getItems()) {
            if (shape instanceof ShapeCatalog.EmojiShape) {
                list.add(((ShapeCatalog.EmojiShape) shape).emoji);
            }
        }
        // Results follow the index's order, and the shapes for each sequence are appended in
        // catalog order.
        List<EmojiSequence> results = this.searchIndex.search(query, i, list, new ArrayList());
        ArrayList arrayList = new ArrayList();
        // Tracks hashes already added, so a sequence that appears more than once in the results
        // contributes its shapes only once.
        HashSet hashSet = new HashSet();
        for (EmojiSequence next : results) {
            int hashCode = next.hashCode();
            if (!hashSet.contains(Integer.valueOf(hashCode)) && this.shapesByHash.get(Integer.valueOf(hashCode)) != null) {
                hashSet.add(Integer.valueOf(hashCode));
                arrayList.addAll(this.shapesByHash.get(Integer.valueOf(hashCode)));
            }
        }
        return arrayList;
    }

    @Override
    public final void setEnabled(boolean enabled) {
        // Sets the index's public field directly rather than calling a method on it.
        this.searchIndex.enabled = enabled;
    }

    @Override
    public final int getCount() {
        return this.searchIndex.getCount();
    }

    @Override
    public final void reset() {
        this.searchIndex.reset();
    }
}
