/*
 * Callback pair for a theme switch, called when it turns on or off.
 */
package com.lanvedor.plus;

/** Told when a theme's switch (ToggleListener) is turned on or off. */
interface ThemeCallbacks {
    void onEnabled();

    void onDisabled();
}
