/*
 * Declares the camera operations the UI calls: zoom, tap-to-focus, flash mode cycling, switching
 * between cameras, preview start, capture and saving, and release. Capture results go to the
 * CaptureCallback given to takePicture, while other camera events go to the callback set through
 * setCameraCallback.
 */
package com.NorviLin.camera;

import java.io.File;
import java.util.List;

public abstract interface CameraController
{
  public abstract int clampZoom(int zoom);
  
  public abstract void focus(float x, float y);
  
  public abstract String getFlashMode();
  
  public abstract List<String> getFlashModes();
  
  public abstract int getMaxZoom();
  
  /**
   * FlashClickListener passes this result straight into CameraUi.setFlashMode, so each click moves
   * to the following mode.
   */
  public abstract String getNextFlashMode();
  
  public abstract int getNumberOfCameras();
  
  public abstract int getStoredFlashModeCount();
  
  public abstract boolean hasFlash();
  
  /**
   * The click handlers and ControlsLayoutListener check this to ignore input, or to hide the
   * bottom bar, while it is true.
   */
  public abstract boolean isBusy();
  
  public abstract boolean isFrontCamera();
  
  public abstract boolean isZoomSupported();
  
  public abstract void release();
  
  public abstract void saveImage(File file, int displayRotation);
  
  public abstract void setCameraCallback(CameraCallback callback);
  
  public abstract void startPreview();
  
  public abstract void switchCamera();
  
  public abstract void takePicture(CaptureCallback callback);
}
