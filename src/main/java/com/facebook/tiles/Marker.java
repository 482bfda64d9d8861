/*
 * Draws one icon bitmap at a geographic point on the map, optionally rotated, plus an info window
 * pointing at the icon. The info window is either a bubble with a title and snippet or a view from
 * the map's factory. The constructor and setPosition convert the point to map coordinates.
 * computeLayout turns the bitmap size and the anchor and pivot fractions into pixel extents.
 * updateBounds runs at the start of draw and on the icon path of hitTest, rebuilding the map-space
 * box, projecting it and refreshing the screen position. Touches arrive as onPress, onDrag,
 * onRelease, and syncPosition writes a dragged screen position back to map coordinates.
 */
package com.facebook.tiles;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.NorviLin.maps.CameraUpdates;
import com.facebook.maps.tiles.MapView;
import com.facebook.maps.tiles.MarkerListener;
import com.facebook.maps.tiles.Overlay;
import com.facebook.maps.tiles.Projection;
import com.facebook.maps.overlay.Bounds;
import com.facebook.maps.tiles.overlay.stats.Profiler;

public final class Marker extends Overlay {
  
  private View infoView;
  public MarkerListener listener;
  private GeoPoint position;
  private Icon icon;
  private float posX, posY; // in screen pixels
  private boolean clickable;
  private boolean followsRotation;
  private float baseRotation;
  /**
   * Effective angle in degrees: baseRotation plus the map's rotation when followsRotation is set,
   * recomputed by each updateBounds.
   */
  private float rotation;
  /**
   * The point of the icon which is mapped to the geographical coordinates of this marker.
   *  See {@link MarkerOptions#setAnchorY(float)}.
   */
  private final float[] anchorFraction = new float[2];
  /**
   * Pixel offset from the icon's top-left of the point the info window arrow touches;
   * pivotFraction times the bitmap size, so the default (0.5, 0) is the top centre.
   */
  private float pivotX, pivotY;
  private final float[] pivotFraction = new float[2];
  private final float[] tmpPoint = new float[2];
  /**
   * Pixel distances from the anchor to each icon edge, e.g. a 40x60 bitmap with anchor (0.5, 1)
   * gives left 20, right 20, top 60, bottom 0.
   */
  private float extentLeft, extentRight, extentTop, extentBottom;
  /**
   * Extra touch margin per side that widens an icon smaller than minSize up to minSize; zero
   * otherwise.
   */
  private float padX, padY;
  private boolean flipped;
  private String title;
  /**
   * Measured size of infoView; zero until createInfoView first runs.
   */
  private int infoWidth, infoHeight;
  private String snippet;
  private boolean highlighted;
  public float alpha;
  /**
   * Whether the info window is showing: set by createInfoView, cleared by hide; the marker itself
   * is shown or hidden through enabled.
   */
  public boolean visible;
  /**
   * True from an accepted onPress until onRelease; while set, posX and posY follow the finger and
   * updateBounds leaves them alone.
   */
  private boolean dragging;
  /**
   * Set by the last hitTest when the touch fell on the info window; onClick, onHighlight and
   * onRelease read it.
   */
  private boolean inInfoArea;
  private float dragOffsetX, dragOffsetY;
  public Object tag;
  /**
   * Scratch graphics objects shared by every Marker and reused across calls instead of allocated
   * per call.
   */
  private static final Matrix matrix = new Matrix();
  private static final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private static final Path path = new Path();
  private static final Bounds bounds = new Bounds();
  private final float minSize;
  private final int infoOffsetX;
  private final float arrowSize;
  /**
   * Pixel reach of the info window from the anchor, derived in computeLayout and used by
   * updateBounds to widen the map bounds.
   */
  private float infoOffsetBottom;
  private float infoOffsetRight;
  private float infoOffsetLeft;
  /**
   * True when the info window was built here, which makes draw paint the bubble background; a
   * factory view is drawn without it.
   */
  private boolean ownsInfoView;
  /**
   * Looked up once per process on the first press, and kept only when the app holds the VIBRATE
   * permission.
   */
  private static Vibrator vibrator;
  private static boolean vibrationChecked;

  public Marker(MapView mapView, MarkerOptions options) {
    super(mapView);
    position = options.position;
    mapX = Projection.longitudeToX(position.longitude);
    mapY = Projection.latitudeToY(position.latitude);
    icon = options.icon == null ? Icons.defaultIcon() : options.icon;
    clickable = options.clickable;
    followsRotation = options.rotatesWithMap;
    baseRotation = options.rotation;
    title = options.title;
    snippet = options.snippet;
    alpha = options.alpha;
    enabled = options.visible;
    zIndex = options.zIndex;

    anchorFraction[0] = options.anchor[0];
    anchorFraction[1] = options.anchor[1];
    flipped = options.flipped;
    pivotFraction[0] = options.pivot[0];
    pivotFraction[1] = options.pivot[1];

    // Sizes are dp scaled by density, e.g. at density 2 minSize is 96 px, infoOffsetX 16 px and
    // arrowSize 10 px.
    minSize = 48 * density;
    infoOffsetX = (int) (8 * density);
    arrowSize = 5 * density;

    // Must follow the size fields above, since computeLayout reads minSize and arrowSize.
    computeLayout();
  }

  /**
   * Returns 2 for a touch on the info window or the icon, 1 for the padded margin around a small
   * icon, 0 for a miss. The info window test uses the rotation and position left by the previous
   * updateBounds and records inInfoArea.
   */
  @Override
  public final int hitTest(float px, float py) {
    if (visible) {
      // Rotates the pivot's offset from the icon top-left to find the arrow tip on screen, then
      // lifts it by arrowSize to the window edge.
      matrix.setRotate(rotation);
      tmpPoint[0] = pivotX - extentLeft;
      tmpPoint[1] = pivotY - extentTop;
      matrix.mapPoints(tmpPoint);
      tmpPoint[0] += posX;
      tmpPoint[1] += posY - arrowSize;
      int halfWidth = infoWidth / 2;
      float top = flipped ? tmpPoint[1] : tmpPoint[1] - infoHeight;
      float bottom = flipped ? tmpPoint[1] + infoHeight : tmpPoint[1];
      float left = tmpPoint[0] - halfWidth;
      float right = tmpPoint[0] + halfWidth;
      // A window no taller or wider than minSize also gets the icon's padding, so small bubbles
      // stay easy to tap.
      if (infoHeight <= minSize) {
        top -= padY;
        bottom += padY;
      }
      if (infoWidth <= minSize) {
        left -= padX;
        right += padX;
      }
      if (px >= left && px <= right && py >= top && py <= bottom) {
        inInfoArea = true;
        return 2;
      }
    }
    inInfoArea = false;

    if (!updateBounds()) {
      return 0;
    }

    long t = Profiler.now();
    try {
      tmpPoint[0] = px;
      tmpPoint[1] = py;
      // Rotates the touch back by -rotation around the anchor so the icon is tested as an
      // unrotated box; e.g. a 20x20 icon at density 1 has padX 14, so a touch 10 px past its right
      // edge returns 1.
      matrix.setRotate(-rotation, posX, posY);
      matrix.mapPoints(tmpPoint);
      if (tmpPoint[0] >= posX - extentLeft
          && tmpPoint[0] <= posX + extentRight
          && tmpPoint[1] >= posY - extentTop
          && tmpPoint[1] <= posY + extentBottom) {
        return 2;
      }
      if (tmpPoint[0] >= posX - extentLeft - padX
          && tmpPoint[0] <= posX + extentRight + padX
          && tmpPoint[1] >= posY - extentTop - padY
          && tmpPoint[1] <= posY + extentBottom + padY) {
        return 1;
      }
      return 0;
    } finally {
      Profiler.hitTestTime.add(Profiler.now() - t);
    }
  }

  @Override
  public final GeoPoint getPosition() {
    if (dragging) {
      syncPosition();
    }
    return position;
  }

  @Override
  public final void draw(Canvas canvas) {
    long t = Profiler.now();
    try {
      Bitmap bitmap = icon.bitmap;
      // Same condition updateBounds uses to grow the bounds for the window.
      boolean hasInfo = visible && (title != null || snippet != null);
      if (!updateBounds()) {
        return;
      }

      paint.setAlpha((int) (255 * this.alpha));
      // Places the bitmap so its anchor lands on posX/posY, then rotates it about that anchor.
      matrix.setTranslate(posX - extentLeft, posY - extentTop);
      matrix.postRotate(rotation, posX, posY);
      canvas.drawBitmap(bitmap, matrix, paint);
      paint.setAlpha(255);

      if (hasInfo) {
        tmpPoint[0] = pivotX;
        tmpPoint[1] = pivotY;
        // Maps the pivot through the icon's matrix, giving the screen point the arrow tip touches.
        matrix.mapPoints(tmpPoint);
        long t2 = Profiler.now();
        int halfWidth = infoWidth / 2;
        int sign = flipped ? -1 : 1;

        if (ownsInfoView) {
          // Traces an infoWidth by infoHeight rectangle set arrowSize from the tip, with a
          // triangle 2*arrowSize wide whose point is the tip; sign flips it downward when flipped.
          path.reset();
          path.moveTo(
              tmpPoint[0] - halfWidth,
              tmpPoint[1] - sign * infoHeight - sign * arrowSize);
          path.lineTo(
              tmpPoint[0] + halfWidth,
              tmpPoint[1] - sign * infoHeight - sign * arrowSize);
          path.lineTo(
              tmpPoint[0] + halfWidth,
              tmpPoint[1] - sign * arrowSize);
          path.lineTo(
              tmpPoint[0] + arrowSize,
              tmpPoint[1] - sign * arrowSize);
          path.lineTo(tmpPoint[0], tmpPoint[1]);
          path.lineTo(
              tmpPoint[0] - arrowSize,
              tmpPoint[1] - sign * arrowSize);
          path.lineTo(tmpPoint[0] - halfWidth,
              tmpPoint[1] - sign * arrowSize);
          path.close();
          paint.setColor(0xff000000);
          // Drawn once in black with a 12 px shadow, then filled again in white, or light grey
          // while highlighted, so only the shadow shows around it.
          paint.setShadowLayer(12, 0, 0, 0xff000000);
          canvas.drawPath(path, paint);
          paint.setColor(highlighted ? 0xffdddddd : 0xffffffff);
          canvas.drawPath(path, paint);
        }
        // Top-left of the info view: tip (100, 200), width 80, height 40, arrowSize 5 give (60,
        // 155), or (60, 205) when flipped.
        if (!flipped) {
          matrix.setTranslate(tmpPoint[0] - halfWidth, tmpPoint[1]
              - infoHeight - arrowSize);
        } else {
          matrix.setTranslate(tmpPoint[0] - halfWidth, tmpPoint[1] + arrowSize);
        }
        infoView.setDrawingCacheEnabled(true);
        canvas.drawBitmap(infoView.getDrawingCache(), matrix, paint);
        Profiler.infoDrawTime.add(Profiler.now() - t2);
      }
    } finally {
      Profiler.drawTime.add(Profiler.now() - t);
    }
  }

  public final void setIcon(Icon icon) {
    this.icon = icon == null ? Icons.defaultIcon() : icon;
    // Extents depend on the bitmap size, so they are recomputed before the redraw.
    computeLayout();
    invalidate();
  }

  public final void setPosition(GeoPoint position) {
    this.position = position;
    this.mapX = Projection.longitudeToX(position.longitude);
    this.mapY = Projection.latitudeToY(this.position.latitude);
    invalidate();
  }
  
  @Override
  public final boolean onClick(float x, float y) {
    mapView.view.scroller.abort();
    // A tap on the info window goes to onInfoViewClick first; a true result stops the marker click
    // from being reported.
    if (inInfoArea && listener != null) {
      if (listener.onInfoViewClick(this)) {
        return true;
      }
    }
    
    // The window opens and the camera centres over 500 ms only when a listener exists and
    // onMarkerClick returns false; the tap is always consumed.
    if (listener != null && !listener.onMarkerClick(this)) {
      createInfoView();
      mapView.animateCamera(CameraUpdates.newLatLng(getPosition()), 500, null);
    }
    
    return true;
  }

  @Override
  public final boolean onLongPress(float x, float y) {
    if (listener != null) {
      return listener.onLongPress();
    }
    return false;
  }

  @Override
  public final void onViewportChanged() {
    hide();
  }
  
  @Override
  public final boolean onDrag(float x, float y) {
    if (!dragging) {
      return false;
    }
    posX = x - dragOffsetX;
    posY = y - dragOffsetY;
    invalidate();
    return true;
  }

  public final void hide() {
    if (visible) {
      markDirty(1);
    }
    visible = false;
  }
  
  @Override
  public final boolean onPress(float x, float y) {
    if (!clickable) {
      return false;
    }
    dragging = true;
    markDirty(2);
    // Starts the drag from the marker's screen point raised by three fifths of minSize, e.g. 28.8
    // px at density 1.
    projector.toScreen(mapX, mapY, tmpCoords);
    posX = tmpCoords[0];
    posY = tmpCoords[1] - minSize * 3.0f / 5.0f;
    dragOffsetX = x - posX;
    dragOffsetY = y - posY;
    if (!vibrationChecked) {
      vibrationChecked = true;
      if (context.getPackageManager().checkPermission(
          "android.permission.VIBRATE",
          context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
      }
    }

    if (vibrator != null) {
      vibrator.vibrate(10);
    }
    invalidate();
    return true;
  }
  
  @Override
  public final void onHighlight() {
    if (inInfoArea) {
      highlighted = true;
      invalidate();
    }
  }

  @Override
  public final void onRelease() {
    if (inInfoArea && highlighted) {
      highlighted = false;
      invalidate();
    }
    if (dragging) {
      // Commits the dragged screen position before dragging is cleared, since updateBounds
      // rewrites posX/posY from mapX/mapY when not dragging.
      syncPosition();
      dragging = false;
      markDirty(1);
      invalidate();
    }
  }
  
  @Override
  public final void onInfoTap() {
    if (listener != null) {
      listener.onInfoTap(this);
    }
  }

  /**
   * A factory on the map view may supply the view; when it is absent or returns null, a vertical
   * layout is built with a one-line bold title and a snippet of up to five lines, from whichever
   * is non-null.
   */
  public final void createInfoView() {
    // Create the info window view.
    infoView = null;
    MapView.InfoViewFactory infoViewFactory = mapView.infoViewFactory;
    if (infoViewFactory != null) {
      infoView = infoViewFactory.getInfoView(this);
      if (infoView != null) {
        ownsInfoView = false;
      } else {
        infoView = null;
        ownsInfoView = true;
      }
    }
    if (infoView != null) {
      if (infoView.getLayoutParams() == null) {
        infoView.setLayoutParams(new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT));
      }
    } else {
      ownsInfoView = true;
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
          ViewGroup.LayoutParams.WRAP_CONTENT,
          ViewGroup.LayoutParams.WRAP_CONTENT);
      LinearLayout layout = new LinearLayout(context);
      layout.setLayoutParams(params);
      layout.setOrientation(LinearLayout.VERTICAL);
      
      // The gap between title and snippet is a third of the padding, e.g. 16 px becomes 5 px with
      // integer division.
      int bottomPadding = infoOffsetX;
      if (title != null && snippet != null) {
        bottomPadding /= 3;
      }
      
      if (title != null) {
        TextView titleView = new TextView(context);
        titleView.setPadding(
            infoOffsetX, infoOffsetX, infoOffsetX, bottomPadding);
        titleView.setText(title);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setMaxLines(1);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setGravity(Gravity.CENTER_HORIZONTAL
            | Gravity.CENTER_VERTICAL);
        titleView.setTextColor(0xff000000);
        params.width = ViewGroup.LayoutParams.FILL_PARENT;
        layout.addView(titleView, params);
      }

      if (snippet != null) {
        TextView snippetView = new TextView(context);
        snippetView.setPadding(infoOffsetX, bottomPadding, infoOffsetX,
            infoOffsetX);
        snippetView.setText(snippet);
        snippetView.setMaxLines(5);
        snippetView.setEllipsize(TextUtils.TruncateAt.END);
        snippetView.setTextColor(Color.DKGRAY);
        params.gravity = Gravity.LEFT;
        layout.addView(snippetView, params);
      }
      infoView = layout;
    }

    // Measured with AT_MOST against the map view size, then laid out at its own origin so the
    // drawing cache matches the measured size.
    infoView.measure(
        View.MeasureSpec
            .makeMeasureSpec(mapView.view.getWidth(),
                View.MeasureSpec.AT_MOST),
        View.MeasureSpec.makeMeasureSpec(
            mapView.view.getHeight(),
            View.MeasureSpec.AT_MOST));
    infoWidth = infoView.getMeasuredWidth();
    infoHeight = infoView.getMeasuredHeight();
    infoView.layout(
        0, 0, infoWidth, infoHeight);
    // infoView must be layed out before computing the marker layout.
    computeLayout();
    invalidate();
    markDirty(4);
    visible = true;
  }

  /**
   * Reads infoWidth and infoHeight, so it runs again once createInfoView has measured the window.
   */
  private void computeLayout() {
    Bitmap bitmap = icon.bitmap;
    extentRight = bitmap.getWidth();
    extentLeft = anchorFraction[0] * extentRight;
    extentRight -= extentLeft;
    extentBottom = bitmap.getHeight();
    extentTop = anchorFraction[1] * extentBottom;
    extentBottom -= extentTop;
    pivotX = pivotFraction[0] * bitmap.getWidth();
    pivotY = pivotFraction[1] * bitmap.getHeight();
    // The shortfall is split evenly, e.g. a 20 px wide icon with minSize 48 gets 14 px per side.
    if (bitmap.getWidth() < minSize) {
      padX = (minSize - bitmap.getWidth()) / 2;
    } else {
      padX = 0;
    }
    if (bitmap.getHeight() < minSize) {
      padY = (minSize - bitmap.getHeight()) / 2;
    } else {
      padY = 0;
    }
    // Rotates the pivot-to-top-left vector by the base rotation; unrotated, a 40x60 icon with
    // anchor (0.5, 1) and pivot (0.5, 0) gives (0, 60), so infoOffsetBottom is infoHeight +
    // arrowSize + 60.
    matrix.setRotate(baseRotation);
    tmpCoords[0] = extentLeft - pivotX;
    tmpCoords[1] = extentTop - pivotY;
    matrix.mapPoints(tmpCoords);
    infoOffsetBottom = infoHeight + arrowSize + tmpCoords[1];
    infoOffsetRight = infoWidth / 2 + tmpCoords[0];
    infoOffsetLeft = infoWidth / 2 - tmpCoords[0];
  }

  /**
   * Builds the marker's map-space box, including any open info window, and projects it. It returns
   * false when projectBounds rejects the box, and draw and hitTest then stop. Unless a drag is
   * under way, it also sets posX/posY.
   */
  private boolean updateBounds() {
    boolean hasInfo = visible && (title != null || snippet != null);
    rotation = baseRotation + (followsRotation ? projector.getRotation() : 0);
    bounds.minX = mapX - projector.toMapDistance(extentLeft);
    bounds.maxX = mapX + projector.toMapDistance(extentRight);
    bounds.minY = mapY - projector.toMapDistance(extentTop);
    bounds.maxY = mapY + projector.toMapDistance(extentBottom);
    // With a base rotation, the corners are rotated about the anchor and their envelope kept, e.g.
    // at 90 degrees x in [-1, 1], y in [-3, 0] become x in [0, 3], y in [-1, 1].
    if (baseRotation != 0) {
      double angle = Math.toRadians(baseRotation);
      double centerX = mapX;
      double centerY = mapY;
      double cos = Math.cos(angle);
      double sin = Math.sin(angle);
      // Offsets from the anchor in the order minX, minY, maxX, maxY; the loops pair index 0 or 2
      // with 1 or 3 to visit all four corners.
      Bounds.corners[0] = bounds.minX - centerX;
      Bounds.corners[1] = bounds.minY - centerY;
      Bounds.corners[2] = bounds.maxX - centerX;
      Bounds.corners[3] = bounds.maxY - centerY;
      bounds.minX = Double.POSITIVE_INFINITY;
      bounds.maxX = Double.NEGATIVE_INFINITY;
      bounds.minY = Double.POSITIVE_INFINITY;
      bounds.maxY = Double.NEGATIVE_INFINITY;
      // Rotate each corner around the marker position and keep the extremes.
      for (int xIndex = 0; xIndex <= 2; xIndex += 2) {
        for (int yIndex = 1; yIndex <= 3; yIndex += 2) {
          double rx = Bounds.corners[xIndex] * cos - Bounds.corners[yIndex] * sin;
          double ry = Bounds.corners[xIndex] * sin + Bounds.corners[yIndex] * cos;
          if (rx < bounds.minX) {
            bounds.minX = rx;
          }
          if (bounds.maxX < rx) {
            bounds.maxX = rx;
          }
          if (ry < bounds.minY) {
            bounds.minY = ry;
          }
          if (bounds.maxY < ry) {
            bounds.maxY = ry;
          }
        }
      }
      bounds.minX += centerX;
      bounds.maxX += centerX;
      bounds.minY += centerY;
      bounds.maxY += centerY;
    }
    // Only the top, left and right edges grow for the window.
    if (hasInfo) {
      // Adjust bounding box to accommodate the info window.
      double y = mapY - projector.toMapDistance(infoOffsetBottom);
      if (y < bounds.minY) {
        bounds.minY = y;
      }
      double x = mapX - projector.toMapDistance(infoOffsetRight);
      if (x < bounds.minX) {
        bounds.minX = x;
      }
      x = mapX + projector.toMapDistance(infoOffsetLeft);
      if (bounds.maxX < x) {
        bounds.maxX = x;
      }
    }
    // The first value projectBounds leaves in tmpCoords is added to mapX when placing the anchor
    // on screen.
    if (!projectBounds(bounds, tmpCoords)) {
      return false;
    }
    float screenX = tmpCoords[0];
    if (!dragging) {
      projector.toScreen(mapX + screenX, mapY, tmpCoords);
      posX = tmpCoords[0];
      posY = tmpCoords[1];
    }
    return true;
  }

  /**
   * Inverts the projection: the current screen position becomes map coordinates and a new
   * GeoPoint.
   */
  private void syncPosition() {
    projector.toMap(posX, posY, tmpCoords);
    this.mapX = tmpCoords[0];
    this.mapY = tmpCoords[1];
    this.position = new GeoPoint(Projection.yToLatitude(mapY),
        Projection.xToLongitude(mapX));
  }
}
