/*
 * Reports a camera error to the user on the UI thread and then resets the owner's state. The
 * message depends on call state and camera permission, and error code 2 gets no message unless a
 * video call is active.
 */
package com.NorviLin.camera;

import android.support.v4.content.ContextCompat;

import com.NorviLin.R;
import com.lanvedor.util.Log;
import com.lanvedor.voipcalling.CallState;

public final class CameraErrorRunnable
  implements Runnable
{
  private final CameraCallback callback;
  private final int errorCode;
  
  public CameraErrorRunnable(CameraCallback callback, int errorCode)
  {
    this.callback = callback;
    this.errorCode = errorCode;
  }
  
  @Override
  public final void run()
  {
    CameraCallback cameraCallback = this.callback;
    int code = this.errorCode;
    Log.w("cameraui/error " + code);
    // A video call takes precedence over the error code, so its message shows even for code 2.
    if (CallState.isInVideoCall()) {
      cameraCallback.owner.toast.show(R.string.error_camera_disabled_during_video_call, 1);
    }
    else if (code != 2) {
      // checkSelfPermission returns PERMISSION_GRANTED (0) when the permission is held, so any
      // other value means the camera permission is missing.
      if (ContextCompat.checkSelfPermission(cameraCallback.owner.activity, "android.permission.CAMERA") != 0)
      {
        Log.w("cameraui/no-camera-permission");
        cameraCallback.owner.toast.show(R.string.cannot_start_camera_no_permission, 1);
      }
      else if (CallState.isInCall())
      {
        cameraCallback.owner.toast.show(R.string.error_video_messages_disabled_during_call, 1);
      }
      else
      {
        cameraCallback.owner.toast.show(R.string.cannot_start_camera, 1);
      }
    }
    // Runs on every path, including code 2 when no message was shown.
    cameraCallback.owner.resetState();
  }
}
