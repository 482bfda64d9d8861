/*
 * Holds the doodle's shapes and a matrix that fits the doodle's bounds, centred, into the view.
 * Drawing concatenates that matrix and touches are mapped back through its inverse, so shapes stay
 * in doodle units. A gesture either adds a pen stroke or drags the topmost movable shape, and
 * finishing it pushes an undo entry onto history and marks the doodle modified. setStrokeStyle
 * keeps a snapshot in pendingShape and pendingState until the selection changes or an undo runs.
 * The listener hears touch-down, selection, drags, releases and taps.
 */
package com.NorviLin.doodle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.NorviLin.doodle.shape.Doodle;
import com.NorviLin.doodle.shape.DoodleShape;
import com.NorviLin.doodle.shape.StrokeShape;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a doodle over the image rect it is fitted to and edits it by touch: pen strokes in pen
 * mode, otherwise dragging the shape under the finger. Shapes live in doodle (image) coordinates.
 */
public class DoodleView extends View {

    public interface Listener {
        void onTouchDown();

        void onTap();

        void onShapeChanged(DoodleShape shape);

        void onDrag(float x, float y);

        void onShapeReleased(DoodleShape shape, float x, float y);
    }

    /**
     * Draw order with the last shape on top; hit tests search from the end.
     */
    public final List<DoodleShape> shapes = new ArrayList<>();
    public final DoodleHistory history = new DoodleHistory();
    public DoodleShape currentShape;
    public DoodleShape pendingShape;
    public DoodleShape.ShapeState pendingState;
    public RectF bounds;
    public boolean penMode;
    public boolean modified;
    public boolean hasDoodle;
    public int strokeColor = 0xFFFF0000;
    /** View pixels per doodle unit. */
    public float strokeScale = 1.0f;
    public float rotationOffset;
    public Listener listener;
    public Typeface textTypeface = Typeface.DEFAULT_BOLD;
    /** Text size of a new text shape, 0 for the shape's own default. */
    public float textSizeDefault;
    /**
     * Pen width in view pixels; it is divided by strokeScale whenever it is applied to a shape.
     */
    private float strokeSize = 8.0f;
    private RectF cropRect;
    private boolean strictTouch;
    private final Matrix matrix = new Matrix();
    private final Matrix inverse = new Matrix();
    /**
     * The stroke of the current pen gesture; null between gestures.
     */
    private StrokeShape drawing;
    private DoodleShape dragged;
    private DoodleShape.ShapeState dragStart;
    private PointF lastPoint;
    /**
     * Set by any move event, so a gesture with even one move is never a tap.
     */
    private boolean moved;
    private boolean animating;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /** Redraws about 30 times a second while any shape is animated. */
    public final Runnable animationRunnable = new Runnable() {
        @Override
        public void run() {
            // Cleared first; it ends up true only if an animated shape is found and the next frame
            // is posted.
            animating = false;
            for (DoodleShape shape : shapes) {
                if (shape.isAnimated()) {
                    animating = true;
                    invalidate();
                    // Re-posts itself and returns at the first animated shape. When none is found
                    // nothing is posted, and the loop ends.
                    handler.postDelayed(this, 33);
                    return;
                }
            }
        }
    };

    public DoodleView(Context context) {
        super(context);
    }

    public DoodleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setBitmapRect(RectF rect) {
        bounds = new RectF(rect);
        updateMatrix();
    }

    public void setCropRect(RectF rect) {
        cropRect = rect == null ? null : new RectF(rect);
        invalidate();
    }

    /** With strict touch, touches outside pen mode that hit no shape go to the views below. */
    public void setStrictTouch(boolean strictTouch) {
        this.strictTouch = strictTouch;
    }

    public void setPenMode(boolean penMode) {
        this.penMode = penMode;
        if (penMode) {
            setCurrentShape(null);
        }
    }

    public void setStrokeColor(int color) {
        strokeColor = color;
    }

    /**
     * Sets the pen's size (view pixels) and colour, and restyles the current shape, keeping its
     * state from before the first restyle in pendingState for the undo entry.
     */
    public void setStrokeStyle(float size, int color) {
        strokeSize = size;
        strokeColor = color;
        DoodleShape shape = currentShape;
        if (shape == null) {
            return;
        }
        // Only the first restyle of a shape takes a snapshot, and later calls keep the older
        // state, so one undo entry can cover the whole restyle.
        if (pendingShape != shape) {
            pendingShape = shape;
            pendingState = shape.saveState();
        }
        // Only movable shapes with a single handle take the new colour.
        if (shape.isMovable() && shape.getHandleCount() == 1) {
            shape.setColor(color);
        }
        if (shape.isSelectable()) {
            // The width is stored in doodle units: an 8 px pen with strokeScale 0.5 becomes 16.
            shape.setStrokeWidth(size / strokeScale);
        }
        changed();
    }

    public boolean isAnimating() {
        return animating;
    }

    /** Animated stickers move while the video under them plays. */
    public void onVideoStarted() {
        // Skips posting while the loop is already running, so two loops never run at once.
        if (!animating) {
            handler.post(animationRunnable);
        }
    }

    /** Animated stickers stop with the paused frame. */
    public void onVideoPaused() {
        handler.removeCallbacks(animationRunnable);
        animating = false;
    }

    public float getStrokeScale() {
        return strokeScale;
    }

    public boolean canEdit() {
        return bounds != null && isEnabled();
    }

    public boolean canUndo() {
        return !history.commands.isEmpty();
    }

    public void undo() {
        if (history.undo(this)) {
            // The undone command may have removed the selected shape, so the selection is dropped.
            if (!shapes.contains(currentShape)) {
                currentShape = null;
            }
            // A restyle snapshot taken before the undo may no longer match the shape.
            pendingShape = null;
            pendingState = null;
            changed();
        }
    }

    public DoodleShape getCurrentShape() {
        return currentShape;
    }

    public boolean hasCurrentShape() {
        return currentShape != null;
    }

    public void setCurrentShape(DoodleShape shape) {
        currentShape = shape;
        // A new selection starts without a restyle snapshot.
        pendingShape = null;
        pendingState = null;
        invalidate();
    }

    public void removeShape(DoodleShape shape) {
        int index = shapes.indexOf(shape);
        if (index < 0) {
            return;
        }
        shapes.remove(index);
        // Saves the position so that undo puts the shape back at its old depth.
        history.push(new DoodleHistory.RemoveCommand(shape, index));
        if (currentShape == shape) {
            setCurrentShape(null);
        }
        changed();
    }

    public boolean isModified() {
        return modified;
    }

    public Doodle getDoodle() {
        return new Doodle(bounds, shapes);
    }

    public void setDoodle(Doodle doodle) {
        bounds = new RectF(doodle.bounds);
        shapes.clear();
        shapes.addAll(doodle.shapes);
        // A loaded doodle starts with no undo history and counts as unmodified.
        history.commands.clear();
        currentShape = null;
        hasDoodle = !shapes.isEmpty();
        modified = false;
        updateMatrix();
    }

    /** Maps a point in view coordinates into the doodle's. */
    public PointF mapToDoodle(float x, float y) {
        float[] point = {x, y};
        // Uses the inverse of the fit matrix. Until the view has bounds and a size, both matrices
        // are identity and points pass through unchanged.
        inverse.mapPoints(point);
        return new PointF(point[0], point[1]);
    }

    private void changed() {
        modified = true;
        hasDoodle = !shapes.isEmpty();
        invalidate();
    }

    /** Fits the doodle's bounds centred inside the view. */
    private void updateMatrix() {
        // Skipped until there are bounds and a laid-out size; onSizeChanged calls this again after
        // layout.
        if (bounds != null && getWidth() > 0 && getHeight() > 0) {
            // CENTER keeps the aspect ratio: bounds of 1000×500 in a 500×500 view scale by 0.5,
            // leaving 125 px above and below.
            matrix.setRectToRect(bounds, new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
            matrix.invert(inverse);
            // mapRadius(1) gives view pixels per doodle unit, 0.5 in that example.
            strokeScale = matrix.mapRadius(1.0f);
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bounds == null) {
            return;
        }
        // save and restore undo the matrix and clip for anything drawn afterwards.
        canvas.save();
        canvas.concat(matrix);
        // Shapes are clipped to the crop rect when one is set, otherwise to the doodle bounds;
        // both are in doodle units.
        canvas.clipRect(cropRect != null ? cropRect : bounds);
        for (DoodleShape shape : shapes) {
            shape.draw(canvas);
        }
        canvas.restore();
    }

    private DoodleShape shapeAt(PointF point) {
        for (int i = shapes.size() - 1; i >= 0; i--) {
            DoodleShape shape = shapes.get(i);
            // Only movable shapes can be picked.
            if (shape.isMovable() && shape.contains(point.x, point.y)) {
                return shape;
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canEdit()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        // Every action maps its point into doodle units once; listener calls still get raw view
        // coordinates.
        PointF point = mapToDoodle(x, y);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                moved = false;
                lastPoint = point;
                if (penMode) {
                    drawing = new StrokeShape();
                    drawing.setColor(strokeColor);
                    drawing.setStrokeWidth(strokeSize / strokeScale);
                    drawing.addPoint(point.x, point.y);
                    // Added at touch-down so the stroke shows while it is drawn; its undo entry
                    // comes only at release.
                    shapes.add(drawing);
                } else {
                    dragged = shapeAt(point);
                    if (dragged == null && strictTouch) {
                        // Returning false on down lets the touch fall through to the views below,
                        // and this view gets no further events of that gesture.
                        return false;
                    }
                    if (dragged != null) {
                        // Snapshot taken before any move; the undo entry on release uses it.
                        dragStart = dragged.saveState();
                        setCurrentShape(dragged);
                        if (listener != null) {
                            listener.onShapeChanged(dragged);
                        }
                    }
                }
                if (listener != null) {
                    listener.onTouchDown();
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                moved = true;
                if (drawing != null) {
                    drawing.addPoint(point.x, point.y);
                } else if (dragged != null) {
                    // Moves the shape by the change in doodle units since the last event.
                    dragged.bounds.offset(point.x - lastPoint.x, point.y - lastPoint.y);
                    if (listener != null) {
                        listener.onDrag(x, y);
                    }
                }
                lastPoint = point;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (drawing != null) {
                    // The stroke becomes undoable, and the doodle modified, only when the finger
                    // lifts.
                    history.push(new DoodleHistory.AddCommand(drawing));
                    drawing = null;
                    changed();
                } else if (dragged != null) {
                    // A shape touched without moving gets no undo entry but is still reported as
                    // released.
                    if (moved) {
                        history.push(new DoodleHistory.ChangeCommand(dragged, dragStart));
                        changed();
                    }
                    if (listener != null) {
                        listener.onShapeReleased(dragged, x, y);
                    }
                    dragged = null;
                } else if (!moved && listener != null) {
                    listener.onTap();
                }
                return true;
            default:
                // Other actions, such as extra pointers going down, are not handled.
                return false;
        }
    }
}
