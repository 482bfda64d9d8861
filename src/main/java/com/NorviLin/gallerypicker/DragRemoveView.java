/*
 * Base for a drag-to-remove gesture over selected media. The constructor looks up the remove
 * strip, label and drag frame in the activity layout and adds a square, bordered preview view to
 * the drag frame. showRemoveRunnable fades in the remove strip. The removing flag is read both
 * there and by the preview's onDraw, so setting it changes how the label, icon and preview look.
 * Subclasses supply setUri.
 */
package com.NorviLin.gallerypicker;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.NorviLin.R;

abstract class DragRemoveView
{
  Uri uri;
  TextView removeText;
  ImageView previewView;
  Drawable removeIconActive;
  Drawable removeIcon;
  View removePadding;
  ViewGroup removeFrame;
  /**
   * Bound to the main looper so runnables posted here, such as showRemoveRunnable, touch views on
   * the UI thread.
   */
  final Handler handler = new Handler(Looper.getMainLooper());
  final int[] location = new int[2];
  View dragView;
  ViewGroup dragFrame;
  float downY;
  float downX;
  /**
   * When the remove target is not active, the label colour and a partial icon alpha (178 of 255)
   * are set before the strip fades in over 300 ms.
   */
  final Runnable showRemoveRunnable = new Runnable()
  {
    @Override
    public final void run()
    {
      removePadding.setBackgroundColor(1962934272);
      if (!removing)
      {
        removeText.setTextColor(-1291845633);
        removeIcon.setAlpha(178);
      }
      AlphaAnimation fadeIn = new AlphaAnimation(0.0F, 1.0F);
      fadeIn.setDuration(300L);
      removePadding.startAnimation(fadeIn);
    }
  };
  /**
   * When true, the runnable leaves the text and icon as they are and the preview draws an extra
   * tint.
   */
  boolean removing;
  
  DragRemoveView(Activity activity)
  {
    removeIcon = ContextCompat.getDrawable(activity, R.drawable.ic_remove_white);
    removeIconActive = ContextCompat.getDrawable(activity, R.drawable.ic_remove_red);
    removeFrame = ((ViewGroup)activity.findViewById(R.id.remove_frame));
    removeText = ((TextView)activity.findViewById(R.id.drag_remove));
    removePadding = activity.findViewById(R.id.drag_remove_padding);
    dragFrame = ((ViewGroup)activity.findViewById(R.id.drag_frame));
    // The preview is marked selected and center-cropped, so any image fills its square.
    previewView = new SelectionBorderView(activity);
    previewView.setSelected(true);
    previewView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    dragFrame.addView(previewView);
  }
  
  abstract void setUri(Uri uri);
  
  private final class SelectionBorderView
    extends AppCompatImageView
  {
    /**
     * Flag 1 is Paint.ANTI_ALIAS_FLAG; the paint strokes the border whose width comes from a
     * dimension resource.
     */
    private final Paint paint = new Paint(1);
    
    public SelectionBorderView(Context context)
    {
      super(context);
      paint.setColor(-16725026);
      paint.setStrokeWidth(context.getResources().getDimensionPixelSize(R.dimen.gallery_picker_preview_selection_border));
      paint.setStyle(Paint.Style.STROKE);
      paint.setAntiAlias(true);
    }
    
    @Override
    public final void onDraw(Canvas canvas)
    {
      // Layer order: image, full-view tint, border rectangle, then a second tint only while
      // removing.
      super.onDraw(canvas);
      canvas.drawColor(1711315404);
      canvas.drawRect(0.0F, 0.0F, getWidth(), getHeight(), paint);
      if (removing) {
        canvas.drawColor(1727987712);
      }
    }
    
    // Square view sized by the measured width
    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
      widthMeasureSpec = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
      setMeasuredDimension(widthMeasureSpec, widthMeasureSpec);
    }
  }
}
