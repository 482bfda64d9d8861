/*
 * Trims and lower-cases the query, then returns, in catalog order, each ShapeCatalog shape whose
 * lower-cased tag contains it. The query must not be null.
 */
package com.NorviLin.doodle.shapepicker;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Supplies the shapes the picker shows: the whole catalog, or those whose tag holds the query. */
public class ShapeIconSource {

    public List<Shape> getShapes(String query) {
        // A blank query becomes "", which every tag contains, so it returns the whole catalog. "
        // Star " matches tags holding "star".
        String needle = query.trim().toLowerCase(Locale.ROOT);
        List<Shape> shapes = new ArrayList<>();
        for (Shape shape : ShapeCatalog.getShapes()) {
            if (shape.getTag().toLowerCase(Locale.ROOT).contains(needle)) {
                shapes.add(shape);
            }
        }
        return shapes;
    }
}
