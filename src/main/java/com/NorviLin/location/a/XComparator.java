/*
 * Orders projected (message, screen point) pairs by ascending screen x; the result is negative
 * when the left point lies further left.
 */
package com.NorviLin.location.a;

import android.graphics.Point;
import android.support.v4.util.Pair;

import java.util.Comparator;

final class XComparator implements Comparator {
    static final Comparator byX = new XComparator();

    private XComparator() {
    }

    @Override
    public final int compare(Object lhs, Object rhs) {
        Pair pair1 = (Pair)lhs;
        Pair pair2 = (Pair)rhs;
        return ((Point)pair1.second).x - ((Point)pair2.second).x;
    }
}
