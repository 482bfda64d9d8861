/*
 * Hides the editing chrome after a pause in touching. It fades out the color picker container, the
 * title bar and its protection view over 300 ms, tells the listener edit mode was entered, and
 * switches the doodle to immersive fullscreen flags. It runs only while the container is visible,
 * so a repeat run does nothing. onTap in DoodleController undoes all of this. The fullscreen flag
 * is added only on API 16 and later.
 */
package com.NorviLin.doodle;

import android.os.Build;
import android.view.View;
import android.view.animation.AlphaAnimation;

final class HideChromeRunnable implements Runnable {
    private final DoodleController controller;

    private final View titleBar;

    private final View titleProtection;

    HideChromeRunnable(final DoodleController controller, final View titleBar,
            final View titleProtection) {
        this.controller = controller;
        this.titleBar = titleBar;
        this.titleProtection = titleProtection;
    }

    @Override
    public final void run() {
        final DoodleController controller = this.controller;
        final View titleBar = this.titleBar;
        final View titleProtection = this.titleProtection;
        if (controller.colorPickerContainer.getVisibility() == View.VISIBLE) {
            controller.colorPickerContainer.setVisibility(View.INVISIBLE);

            titleBar.setVisibility(View.INVISIBLE);
            titleProtection.setVisibility(View.INVISIBLE);

            final AlphaAnimation fade = new AlphaAnimation(1, 0);
            fade.setDuration(300);
            controller.colorPickerContainer.startAnimation(fade);
            titleBar.startAnimation(fade);
            titleProtection.startAnimation(fade);

            controller.listener.onEnterEdit();

            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                uiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
            }

            controller.doodleView.setSystemUiVisibility(uiOptions);
        }
    }
}
