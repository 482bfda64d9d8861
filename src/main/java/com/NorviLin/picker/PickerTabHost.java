/*
 * Tab bar linked to a PickerController and selected by page index.
 */
package com.NorviLin.picker;

import android.view.View;

public interface PickerTabHost {
    View getView();
    void setController(PickerController pickerController);

    void selectTab(int tabIndex);
}
