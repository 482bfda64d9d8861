/*
 * Hit-tests a touch against the tappable areas stored with a status image: findAnnotation converts
 * the view point to media pixels, and contains runs an even-odd test on each outline.
 */
package com.NorviLin;

import com.NorviLin.protocol.media.MediaMessage;
import com.lanvedor.MediaData;

/** Finds the tappable place of a status image under a touch. */
public final class InteractiveAnnotationHelper {

    /** The annotation whose outline holds the view point (x, y), or null; outlines are in the media's pixels. */
    public static InteractiveAnnotation findAnnotation(PhotoView photoView, MediaMessage message, float x, float y) {
        MediaData data = message.mediaData;
        float[] point = {x, y};
        if (data == null || data.interactiveAnnotations == null || !photoView.mapToPhoto(point)) {
            return null;
        }
        // After mapToPhoto the point is a fraction of the photo, scaled here by the media size:
        // 0.5, 0.25 on an 800 by 600 image becomes 400, 150.
        float px = point[0] * data.width;
        float py = point[1] * data.height;
        // When outlines overlap, the first one in the list that contains the point wins.
        for (Object item : data.interactiveAnnotations) {
            InteractiveAnnotation annotation = (InteractiveAnnotation) item;
            if (contains(annotation.polygon, px, py)) {
                return annotation;
            }
        }
        return null;
    }

    /** Even-odd ray test over the (x, y) pairs. */
    private static boolean contains(float[] polygon, float x, float y) {
        boolean inside = false;
        int n = polygon.length / 2;
        // j trails i, so each pass tests the edge (j, i), the first being the closing edge from
        // the last vertex back to the first.
        for (int i = 0, j = n - 1; i < n; j = i++) {
            float xi = polygon[2 * i], yi = polygon[2 * i + 1];
            float xj = polygon[2 * j], yj = polygon[2 * j + 1];
            // Only edges that straddle y pass the first test, so an edge with yj equal to yi never
            // reaches the division.
            if ((yi > y) != (yj > y) && x < (xj - xi) * (y - yi) / (yj - yi) + xi) {
                inside = !inside;
            }
        }
        return inside;
    }
}
