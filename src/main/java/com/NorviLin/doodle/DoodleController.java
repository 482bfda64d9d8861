/*
 * Runs the doodle editing screen by wiring together the DoodleView, the color picker, the shape
 * picker, a trash target and the title-bar tool buttons. Each tool action updates view visibility,
 * icon styles and the host screen through the PreviewActions listener. The constructor sets the
 * shared DoodleShape sizes from resources and builds the pickers, but it calls bindViews only when
 * the root layout contains the title bar. Otherwise bindViews must run before anything reaches
 * updateButtons, which uses the button fields. Most actions end in updateButtons. It recomputes
 * icons, color picker visibility and dimming from pen mode, the current shape and the shape
 * picker, then shows or hides the doodle layer.
 */
package com.NorviLin.doodle;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.NorviLin.R;
import com.NorviLin.core.locale.StringResources;
import com.NorviLin.doodle.shape.DoodleShape;
import com.NorviLin.doodle.shape.EllipseShape;
import com.NorviLin.doodle.shape.StrokeShape;
import com.NorviLin.doodle.shape.TextShape;
import com.NorviLin.doodle.shapepicker.ShapeCache;
import com.NorviLin.doodle.shapepicker.ShapeIconSource;
import com.NorviLin.doodle.shapepicker.ShapePicker;
import com.NorviLin.emoji.EmojiDrawableCache;
import com.NorviLin.gallerypicker.MediaPreviewFragment;
import com.lanvedor.util.KeyboardHelper;

/**
 * Controler for the doodle UI -- glues together the DoodleView and the ShapePicker.
 */
public final class DoodleController {

    public ToolIcon textIcon;

    private Activity activity;

    private final KeyboardHelper windowHelper;

    private final StringResources rtlHelper;

    private View rootView;

    public MediaPreviewFragment.PreviewActions listener;

    public DoodleView doodleView;

    View trashView;

    CircleDrawable trashDrawable;

    View colorPickerContainer;

    ColorPickerView colorPicker;

    private ShapePicker shapePicker;

    View undoButton;

    private View profilePictureView;

    View backButton;

    ImageView penButton, shapeButton, textButton, cropButton;

    /**
     * Icons drawn in the pen and shape buttons. updateButtons gives the selected tool the picker's
     * size and color and gives the others color 0, and it sets active only when the picker's
     * alphaEnabled flag is on.
     */
    ToolIcon penIcon, shapeIcon;

    /**
     * Bound to the main looper, so the delayed chrome, trash and color-picker runnables all run on
     * the UI thread.
     */
    final Handler mainHandler = new Handler(Looper.getMainLooper());

    public FrameLayout shapePickerContainer;

    /**
     * Despite its name, this makes the trash target visible and hides the back button while a
     * shape is dragged. It is posted from onDrag and removed in onShapeReleased. The null checks
     * cover a controller whose bindViews has not run, where backButton is still null.
     */
    final Runnable hideTrashRunnable = new Runnable() {
        @Override
        public final void run() {
            if (DoodleController.this.trashView != null) {
                DoodleController.this.trashView.setVisibility(View.VISIBLE);
            }
            if (DoodleController.this.backButton != null) {
                DoodleController.this.backButton.setVisibility(View.INVISIBLE);
            }
        }
    };

    public DoodleController(final Activity activity,
            final KeyboardHelper windowHelper,
            final EmojiDrawableCache emojiCache,
            final StringResources rtlHelper,
            final ShapeIconSource shapeIconSource,
            final ShapeCache shapeCache,
            final View rootView,
            final MediaPreviewFragment.PreviewActions listener,
            final ShapePicker.Listener shapeSelectedListener) {
        this.activity = activity;
        this.windowHelper = windowHelper;
        this.rtlHelper = rtlHelper;
        this.rootView = rootView;
        this.listener = listener;

        findView(R.id.doodle_decoration).setVisibility(View.VISIBLE);
        
        final Resources resources = activity.getResources();
        // These are static fields, so the values apply to every DoodleShape in the process, and
        // each new controller overwrites them.
        DoodleShape.minSize = resources.getDimension(R.dimen.doodle_min_shape_size);
        DoodleShape.defaultHandle = resources.getDimension(R.dimen.doodle_min_text_size);
        DoodleShape.maxWidth = resources.getDimension(R.dimen.doodle_max_text_size);
        DoodleShape.minWidth = resources.getDimension(R.dimen.doodle_min_stroke);
        DoodleShape.maxHeight = resources.getDimension(R.dimen.doodle_max_stroke);
        DoodleShape.cornerRadius = resources.getDimension(R.dimen.doodle_hit_test_distance);
        
        this.doodleView = (DoodleView) findView(R.id.doodle_view);
        // Editing starts with pen mode off. The stroke style is then seeded from the picker's
        // initial size and color, so the first stroke matches what the picker shows.
        this.doodleView.setPenMode(false);

        this.colorPicker = (ColorPickerView) findView(R.id.color_picker);
        this.doodleView.setStrokeStyle(this.colorPicker.getSize(), this.colorPicker.getColor());
        this.colorPicker.setListener(new ColorPickerView.Listener() {
            @Override
            public final void onRelease() {
                final DoodleView doodle = DoodleController.this.doodleView;
                // When the user releases the picker, a pending edit on the selected shape is
                // committed as one ChangeCommand holding its saved earlier state. The pending
                // fields are then cleared so the same edit is not pushed twice. If the pending
                // shape is not the current one, nothing is recorded.
                if (doodle.pendingShape != null && doodle.pendingShape == doodle.currentShape) {
                    doodle.history.push(new DoodleHistory.ChangeCommand(doodle.currentShape, doodle.pendingState));
                    doodle.pendingShape = null;
                    doodle.pendingState = null;
                }
                DoodleController.this.updateButtons();
            }

            @Override
            public final void onChange(final float size, final int color) {
                // Each change of the picker restyles the doodle stroke at once and repaints the
                // tool icons.
                DoodleController.this.doodleView.setStrokeStyle(size, color);
                DoodleController.this.updateButtons();
            }
        });

        this.penIcon = new ToolIcon(activity, R.drawable.ic_cam_draw);
        this.shapeIcon = new ToolIcon(activity, R.drawable.ic_cam_sticker);
        this.textIcon = new ToolIcon(activity, R.drawable.ic_cam_text);

        this.shapePickerContainer = (FrameLayout) findView(R.id.shape_picker);

        this.shapePicker = new ShapePicker(activity, windowHelper, emojiCache, rtlHelper,
                shapeIconSource, shapeCache, this.shapePickerContainer,
                new ShapeAddedListener(this, shapeSelectedListener));
        final ShapePicker shapePicker = this.shapePicker;
        // The color and minimum size must be set before refresh so the grid previews draw with the
        // picker's current values. toggleShapePicker repeats this each time the picker opens.
        shapePicker.color = this.colorPicker.getColor();
        shapePicker.minSize = this.colorPicker.getMinSize();
        shapePicker.shapeGrid.adapter.refresh();

        this.trashView = findView(R.id.trash);
        this.trashDrawable = new CircleDrawable();
        // Starts with the faint default circle. onDrag and onShapeReleased recolor it as a dragged
        // shape enters or leaves the trash area.
        this.trashView.setBackgroundDrawable(this.trashDrawable);
        
        this.colorPickerContainer = findView(R.id.color_picker_container);

        // if the id.title_bar is in the supplied layout, make sure to initialize the title bar buttons
        if (findView(R.id.title_bar) != null) {
            bindViews(rootView);
        }
    }

    /**
     * Searches only inside rootView. Views in a separate title bar are looked up by bindViews from
     * the view it is given.
     */
    private View findView(final int id) {
        return this.rootView.findViewById(id);
    }

    /**
     * Does nothing unless the doodle can be edited. The shape picker is closed before pen mode
     * flips so its visibility cannot override the icons. The color picker follows the new pen
     * state, and the current shape is deselected so strokes and shape edits never mix.
     */
    final void togglePenMode() {
        if (!this.doodleView.canEdit()) {
            return;
        }

        this.listener.onToggleFullscreen();
        hideShapePicker();
        this.doodleView.setPenMode(!this.doodleView.penMode);
        if (this.doodleView.penMode) {
            showColorPicker();
        } else {
            hideColorPicker();
        }
        this.colorPicker.setColorPalette(1);
        this.doodleView.setCurrentShape(null);
        updateButtons();
    }

    /**
     * Looks up the title-bar controls inside view, which may be a different hierarchy than
     * rootView, then installs the click handlers and the DoodleView listener and ends with
     * updateButtons. Every id used here must exist in view, or the calls on the null result throw
     * NullPointerException.
     */
    public final void bindViews(final View view) {
        this.backButton = view.findViewById(R.id.back);
        this.profilePictureView = view.findViewById(R.id.profile_picture);

        this.undoButton = view.findViewById(R.id.undo);
        this.undoButton.setVisibility(this.doodleView.canUndo() ? View.VISIBLE : View.GONE);
        this.undoButton.setOnClickListener(new UndoClickListener(this));
        this.undoButton.setOnLongClickListener(new UndoLongClickListener(this));

        this.penButton = (ImageView) view.findViewById(R.id.pen);
        this.shapeButton = (ImageView) view.findViewById(R.id.shape);
        this.textButton = (ImageView) view.findViewById(R.id.text);
        this.cropButton = (ImageView) view.findViewById(R.id.crop);

        this.penButton.setImageDrawable(this.penIcon);
        this.shapeButton.setImageDrawable(this.shapeIcon);
        this.textButton.setImageDrawable(this.textIcon);

        final View titleBar = view.findViewById(R.id.title_bar);
        final View titleProtection = view.findViewById(R.id.title_protection);

        // One runnable is shared by onTouchDown and onTap, so removeCallbacks in either one
        // cancels the pending hide.
        final Runnable hideChrome = new HideChromeRunnable(this, titleBar, titleProtection);

        this.doodleView.setListener(new DoodleView.Listener() {
            /* true if the current shape is over the trash can */
            boolean inTrash = false;

            /* check if a point given relative this view is inside the trash can area */
            private boolean isInsideTrash(final float x, final float y) {
                // Touch points are relative to the doodle view, so its left and top are added to
                // compare against the trash view's bounds. This works when both views share a
                // parent. For example, a doodle at left 0 and top 100 maps a touch at (50, 20) to
                // (50, 120).
                final float screenX = x + DoodleController.this.doodleView.getLeft();
                final float screenY = y + DoodleController.this.doodleView.getTop();
                return screenX >= DoodleController.this.trashView.getLeft() &&
                        screenX <= DoodleController.this.trashView.getRight() &&
                        screenY >= DoodleController.this.trashView.getTop() &&
                        screenY <= DoodleController.this.trashView.getBottom();
            }

            @Override
            public final void onTouchDown() {
                // Each touch restarts the countdown to hiding the chrome: 1100 ms in pen mode and
                // 600 ms otherwise. A tap within that time cancels it in onTap.
                DoodleController.this.mainHandler.removeCallbacks(hideChrome);
                DoodleController.this.mainHandler.postDelayed(hideChrome, DoodleController.this.doodleView.penMode
                        ? 1100 : 600);
            }

            @Override
            public final void onTap() {
                // Cancels the pending hide. If HideChromeRunnable had already hidden the controls,
                // this fades them back in over 300 ms.
                DoodleController.this.mainHandler.removeCallbacks(hideChrome);
                if (DoodleController.this.colorPickerContainer.getVisibility() != View.VISIBLE) {
                    DoodleController.this.colorPickerContainer.setVisibility(View.VISIBLE);
                    titleBar.setVisibility(View.VISIBLE);
                    titleProtection.setVisibility(View.VISIBLE);

                    final AlphaAnimation fade = new AlphaAnimation(0, 1);
                    fade.setDuration(300);
                    DoodleController.this.colorPickerContainer.startAnimation(fade);
                    titleBar.startAnimation(fade);
                    titleProtection.startAnimation(fade);

                    // Keeps the stable fullscreen layout but drops the hide-navigation and
                    // fullscreen flags that HideChromeRunnable set, so the system bars return.
                    DoodleController.this.doodleView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                }

                // The undo button is recomputed on every tap because taps can end an edit that
                // added history.
                DoodleController.this.undoButton.setVisibility(
                        DoodleController.this.doodleView.canUndo() ? View.VISIBLE : View.GONE);
                DoodleController.this.listener.onExitEdit();
            }

            @Override
            public final void onShapeChanged(final DoodleShape shape) {
                // Shows the color picker and loads it from the shape when the shape is selectable
                // or movable. Any other shape hides the picker.
                if (shape.isSelectable() || shape.isMovable()) {
                    DoodleController.this.showColorPicker();
                    if (shape.isMovable()) {
                        final int color = shape.strokePaint.getColor();
                        // do not propagate the color if it's 0
                        if (color != 0) {
                            DoodleController.this.colorPicker.setColor(color);
                        }
                        // The palette is chosen by the shape's handle count, the same value
                        // addShape checks before applying the stroke color.
                        DoodleController.this.colorPicker
                                .setColorPalette(shape.getHandleCount());
                    }

                    if (shape.isSelectable()) {
                        // The stored stroke width is in doodle units, so it is multiplied by
                        // strokeScale to get screen size. This undoes the division in addShape: a
                        // minWidth of 6 with a strokeScale of 2 is stored as 3 and shown as 6.
                        DoodleController.this.colorPicker
                                .setSize(shape.getStrokeWidth() * DoodleController.this.doodleView.getStrokeScale());
                    }

                    DoodleController.this.shapeIcon.setStyle(DoodleController.this.colorPicker.getSize(),
                            DoodleController.this.colorPicker.getColor());
                    DoodleController.this.penIcon.setStyle(DoodleController.this.colorPicker.getSize(), 0);
                    DoodleController.this.textIcon.setStyle(DoodleController.this.colorPicker.getSize(), 0);
                } else {
                    DoodleController.this.hideColorPicker();
                }
                DoodleController.this.updateButtons();
            }

            @Override
            public final void onDrag(final float x, final float y) {
                // This is posted on every drag event, and onShapeReleased removes all pending
                // copies. inTrash makes sure the circle is recolored only when the drag crosses
                // the trash border, turning opaque red on entry and back to faint black on exit.
                DoodleController.this.mainHandler.postDelayed(DoodleController.this.hideTrashRunnable, 100);
                if (this.isInsideTrash(x, y)) {
                    if (!this.inTrash) {
                        DoodleController.this.trashDrawable.setCircleColor(0xFFFF0000);
                    }
                    this.inTrash = true;
                } else {
                    if (this.inTrash) {
                        DoodleController.this.trashDrawable.setCircleColor(0x06000000);
                    }
                    this.inTrash = false;
                }
            }

            @Override
            public final void onShapeReleased(final DoodleShape shape, final float x, final float y) {
                // Removing the runnable first stops a queued copy from showing the trash again
                // after release.
                DoodleController.this.mainHandler.removeCallbacks(DoodleController.this.hideTrashRunnable);
                DoodleController.this.trashView.setVisibility(View.INVISIBLE);
                DoodleController.this.backButton.setVisibility(View.VISIBLE);
                if (this.isInsideTrash(x, y)) {
                    DoodleController.this.doodleView.removeShape(shape);
                    DoodleController.this.updateButtons();
                }
                // onFinished runs even when the shape was just removed, and the trash circle and
                // inTrash are reset for the next drag.
                shape.onFinished();
                DoodleController.this.trashDrawable.setCircleColor(0x06000000);
                this.inTrash = false;
            }
        });
        this.penButton.setOnClickListener(new PenClickListener(this));
        this.shapeButton.setOnClickListener(new ShapeClickListener(this));
        this.textButton.setOnClickListener(new TextClickListener(this));
        this.cropButton.setOnClickListener(new CropClickListener(this));
        updateButtons();
    }

    /**
     * Places a new shape centered in the doodle bounds, records it for undo, makes it current and
     * closes the shape picker.
     */
    public final void addShape(final DoodleShape shape) {
        final DoodleView doodle = this.doodleView;
        final float width = doodle.bounds.width();
        final float height = doodle.bounds.height();
        // An animated shape starts the doodle's animation loop after 1000 ms, unless the loop is
        // already running.
        if (shape.isAnimated() && !doodle.isAnimating()) {
            doodle.handler.postDelayed(doodle.animationRunnable, 1000);
        }
        final float shapeWidth;
        final float shapeHeight;
        // An ellipse gets a third of each dimension and other shapes get half. For example, with
        // bounds (0,0,900,1200), an ellipse spans (300,400) to (600,800).
        if (shape instanceof EllipseShape) {
            shapeWidth = width / 3;
            shapeHeight = height / 3;
        } else {
            shapeWidth = width / 2;
            shapeHeight = height / 2;
        }
        // center the new shape in the visible area
        shape.setRect(doodle.bounds,
                doodle.bounds.centerX() - shapeWidth / 2,
                doodle.bounds.centerY() - shapeHeight / 2,
                doodle.bounds.centerX() + shapeWidth / 2,
                doodle.bounds.centerY() + shapeHeight / 2);
        // Only movable shapes with exactly one handle take the doodle's current stroke color.
        // Other shapes keep their own.
        if (shape.isMovable() && shape.getHandleCount() == 1) {
            shape.setColor(doodle.strokeColor);
        }
        if (shape.isSelectable()) {
            // The width is divided by strokeScale so it appears as minWidth on screen.
            shape.setStrokeWidth(DoodleShape.minWidth / doodle.strokeScale);
        }
        // Subtracting rotationOffset cancels the doodle's rotation for the new shape.
        shape.rotation += -doodle.rotationOffset;
        // Every existing shape is finished before the new one is added, so only the new shape
        // stays in progress.
        for (final DoodleShape other : doodle.shapes) {
            other.onFinished();
        }
        doodle.shapes.add(shape);
        doodle.history.push(new DoodleHistory.AddCommand(shape));
        doodle.invalidate();
        // The current shape is set through the fields and the listener is called directly.
        // Clearing the pending fields stops an older picker edit from being committed against this
        // shape.
        doodle.currentShape = shape;
        doodle.pendingShape = null;
        doodle.pendingState = null;
        doodle.penMode = false;
        if (doodle.listener != null) {
            doodle.listener.onShapeChanged(doodle.currentShape);
        }
        hideShapePicker();
    }

    public final void showTextEditor(final TextShape shape) {
        hideShapePicker();
        this.listener.onToggleFullscreen();
        this.doodleView.setPenMode(false);
        // The picker is hidden without animation 200 ms later. hideColorPicker is not used here,
        // so the listener's media view refresh is not triggered.
        this.mainHandler.postDelayed(new HideColorPickerRunnable(this), 200);
        this.shapeIcon.setColor(0);
        this.textIcon.setColor(this.colorPicker.getColor());
        this.penIcon.setColor(0);
        // With no shape, the editor starts empty in the picker's color, with size 0 and style 0.
        // With a shape, it starts from that shape's text, color, size and style.
        final TextEditorDialog editor = new TextEditorDialog(this.activity,
                shape == null ? "" : shape.text,
                shape == null ? this.colorPicker.getColor() : shape.strokePaint.getColor(),
                shape == null ? 0 : shape.textPaint.getTextSize(),
                shape == null ? 0 : shape.fontStyle);
        editor.anchorHeight = this.colorPicker.getHeight();
        editor.colorPickerHidden = this.colorPicker.getVisibility() != View.VISIBLE;
        if (shape != null) {
            // The shape is marked dirty and redrawn while the editor is open. TextDismissListener
            // clears the flag.
            shape.dirty = true;
            this.doodleView.invalidate();
        }
        editor.show();
        editor.listener = new TextEditorListener(this);
        editor.setOnDismissListener(new TextDismissListener(this, shape, editor));
    }

    /**
     * Decides whether a point belongs to the doodle layer. The point counts whenever the shape
     * picker is open, in pen mode, or while a shape edit is pending.
     */
    public final boolean isPointOnDoodle(final float x, final float y) {
        if (this.shapePickerContainer.getVisibility() == View.VISIBLE) {
            return true;
        }
        final DoodleView doodle = this.doodleView;
        // Bounds are null until the doodle has been laid out, so no point can hit a shape yet.
        if (doodle.bounds == null) {
            return false;
        }
        if (doodle.penMode || doodle.pendingShape != null) {
            return true;
        }
        // The point is mapped into doodle space before hit testing. Shapes are scanned from last
        // added to first, and any non-stroke shape containing the point returns true.
        final PointF point = doodle.mapToDoodle(x, y);
        // strokes do not count as a hit
        for (int index = doodle.shapes.size() - 1; index >= 0; index--) {
            final DoodleShape shape = doodle.shapes.get(index);
            if (!(shape instanceof StrokeShape) && shape.contains(point.x, point.y)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tells the listener a stroke is starting, closes the shape picker, turns pen mode off and
     * deselects the current shape.
     */
    final void exitShapeMode() {
        this.listener.onStrokeStart();
        hideShapePicker();
        this.doodleView.setPenMode(false);
        this.doodleView.setCurrentShape(null);
        updateButtons();
    }

    public final void applyCropRect(final RectF cropRect) {
        this.doodleView.setCropRect(cropRect);
    }

    /**
     * Does nothing unless the doodle can be edited. Opening the picker refreshes its grid with the
     * current color and minimum size, clears the search so every shape is listed, and hides the
     * color picker without animation.
     */
    final void toggleShapePicker() {
        if (!this.doodleView.canEdit()) {
            return;
        }

        this.listener.onToggleFullscreen();
        if (this.shapePickerContainer.getVisibility() == View.VISIBLE) {
            hideShapePicker();
        } else {
            final ShapePicker shapePicker = this.shapePicker;
            shapePicker.color = this.colorPicker.getColor();
            shapePicker.minSize = this.colorPicker.getMinSize();
            shapePicker.shapeGrid.adapter.refresh();
            this.shapePicker.searchField.setText("");
            this.shapePicker.filter("");
            this.shapePickerContainer.setVisibility(View.VISIBLE);
            this.colorPicker.setVisibility(View.INVISIBLE);
            this.doodleView.setPenMode(false);
            updateButtons();
            // The listener hears onEnterEdit on open, and hideShapePicker sends the matching
            // onExitEdit on close.
            this.listener.onEnterEdit();
            this.shapeIcon.setStyle(this.colorPicker.getSize(), this.colorPicker.getColor());
        }
    }

    /**
     * Acts only when the picker is not already GONE, so repeated calls do not fire onExitEdit or
     * hide the keyboard twice.
     */
    public final void hideShapePicker() {
        if (this.shapePickerContainer.getVisibility() != View.GONE) {
            this.shapePickerContainer.setVisibility(View.GONE);
            // The picker has a search field, so closing it also dismisses the keyboard it may have
            // opened.
            this.windowHelper.hideKeyboard(this.shapePickerContainer);
            this.undoButton.setVisibility(this.doodleView.canUndo() ? View.VISIBLE : View.GONE);
            this.listener.onExitEdit();
            updateButtons();
        }
    }

    /**
     * Slides the picker in over 180 ms, starting one full width to its left, or to its right in
     * RTL layouts. Nothing happens if it is already visible.
     */
    final void showColorPicker() {
        if (!(this.colorPicker.getVisibility() == View.VISIBLE)) {
            this.colorPicker.setVisibility(View.VISIBLE);
            final Animation animation =
                    new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                            this.rtlHelper.isRtl() ? 1 : -1, Animation.RELATIVE_TO_SELF, 0,
                            Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
            animation.setDuration(180);
            animation.setInterpolator(new DecelerateInterpolator());
            this.colorPicker.startAnimation(animation);
        }
    }

    /**
     * Slides the picker out over 180 ms toward the left, or the right in RTL layouts, then
     * refreshes the fragment's media view. Nothing happens if it is already invisible.
     */
    final void hideColorPicker() {
        if (!(this.colorPicker.getVisibility() == View.INVISIBLE)) {
            this.colorPicker.setVisibility(View.INVISIBLE);
            final Animation animation =
                    new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                            Animation.RELATIVE_TO_SELF,
                            this.rtlHelper.isRtl() ? 1 : -1, Animation.RELATIVE_TO_SELF, 0,
                            Animation.RELATIVE_TO_SELF, 0);
            animation.setDuration(180);
            animation.setInterpolator(new AccelerateInterpolator());
            this.colorPicker.startAnimation(animation);
            this.listener.fragment.mediaView.refresh();
        }
    }

    /**
     * Recomputes all tool state from three inputs: pen mode, the current shape and the shape
     * picker's visibility. The picker check runs last and overrides the icon styles and color
     * picker visibility chosen before it.
     */
    final void updateButtons() {
        final float size = this.colorPicker.getSize();
        final int color = this.colorPicker.getColor();
        final boolean alphaEnabled = this.colorPicker.alphaEnabled;

        // Both flags are reset first, so only the branch that matches the current state can set
        // one.
        this.shapeIcon.active = false;
        this.penIcon.active = false;

        if (this.doodleView.penMode) {
            this.shapeIcon.setStyle(size, 0);
            this.textIcon.setStyle(size, 0);
            this.penIcon.setStyle(size, color);
            this.penIcon.active = alphaEnabled;
            showColorPicker();
        } else {
            final DoodleShape shape = this.doodleView.getCurrentShape();
            // A text shape colors only the text icon, and the shape icon stays inactive.
            if (shape instanceof TextShape) {
                this.shapeIcon.setStyle(size, 0);
                this.textIcon.setStyle(size, color);
                this.penIcon.setStyle(size, 0);
                showColorPicker();
            } else
                if (shape != null && (shape.isSelectable() || shape.isMovable())) {
                    // Selectable or movable shapes light the shape icon. It is active only for
                    // selectable shapes when alphaEnabled is on.
                    this.shapeIcon.setStyle(size, color);
                    this.shapeIcon.active = alphaEnabled && shape.isSelectable();
                    this.textIcon.setStyle(size, 0);
                    this.penIcon.setStyle(size, 0);
                    showColorPicker();
                } else {
                    this.shapeIcon.setStyle(size, 0);
                    this.textIcon.setStyle(size, 0);
                    this.penIcon.setStyle(size, 0);
                    hideColorPicker();
                }
        }

        // While the shape picker is open, the other buttons are dimmed to half opacity and undo is
        // hidden. clearAnimation stops a running slide so the color picker stays invisible.
        if (this.shapePickerContainer.getVisibility() == View.VISIBLE) {
            this.penButton.setAlpha(0.5f);
            this.textButton.setAlpha(0.5f);
            this.cropButton.setAlpha(0.5f);
            this.backButton.setAlpha(0.5f);
            this.profilePictureView.setAlpha(0.5f);
            this.shapeIcon.setStyle(size, color);
            this.shapeIcon.active = alphaEnabled;
            this.textIcon.setStyle(size, 0);
            this.penIcon.setStyle(size, 0);
            this.undoButton.setVisibility(View.INVISIBLE);

            this.colorPicker.clearAnimation();
            this.colorPicker.setVisibility(View.INVISIBLE);
        } else {
            this.penButton.setAlpha(1f);
            this.textButton.setAlpha(1f);
            this.cropButton.setAlpha(1f);
            this.backButton.setAlpha(1f);
            this.profilePictureView.setAlpha(1f);
            // When closed, undo uses INVISIBLE here, while other call sites use GONE.
            this.undoButton.setVisibility(this.doodleView.canUndo() ? View.VISIBLE : View.INVISIBLE);
        }
        updateDoodleVisibility(this);
    }

    /**
     * The doodle layer is visible while pen mode is on, a shape is selected, or history can be
     * undone. The listener hears onStrokeEnd or onUndo only when the visibility actually changes.
     */
    public static void updateDoodleVisibility(final DoodleController controller) {
        if (controller.doodleView.penMode ||
                controller.doodleView.hasCurrentShape() ||
                controller.doodleView.canUndo()) {
            if (controller.doodleView.getVisibility() != View.VISIBLE) {
                controller.doodleView.setVisibility(View.VISIBLE);
                controller.listener.onStrokeEnd();
            }
        } else if (controller.doodleView.getVisibility() != View.INVISIBLE) {
            controller.doodleView.setVisibility(View.INVISIBLE);
            controller.listener.onUndo();
        }
    }

    /**
     * Background for the trash view: a filled anti-aliased circle whose color setCircleColor
     * changes, repainting through invalidateSelf.
     */
    private static final class CircleDrawable extends Drawable {

        private final Paint paint;

        private int circleColor = 0x06000000;

        public CircleDrawable() {
            this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }

        public final void setCircleColor(final int color) {
            this.circleColor = color;
            invalidateSelf();
        }

        @Override
        public final void draw(final Canvas canvas) {
            this.paint.setStyle(Paint.Style.FILL);
            this.paint.setColor(this.circleColor);
            final Rect bounds = getBounds();
            // The circle is centered on the canvas origin, with a radius equal to the smaller side
            // of the bounds. For example, bounds of 120x80 give a radius of 80.
            canvas.drawCircle(0, 0, Math.min(bounds.width(), bounds.height()), this.paint);
        }

        @Override
        public final int getOpacity() {
            return android.graphics.PixelFormat.TRANSLUCENT;
        }

        @Override
        public final void setAlpha(final int alpha) {
        }

        @Override
        public final void setColorFilter(final ColorFilter cf) {
        }
    }
}
