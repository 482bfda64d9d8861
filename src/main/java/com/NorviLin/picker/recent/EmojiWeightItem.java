/*
 * ItemCache rewrites weights on each use and finds entries with matchesShape.
 */
package com.NorviLin.picker.recent;

/** One recent item with its use weight. */
public interface EmojiWeightItem {
    float getWeight();

    void setWeight(float weight);

    boolean matchesShape(Object item);

    Object getShape();
}
