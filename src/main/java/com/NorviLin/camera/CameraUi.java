/*
 * Ties the camera screen together. The constructor finds the layout views, stacks the focus, flash
 * and zoom overlays on the root and creates the controller with a CameraCallback back to this
 * object. It wires every listener and leaves the buttons disabled. The activity calls start on
 * resume and stop on pause. A capture moves state from 0 to 1 and posts the work to the handler;
 * resetState returns it to 0, and updateUi redraws the flash and shutter after each change.
 */
package com.NorviLin.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PointF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.NorviLin.MessageWorker;
import com.NorviLin.R;
import com.NorviLin.core.AppConfig;
import com.NorviLin.core.locale.StringResources;
import com.NorviLin.gallerypicker.GalleryPicker;
import com.lanvedor.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * The camera screen's controller: preview, flash/flip/shutter controls, focus and zoom
 * indicators. States: 0 idle, 1 capturing.
 */
public final class CameraUi {
    static final class State {
        int value;
    }

    final Activity activity;
    final View root;
    final Camera1Controller cameraController;
    final CameraCallback cameraCallback;
    final CameraGestureListener gestureListener;
    /**
     * Main-looper handler for all posted UI work; stop clears every pending message on it.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    final MessageWorker toast = MessageWorker.getInstance();
    final StringResources stringResources = StringResources.getInstance();
    /** The accessibility source for the flip announcement. */
    final AppConfig switchCameraButton = AppConfig.getInstance();
    final State state = new State();
    /**
     * Focus runs in flight: CameraCallback.onFocusStart appends to this list and each focus result
     * removes the oldest entry.
     */
    final List<PointF> focusPoints = new ArrayList<>();
    /**
     * A serial executor, so saves run one at a time in submission order.
     */
    final Executor saveExecutor = AsyncTask.SERIAL_EXECUTOR;
    final File outputFile;
    final ViewGroup previewContainer;
    final View controlsView;
    final View bottomBar;
    final View hintView;
    final ImageView flashButton;
    final View switchCameraView;
    final View shutterButton;
    final FocusView focusView;
    final FlashView flashView;
    final ZoomView zoomView;
    boolean previewReady;
    boolean allowPortraitControls = true;
    boolean longPressActive;
    long lastTouchTime;

    public CameraUi(Activity activity, ViewGroup root, File outputFile) {
        this.activity = activity;
        this.root = root;
        this.outputFile = outputFile;
        previewContainer = (ViewGroup) root.findViewById(R.id.preview_container);
        controlsView = root.findViewById(R.id.camera_controls);
        bottomBar = root.findViewById(R.id.bottom_bar);
        hintView = root.findViewById(R.id.camera_hint);
        flashButton = (ImageView) root.findViewById(R.id.flash_btn);
        switchCameraView = root.findViewById(R.id.switch_camera_btn);
        shutterButton = root.findViewById(R.id.shutter);
        focusView = new FocusView(activity);
        flashView = new FlashView(activity);
        zoomView = new ZoomView(activity);
        // Hidden until zooming; the overlays are added after the inflated layout, so they draw
        // above it.
        zoomView.setVisibility(View.GONE);
        root.addView(focusView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        root.addView(flashView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        root.addView(zoomView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        cameraController = new Camera1Controller((SurfaceView) root.findViewById(R.id.camera_preview));
        cameraCallback = new CameraCallback(this);
        cameraController.setCameraCallback(cameraCallback);
        gestureListener = new CameraGestureListener(activity, new ZoomListener(this));
        previewContainer.setOnTouchListener(new GestureTouchListener(gestureListener));
        flashButton.setOnClickListener(new FlashClickListener(this));
        switchCameraView.setOnClickListener(new FlipClickListener(this));
        shutterButton.setOnTouchListener(new CameraTouchListener(this));
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ControlsLayoutListener(this));
        // Everything starts disabled; updateUi later enables the shutter only when previewReady is
        // set and state is 0.
        flashButton.setEnabled(false);
        switchCameraView.setEnabled(false);
        shutterButton.setEnabled(false);
    }

    /** Opens the camera, or reports a permission error when the camera may not be used. */
    public void start() {
        // Cleared first; the permission error path returns without opening the camera, so
        // previewReady stays false and takePicture refuses.
        previewReady = false;
        // 0 is PERMISSION_GRANTED; code 1 matches the error the controller reports when opening
        // fails.
        if (ContextCompat.checkSelfPermission(activity, "android.permission.CAMERA") != 0) {
            cameraCallback.onCameraError(1);
            return;
        }
        cameraController.startPreview();
    }

    public void stop() {
        // Drops queued runnables before releasing, so pending ready, error, focus or capture work
        // cannot act on the closed camera.
        handler.removeCallbacksAndMessages(null);
        cameraController.release();
        previewReady = false;
    }

    void takePicture() {
        // Ignores the press unless the screen is idle, the preview is ready and the controller
        // isn't capturing; a second tap during a capture sees state 1 and returns.
        if (state.value != 0 || !previewReady || cameraController.isBusy()) {
            return;
        }
        Log.i("cameraui/take-picture");
        // State changes before the capture is posted, so updateUi disables the shutter at once.
        setState(1);
        handler.post(new TakePictureRunnable(this));
    }

    void setFlashMode(String mode) {
        Log.i("cameraui/flash " + mode);
        cameraController.setFlashMode(mode);
        updateUi();
    }

    void setZoom(int zoom) {
        cameraController.setZoom(zoom);
    }

    void setState(int value) {
        state.value = value;
        updateUi();
    }

    void resetState() {
        findView(R.id.save_progress).setVisibility(View.GONE);
        setControlsVisible(true);
        setState(0);
    }

    void updateUi() {
        String mode = cameraController.getFlashMode();
        // 0 and 4 are View.VISIBLE and View.INVISIBLE; INVISIBLE keeps the button's space during a
        // capture.
        flashButton.setVisibility(cameraController.hasFlash() && state.value == 0 ? 0 : 4);
        // The image level follows the mode's position in the supported list: [off, on] at "on"
        // gives level 1. max turns the -1 of a missing mode into 0.
        flashButton.setImageLevel(Math.max(0, cameraController.getFlashModes().indexOf(mode)));
        // Any mode other than on or auto is announced as off.
        flashButton.setContentDescription(stringResources.getString("on".equals(mode) ? R.string.flash_on : "auto".equals(mode) ? R.string.flash_auto : R.string.flash_off));
        shutterButton.setEnabled(previewReady && state.value == 0);
    }

    void setControlsVisible(boolean visible) {
        // 0 and 8 are View.VISIBLE and View.GONE.
        controlsView.setVisibility(visible ? 0 : 8);
    }

    void setLongPressActive(boolean active) {
        longPressActive = active;
        shutterButton.setActivated(active);
    }

    int getDisplayRotation() {
        // getRotation returns a Surface constant from 0 to 3, so multiplying by 90 gives the 0,
        // 90, 180 or 270 degrees that saveImage expects.
        return activity.getWindowManager().getDefaultDisplay().getRotation() * 90;
    }

    void onPictureSaved(File file) {
        Log.i("cameraui/picture-saved " + file);
        // The file uri becomes the activity's result, and the camera screen closes right after.
        activity.setResult(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        activity.finish();
    }

    /** A tap on the gallery strip opens the gallery picker; what is picked there is the camera's result. */
    void onPickerClick() {
        activity.startActivityForResult(new Intent(activity, GalleryPicker.class), CameraActivity.REQUEST_GALLERY);
    }

    View findView(int id) {
        return root.findViewById(id);
    }
}
