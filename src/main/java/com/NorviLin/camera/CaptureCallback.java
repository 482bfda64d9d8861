/*
 * Reacts to one camera capture: the shutter posts a flash runnable to the owner's handler, and a
 * taken picture is saved on owner.saveExecutor, which then posts progress, failure or success back
 * to that handler. The owner supplies the handler, executor, output file, controller and display
 * rotation, and this class only sequences them. A failed capture skips saving and reports failure
 * at once.
 */
package com.NorviLin.camera;

import com.lanvedor.util.Log;

import java.io.File;

/** Events of one capture: the shutter, then the picture, which is saved off the UI thread. */
public final class CaptureCallback {
    final CameraUi owner;

    CaptureCallback(CameraUi owner) {
        this.owner = owner;
    }

    public void onShutter() {
        owner.handler.post(new ShutterFlashRunnable(this));
    }

    public void onPictureTaken(final boolean success) {
        if (!success) {
            Log.w("cameraui/capture-failed");
            owner.handler.post(new CameraFailedRunnable(this));
            return;
        }
        // Saving blocks, so it runs on the executor, and every UI change from here on is posted
        // back through owner.handler.
        owner.saveExecutor.execute(new Runnable() {
            @Override
            public void run() {
                owner.handler.post(new ShowSaveProgressRunnable(CaptureCallback.this));
                final File file = owner.outputFile;
                owner.cameraController.saveImage(file, owner.getDisplayRotation());
                // Success is judged only by the output file existing after saveImage returns.
                if (!file.exists()) {
                    owner.handler.post(new CameraFailedRunnable(CaptureCallback.this));
                    return;
                }
                owner.handler.post(new RestoreStateRunnable(CaptureCallback.this));
                // Posted after RestoreStateRunnable, so the owner is told of the file after its
                // state restore has been queued.
                owner.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        owner.onPictureSaved(file);
                    }
                });
            }
        });
    }
}
