/*
 * Opens CameraActivity on one shadow back camera, cycles the flash button through its modes, and
 * checks that a shutter press saves a picture and finishes the activity with its file. The
 * activity runs under a plain Application, so only the camera's own code takes part. Capture
 * completes through posted work, so the test sleeps and idles the main looper until the activity
 * finishes, then reads the file and result from its CameraUi.
 */
package com.NorviLin.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.NorviLin.R;
import com.NorviLin.SingletonReset;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CameraUiTest {

    @Test
    public void flashCyclesAndShutterSavesPictureToFile() throws Exception {
        // No class named: every singleton the reset covers is dropped.
        SingletonReset.reset();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Camera id 0 is a back-facing camera; without an entry the shadow has no camera to open.
        ShadowCamera.addCameraInfo(0, back);
        // Granted up front so the activity opens the camera without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA");
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        // The preview is set up by posted work; idling runs it before previewReady is read.
        shadowOf(Looper.getMainLooper()).idle();
        CameraUi ui = activity.cameraUi;
        assertTrue(ui.previewReady);

        assertEquals("off", ui.cameraController.getFlashMode());
        // One click moves the flash from "off" to "auto".
        ui.flashButton.performClick();
        assertEquals("auto", ui.cameraController.getFlashMode());
        ui.flashButton.performClick();
        // Two more clicks complete the cycle back to "off", so the flash has three modes.
        ui.flashButton.performClick();
        assertEquals("off", ui.cameraController.getFlashMode());
        // The content description follows the mode, here the "flash off" string.
        assertEquals(activity.getString(R.string.flash_off), ui.flashButton.getContentDescription());

        long now = SystemClock.uptimeMillis();
        // A down event alone starts the capture; no up event is sent.
        ui.shutterButton.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // Up to 100 waits of 20 ms (about 2 s) for the capture to save and finish the activity.
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        File file = ui.outputFile;
        assertTrue(file.exists());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result intent's data is the file's URI.
        assertEquals(Uri.fromFile(file), shadowOf(activity).getResultIntent().getData());
        // The UI state returns to 0 once the picture is taken.
        assertEquals(0, ui.state.value);
    }
}
