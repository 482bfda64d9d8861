/*
 * Marker interface with no members, used as the argument type of ScrollListener.
 */
package com.NorviLin.observablelistview;

public interface Observable {
}
