/*
 * Hosts the camera screen. onCreate builds a CameraUi with a timestamped output file under
 * cache/camera, and adds the media picker fragment only on first creation, because the fragment
 * manager restores it after the activity is recreated. onResume and onPause start and stop the
 * camera, so it is held only while the screen is visible. A gallery pick started with
 * REQUEST_GALLERY becomes this activity's result unchanged.
 */
package com.NorviLin.camera;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewCompat;
import android.view.ViewGroup;

import com.NorviLin.R;

import java.io.File;

/** Full-screen camera; returns the saved picture's file uri, or the gallery's picked "uris", as its result. */
public class CameraActivity extends FragmentActivity {
    static final int REQUEST_GALLERY = 1;
    final Rect contentInsets = new Rect();
    CameraUi cameraUi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_activity);
        ViewGroup root = (ViewGroup) findViewById(R.id.camera_root);
        ViewCompat.setOnApplyWindowInsetsListener(root, new WindowInsetsListener(this));
        // The current time names the file, so each activity instance writes a new file.
        cameraUi = new CameraUi(this, root, new File(new File(getCacheDir(), "camera"), System.currentTimeMillis() + ".jpg"));
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.bottom_sheet, new CameraMediaPickerFragment()).commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_GALLERY && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        cameraUi.start();
    }

    @Override
    protected void onPause() {
        cameraUi.stop();
        super.onPause();
    }
}
