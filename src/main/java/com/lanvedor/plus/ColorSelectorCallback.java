/*
 * Single-method callback that is handed a selected color as an int.
 */
package com.lanvedor.plus;

public interface ColorSelectorCallback {
    void onColorSelected(int color);
}
