/*
 * Drives one android.hardware.Camera at a time. startPreview opens the camera at cameraId and
 * keeps only the supported modes of the off/auto/on flash cycle. It then applies the remembered
 * flash mode, previews into the SurfaceView, and reports ready or error through CameraCallback, so
 * setCameraCallback must come first. takePicture keeps the JPEG in picture until saveImage writes
 * it out, and busy blocks focusing and a second capture while a shot is in flight.
 */
package com.NorviLin.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.SurfaceView;

import com.lanvedor.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** CameraController over android.hardware.Camera, previewing into a SurfaceView. */
public final class Camera1Controller implements CameraController {
    /**
     * The flash button's cycle order; flashModes keeps this order, narrowed to what the device
     * supports.
     */
    private static final List<String> FLASH_CYCLE = Arrays.asList("off", "auto", "on");
    private final SurfaceView preview;
    private final List<String> flashModes = new ArrayList<>();
    private final Camera.CameraInfo info = new Camera.CameraInfo();
    private Camera camera;
    private int cameraId;
    /**
     * Survives release and camera switches, so the user's choice is applied again whenever the
     * next camera supports it.
     */
    private String flashMode = "off";
    private CameraCallback callback;
    private byte[] picture;
    private boolean busy;

    public Camera1Controller(SurfaceView preview) {
        this.preview = preview;
    }

    @Override
    public void setCameraCallback(CameraCallback callback) {
        this.callback = callback;
    }

    @Override
    public void startPreview() {
        try {
            // Camera.open throws a RuntimeException when the camera is unavailable; the catch
            // below turns that into error code 1.
            camera = Camera.open(cameraId);
            Camera.getCameraInfo(cameraId, info);
            camera.setErrorCallback(new Camera.ErrorCallback() {
                @Override
                public void onError(int error, Camera c) {
                    Log.w("camera/error " + error);
                    // Releases before reporting; camera becomes null, so later zoom and focus
                    // calls do nothing.
                    release();
                    callback.onCameraError(error);
                }
            });
            Camera.Parameters params = camera.getParameters();
            flashModes.clear();
            List<String> supported = params.getSupportedFlashModes();
            // Iterates FLASH_CYCLE rather than the device's list, so a device supporting [on, off,
            // torch] ends up with [off, on].
            for (String mode : FLASH_CYCLE) {
                if (supported != null && supported.contains(mode)) {
                    flashModes.add(mode);
                }
            }
            // Falls back to the first supported mode when the remembered one is missing; for
            // example, a remembered "auto" on a device with [off, on] becomes "off". With no modes
            // at all it resets to "off".
            if (!flashModes.contains(flashMode)) {
                flashMode = flashModes.isEmpty() ? "off" : flashModes.get(0);
            }
            if (!flashModes.isEmpty()) {
                params.setFlashMode(flashMode);
            }
            camera.setParameters(params);
            camera.setPreviewDisplay(preview.getHolder());
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            Log.e("camera/start-preview-failed " + cameraId, e);
            release();
            callback.onCameraError(1);
            return;
        }
        Log.i("camera/preview " + cameraId + " flash=" + flashMode);
        callback.onCameraReady();
    }

    @Override
    public void release() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
        busy = false;
    }

    @Override
    public void switchCamera() {
        int count = getNumberOfCameras();
        // With a single camera nothing happens; otherwise the ids cycle, so two cameras go 0, 1,
        // 0.
        if (count > 1) {
            release();
            cameraId = (cameraId + 1) % count;
            startPreview();
        }
    }

    @Override
    public int getNumberOfCameras() {
        return Camera.getNumberOfCameras();
    }

    @Override
    public boolean isFrontCamera() {
        return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    @Override
    public boolean isBusy() {
        return busy;
    }

    @Override
    public boolean hasFlash() {
        // True only when there is more than one mode to cycle through; when the device lists just
        // "off", updateUi keeps the flash button hidden.
        return flashModes.size() > 1;
    }

    @Override
    public List<String> getFlashModes() {
        return Collections.unmodifiableList(flashModes);
    }

    @Override
    public int getStoredFlashModeCount() {
        return flashModes.size();
    }

    @Override
    public String getFlashMode() {
        return flashMode;
    }

    @Override
    public String getNextFlashMode() {
        if (flashModes.isEmpty()) {
            return flashMode;
        }
        // Advances one step and wraps, so [off, auto, on] at "on" gives "off". A flashMode missing
        // from the list has index -1 and yields the first mode.
        return flashModes.get((flashModes.indexOf(flashMode) + 1) % flashModes.size());
    }

    void setFlashMode(String mode) {
        // The mode is stored even with no camera open or when the device lacks it; the next
        // startPreview then applies it or replaces it with the fallback.
        flashMode = mode;
        if (camera != null && flashModes.contains(mode)) {
            Camera.Parameters params = camera.getParameters();
            params.setFlashMode(mode);
            camera.setParameters(params);
        }
    }

    @Override
    public boolean isZoomSupported() {
        return camera != null && camera.getParameters().isZoomSupported();
    }

    @Override
    public int getMaxZoom() {
        return camera == null ? 0 : camera.getParameters().getMaxZoom();
    }

    @Override
    public int clampZoom(int zoom) {
        // Clamps into 0..getMaxZoom(): with a maximum of 30, -5 gives 0 and 45 gives 30; with no
        // camera open every value gives 0.
        return Math.max(0, Math.min(zoom, getMaxZoom()));
    }

    void setZoom(int zoom) {
        if (isZoomSupported()) {
            Camera.Parameters params = camera.getParameters();
            params.setZoom(clampZoom(zoom));
            camera.setParameters(params);
        }
    }

    /** Focuses on a point of the preview, given in its coordinates, through a focus area of -1000..1000. */
    @Override
    public void focus(float x, float y) {
        // Skips focusing when no camera is open, a capture is running, the camera offers no focus
        // areas, or the preview isn't laid out yet; the last check also prevents division by zero
        // below.
        if (camera == null || busy || camera.getParameters().getMaxNumFocusAreas() == 0
                || preview.getWidth() == 0 || preview.getHeight() == 0) {
            return;
        }
        // Maps view coordinates onto the camera's -1000..1000 space: x 270 on a 1080-wide preview
        // gives 270/1080*2000-1000 = -500.
        int cx = Math.round(x / preview.getWidth() * 2000 - 1000);
        int cy = Math.round(y / preview.getHeight() * 2000 - 1000);
        // A 200x200 square around the point, cut off at the edges; cx -950 gives left -1000 and
        // right -850.
        Rect area = new Rect(Math.max(-1000, cx - 100), Math.max(-1000, cy - 100), Math.min(1000, cx + 100), Math.min(1000, cy + 100));
        Camera.Parameters params = camera.getParameters();
        params.setFocusAreas(Collections.singletonList(new Camera.Area(area, 1000)));
        camera.setParameters(params);
        callback.onFocusStart(x, y);
        camera.cancelAutoFocus();
        camera.autoFocus(new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera c) {
                callback.onFocusResult(success);
            }
        });
    }

    @Override
    public void takePicture(final CaptureCallback captureCallback) {
        if (camera == null || busy) {
            captureCallback.onPictureTaken(false);
            return;
        }
        busy = true;
        picture = null;
        camera.takePicture(new Camera.ShutterCallback() {
            @Override
            public void onShutter() {
                captureCallback.onShutter();
            }
        }, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera c) {
                picture = data;
                busy = false;
                // The platform stops the preview after a capture, so it is restarted here to keep
                // the viewfinder live.
                c.startPreview();
                captureCallback.onPictureTaken(data != null);
            }
        });
    }

    /**
     * Writes the last picture's JPEG to file, turned upright for the display rotation (degrees);
     * on failure the file is removed.
     */
    @Override
    public void saveImage(File file, int displayRotation) {
        byte[] jpeg = picture;
        // Sensor orientation and display rotation combine in opposite directions for the front
        // camera. A back camera with orientation 90 on display 90 gives 180; a front camera with
        // orientation 270 on display 90 gives (270-90+360)%360 = 180.
        int rotation = isFrontCamera() ? (info.orientation - displayRotation + 360) % 360 : (info.orientation + displayRotation) % 360;
        File dir = file.getParentFile();
        // A failed mkdirs is only logged; opening the stream below then fails and goes to the
        // catch.
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            Log.w("camera/save/no-dir " + dir);
        }
        try (OutputStream out = new FileOutputStream(file)) {
            if (rotation == 0) {
                out.write(jpeg);
            } else {
                Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
                if (bitmap == null) {
                    throw new IOException("undecodable jpeg");
                }
                Matrix matrix = new Matrix();
                matrix.postRotate(rotation);
                Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true)
                        .compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            Log.i("camera/saved " + file + " rotation=" + rotation);
        } catch (IOException | RuntimeException e) {
            Log.e("camera/save-failed " + file, e);
            // Deletes the partly written file so that no truncated JPEG is left behind.
            if (!file.delete()) {
                Log.w("camera/save/delete-failed " + file);
            }
        }
    }
}
