/*
 * Describes one pickable doodle shape: a tag that serves as its key in the saved recents, a
 * localized title, min and max sizes, and a factory for the drawable DoodleShape.
 */
package com.NorviLin.doodle.shapepicker;

import android.content.Context;

import com.NorviLin.core.locale.StringResources;
import com.NorviLin.doodle.shape.DoodleShape;

public interface Shape {
    DoodleShape createShape(Context context, StringResources resources, boolean flag);

    int getMaxSize();

    int getMinSize();

    int getPixelSize(Context context, int value);

    String getTag();

    String getTitle(StringResources stringResources);

    boolean isDefault();
}
