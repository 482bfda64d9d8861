/*
 * Draws a white stroked frame around the whole view while flashOn is set, as a shutter flash.
 * ShutterFlashRunnable sets the flag and ClearFlashRunnable clears it.
 */
package com.NorviLin.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.NorviLin.R;

public final class FlashView extends View {
  private final Paint paint;
  boolean flashOn;
  
  public FlashView(Context context) {
    super(context);
    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setStrokeWidth(context.getResources().getDimension(R.dimen.shutter_stroke_size));
    paint.setStyle(Paint.Style.STROKE);
    // -1 is 0xFFFFFFFF, opaque white.
    paint.setColor(-1);
  }
  
  @Override
  public final void onDraw(Canvas canvas) {
    if (flashOn) {
      canvas.drawRect(0.0F, 0.0F, getWidth(), getHeight(), paint);
    }
  }
}
