/*
 * Orders projected (message, screen point) pairs by ascending screen y; the result is negative
 * when the left point lies higher on screen.
 */
package com.NorviLin.location.a;

import android.graphics.Point;
import android.support.v4.util.Pair;

import java.util.Comparator;

final class YComparator implements Comparator {
    static final Comparator byY = new YComparator();

    private YComparator() {
    }

    @Override
    public final int compare(Object lhs, Object rhs) {
        Pair pair1 = (Pair)lhs;
        Pair pair2 = (Pair)rhs;
        return ((Point)pair1.second).y - ((Point)pair2.second).y;
    }
}
