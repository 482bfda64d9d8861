/*
 * Extends the tag search with ShapeSearcher results. For a non-blank query it appends, after the
 * tag matches, up to 100 searcher matches that the tag search did not already return.
 */
package com.NorviLin.doodle.shapepicker;

import java.util.List;

/** The app's shape source: a search also takes the emoji whose keywords match the query. */
public final class ShapeProvider extends ShapeIconSource {
    public static ShapeProvider instance;

    /** The repository builds ShapeSearcher.instance, which the searches here use. */
    public ShapeProvider(ShapeRepository repository) {
    }

    @Override
    public List<Shape> getShapes(String query) {
        List<Shape> shapes = super.getShapes(query);
        // A blank query, or an unset ShapeSearcher.instance, gives tag matches only; for a blank
        // query that is the whole catalog.
        if (query.trim().length() > 0 && ShapeSearcher.instance != null) {
            for (Shape shape : ShapeSearcher.instance.search(query.trim(), 100)) {
                if (!shapes.contains(shape)) {
                    shapes.add(shape);
                }
            }
        }
        return shapes;
    }
}
