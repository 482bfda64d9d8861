/*
 * Shows one media item in the gallery picker as a page with the photo, a doodle editor and a
 * filter strip, and passes its edits and gestures on to the hosting activity. The constructor
 * fetches or builds the shared shape-picker objects. onViewCreated then builds a FilterController
 * from the page's uri, saved rotation and a GestureListener, and a DoodleController given a
 * PreviewActions. Every other method dereferences those two controllers, so none of them may run
 * before onViewCreated. PreviewActions and GestureListener call back into both controllers and
 * into the activity through PreviewHost, keeping the hasDoodle flag and the filter strip's
 * visibility in step.
 */
package com.NorviLin.gallerypicker;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.NorviLin.MessageWorker;
import com.NorviLin.core.AppConfig;
import com.NorviLin.core.Clock;
import com.NorviLin.core.locale.StringResources;
import com.NorviLin.doodle.DoodleController;
import com.NorviLin.doodle.shape.DoodleShape;
import com.NorviLin.doodle.shape.LocationShape;
import com.NorviLin.doodle.shapepicker.ShapeCache;
import com.NorviLin.doodle.shapepicker.ShapeProvider;
import com.NorviLin.doodle.shapepicker.ShapeRepository;
import com.NorviLin.doodle.shapepicker.ShapeSearcher;
import com.NorviLin.emoji.EmojiDrawableCache;
import com.NorviLin.emoji.search.EmojiIndex;
import com.NorviLin.emoji.search.EmojiLoader;
import com.NorviLin.emoji.search.EmojiSearch;
import com.NorviLin.emoji.search.LocaleProvider;
import com.NorviLin.location.MapProvider;
import com.lanvedor.fieldstats.FieldStatsLogger;
import com.lanvedor.filter.FilterController;
import com.lanvedor.filter.FilterSheetCallback;
import com.lanvedor.filter.FilterSheetSetupLayoutListener;
import com.lanvedor.filter.FilterSheetRelayoutListener;
import com.lanvedor.filter.FilterSheetBehavior;
import com.lanvedor.util.AppInfo;
import com.lanvedor.util.Log;
import com.lanvedor.util.KeyboardHelper;
import com.lanvedor.util.MediaFileUtils;

import java.io.File;
import java.util.List;

import org.json.JSONException;

public class MediaPreviewFragment extends android.support.v4.app.Fragment {
    /**
     * Reused buffer for getLocationOnScreen in GestureListener.isTouchInDoodleView (index 0 is x,
     * 1 is y), so a touch test allocates no array.
     */
    final int[] locationOnScreen = new int[2];
    final MessageWorker sharedState = MessageWorker.getInstance();
    final KeyboardHelper mediaCache = KeyboardHelper.getInstance();
    protected final EmojiDrawableCache emojiManager = EmojiDrawableCache.getInstance();
    final StringResources systemServices = StringResources.getInstance();
    final MapProvider locationManager = MapProvider.getInstance();
    /**
     * Holds the ShapeProvider instance that the constructor fetched or built; it is handed to
     * DoodleController together with shapeSelector.
     */
    private final ShapeProvider shapePicker;
    private final ShapeCache shapeSelector;
    /**
     * Null until onViewCreated, as is filterController; every method that reaches either
     * controller relies on that call having run.
     */
    DoodleController doodleController;
    public FilterController filterController;
    Uri mediaUri;
    public com.NorviLin.PhotoView mediaView;

    /**
     * The whole check runs under the ShapeProvider class lock, so only one thread builds the
     * provider. ShapeRepository and ShapeSearcher each get their own check, lock, check sequence.
     * The searcher is resolved first because the repository's constructor takes it. Once built,
     * every fragment's shapePicker refers to that same ShapeProvider.instance.
     */
    public MediaPreviewFragment() {
        ShapeProvider pickerInstance;
        // lazily creates the shared shape picker singletons
        synchronized (ShapeProvider.class) {
            if (ShapeProvider.instance == null) {
                if (ShapeRepository.instance == null) {
                    synchronized (ShapeRepository.class) {
                        if (ShapeRepository.instance == null) {
                            Clock clock = Clock.getInstance();
                            AppInfo appInfo = AppInfo.getInstance();
                            FieldStatsLogger fieldStatsLogger = FieldStatsLogger.getInstance();
                            StringResources stringResources = StringResources.getInstance();
                            if (ShapeSearcher.instance == null) {
                                synchronized (ShapeSearcher.class) {
                                    if (ShapeSearcher.instance == null) {
                                        EmojiSearch emojiSearch = EmojiSearch.getInstance();
                                        ShapeCache shapeCache = ShapeCache.getInstance();
                                        ShapeSearcher.instance = new ShapeSearcher(emojiSearch, shapeCache);
                                    }
                                }
                            }
                            ShapeSearcher shapeSearcher = ShapeSearcher.instance;
                            EmojiIndex emojiIndex = EmojiIndex.getInstance();
                            EmojiLoader emojiLoader = EmojiLoader.getInstance();
                            AppConfig appConfig = AppConfig.getInstance();
                            // A LocaleProvider is built fresh here over AppConfig and is passed
                            // only to the repository.
                            LocaleProvider localeProvider = new LocaleProvider(appConfig);
                            ShapeRepository.instance = new ShapeRepository(clock, appInfo, fieldStatsLogger, stringResources, shapeSearcher, emojiLoader, emojiIndex, localeProvider);
                        }
                    }
                }
                ShapeRepository shapeRepository = ShapeRepository.instance;
                ShapeProvider.instance = new ShapeProvider(shapeRepository);
            }
            pickerInstance = ShapeProvider.instance;
        }
        this.shapePicker = pickerInstance;
        this.shapeSelector = ShapeCache.getInstance();
    }

    /**
     * Opens the full selector when the doodle view has a doodle and only the peek otherwise. It
     * then attaches the sheet behaviour and callback the first time only: bottomSheetBehavior
     * being null is the guard, so later calls skip setup.
     */
    void initFilterSelector() {
        if (this.doodleController.doodleView.hasDoodle) {
            this.filterController.showFilterSelector(false);
        } else {
            this.filterController.showFilterSelectorPeek();
        }
        FilterController controller = this.filterController;
        if (controller.bottomSheet != null && controller.bottomSheetBehavior == null) {
            controller.bottomSheetBehavior = new FilterSheetBehavior(controller);
            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) controller.bottomSheet.getLayoutParams();
            layoutParams.setBehavior(controller.bottomSheetBehavior);
            controller.bottomSheetCallback = new FilterSheetCallback(controller);
            controller.bottomSheetBehavior.setBottomSheetCallback(controller.bottomSheetCallback);
            // If the new behaviour already reports state 3, the callback is invoked by hand once,
            // so that state is handled as if a change had been reported.
            if (controller.bottomSheetBehavior.getState() == 3) {
                controller.bottomSheetCallback.onStateChanged(controller.bottomSheet, 3);
            }
            // The remaining sheet setup is left to a one-off global-layout listener, so it runs
            // once the container has been laid out.
            controller.containerView.getViewTreeObserver().addOnGlobalLayoutListener(new FilterSheetSetupLayoutListener(controller));
        }
    }

    PreviewActions createPreviewActions() {
        return new PreviewActions();
    }

    GestureListener createGestureListener() {
        return new GestureListener();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 2 is handled here; other codes go to the superclass. A resultCode of
        // -1 (Activity.RESULT_OK) is required, so a cancelled pick adds nothing.
        if (requestCode != 2) {
            super.onActivityResult(requestCode, resultCode, data);
        } else if (resultCode == -1) {
            Bundle extras = data.getExtras();
            if (extras != null) {
                String locationsString = extras.getString("locations_string");
                // TextUtils.isEmpty covers both null and "", so a missing label falls back to the
                // attach_location string.
                if (TextUtils.isEmpty(locationsString)) {
                    locationsString = this.systemServices.getString(com.NorviLin.R.string.attach_location);
                }
                // Bundle.getDouble returns 0.0 for an absent key, so missing coordinates give a
                // shape at 0, 0.
                double longitude = extras.getDouble("longitude");
                double latitude = extras.getDouble("latitude");
                LocationShape locationShape = new LocationShape(getContext(), systemServices, locationsString, longitude, latitude);
                this.doodleController.addShape(locationShape);
            }
        }
    }

    /**
     * Does nothing before the view exists. The decoration is padded on all four sides, but the
     * filter controller keeps only the vertical insets. For example, rect (10, 24, 10, 48) pads
     * the decoration by 10, 24, 10, 48 and stores insets (0, 24, 0, 48).
     */
    void applyWindowInsets(Rect rect) {
        View view = getView();
        if (view != null) {
            View doodle_decoration = view.findViewById(com.NorviLin.R.id.doodle_decoration);
            if (doodle_decoration != null) {
                doodle_decoration.setPadding(rect.left, rect.top, rect.right, rect.bottom);
            }
            FilterController controller = this.filterController;
            if (!rect.equals(controller.insets)) {
                controller.insets = new Rect(0, rect.top, 0, rect.bottom);
            }
        }
    }

    /** A picture's page: the photo, the doodle layer over it and the filter strip under it. */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        return inflater.inflate(com.NorviLin.R.layout.image_preview_page, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // The creator must put the media Uri under the "uri" argument key.
        this.mediaUri = (Uri) getArguments().getParcelable("uri");
        this.mediaView = (com.NorviLin.PhotoView) view.findViewById(com.NorviLin.R.id.photo_view);
        // The host activity must implement PreviewHost, or this cast throws ClassCastException.
        PreviewHost previewHost = (PreviewHost) getActivity();
        Uri uri = this.mediaUri;
        Integer savedRotation = previewHost.getSavedRotation(uri);
        // With no rotation saved for this uri, the filter controller starts at rotation 0.
        if (savedRotation == null) {
            savedRotation = Integer.valueOf(0);
        }
        this.filterController = new FilterController(getActivity(), this.systemServices, view, uri, createGestureListener(), savedRotation);
        EmojiDrawableCache emojiManager = this.emojiManager;
        DoodleEditCallback doodleEditCallback = new DoodleEditCallback(this);
        this.doodleController = new DoodleController(getActivity(), this.mediaCache, emojiManager, this.systemServices, this.shapePicker, this.shapeSelector, view, createPreviewActions(), doodleEditCallback);
        this.doodleController.doodleView.setStrictTouch(true);
    }

    /**
     * Always true while the filter selector is hidden. While it is shown, the result is true only
     * when the point lies on the doodle.
     */
    boolean isTouchOnDoodle(float x, float y) {
        return !this.filterController.isFilterSelectorVisible() || this.doodleController.isPointOnDoodle(x, y);
    }

    /**
     * A visible shape picker (visibility 0 is View.VISIBLE) takes the back press first. Because of
     * the short-circuit below, the filter selector is then not dismissed in the same press.
     * Returns true if either one consumed the press.
     */
    final boolean onBackPressed() {
        DoodleController doodleController = this.doodleController;
        boolean handled = false;
        if (doodleController.shapePickerContainer.getVisibility() == 0) {
            doodleController.hideShapePicker();
            handled = true;
        }
        return handled || this.filterController.dismissFilterSelector();
    }

    /**
     * Returns null when the doodle is unmodified, and also when serialising fails; the
     * JSONException is logged, not rethrown, so callers must treat null as "nothing to save".
     */
    final String getDoodleJson() {
        if (this.doodleController.doodleView.isModified()) {
            try {
                return this.doodleController.doodleView.getDoodle().toJson();
            } catch (JSONException e) {
                Log.e("imagepreview/error-saving-doodle", e);
            }
        }
        return null;
    }

    /**
     * Delegates to DoodleController.bindViews with the given view.
     */
    void bindViews(View view) {
        this.doodleController.bindViews(view);
    }

    @Override
    public final void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        FilterController controller = this.filterController;
        if (controller.bottomSheetBehavior != null) {
            controller.containerView.getViewTreeObserver().addOnGlobalLayoutListener(new FilterSheetRelayoutListener(controller));
        }
    }

    /**
     * Empty in this class, as are onPageUnselected, onPreviewResumed and onPreviewPaused.
     */
    void onPageSelected() {
    }

    void onPageUnselected() {
    }

    public void onPreviewResumed() {
    }

    public void onPreviewPaused() {
    }

    /**
     * Contract the host activity must meet. Within this file the fragment calls getSavedRotation,
     * onStartEdit, onEndEdit, setEditingEnabled, onSingleTap, setZoomLevel, onDragStart,
     * onDragFinish, onScrollReset and setImageFiltered.
     */
    interface PreviewHost {

        Rect getCropRect(Uri uri);

        File getFileForUri(Uri uri);

        Integer getRotation(Uri uri);

        String getMimeType(Uri uri);

        Uri getEditedUri(Uri uri);

        Point getImageSize(Uri uri);

        View getContentView();

        boolean isVideo(Uri uri);

        MediaFileUtils.MediaInfo getMediaType(Uri uri);

        List<String> getSelectedUris();

        ThumbnailLoader getThumbnailLoader();

        Uri getCurrentUri();

        void setZoomLevel(float zoomLevel);

        void setImageRotation(Uri uri, int rotation);

        Integer getSavedRotation(Uri uri);

        void setVideoTrim(Uri uri, long trimFrom, long trimTo);

        void applyDoodle(Uri imageUri, Uri data, Rect crop, int rotation);

        void setImageFiltered(Uri uri, boolean isFiltered);

        void setEditingEnabled(boolean editingEnabled);

        void onStartEdit();

        void onEndEdit();

        void onSingleTap();

        void onDragStart();

        void onDragFinish();

        void onScrollReset();
    }

    /**
     * Callbacks handed to DoodleController that keep doodleView.hasDoodle and the filter strip's
     * visibility consistent. The edit hooks also tell the host when editing starts and ends.
     */
    public class PreviewActions {
        public final MediaPreviewFragment fragment = MediaPreviewFragment.this;

        PreviewActions() {
        }

        /** A tool was left for cropping: the filter strip makes room. */
        public void onStrokeStart() {
            // Hides the filter strip when a stroke starts. onUndo, or onExitEdit when no doodle
            // remains, brings it back through onDoodleEditEnded.
            MediaPreviewFragment.this.filterController.hideFilterSelector(true);
        }

        /** The doodle layer became visible: the media now carries a doodle. */
        public void onStrokeEnd() {
            // Setting hasDoodle makes initFilterSelector open the full selector instead of the
            // peek, and stops onExitEdit from restoring the strip.
            MediaPreviewFragment.this.doodleController.doodleView.hasDoodle = true;
        }

        /** Everything was undone: the doodle layer is hidden and the filter strip may come back. */
        public void onUndo() {
            // Clears the flag before restoring the strip, so a later onExitEdit also takes the
            // restore path.
            MediaPreviewFragment.this.doodleController.doodleView.hasDoodle = false;
            MediaPreviewFragment.this.filterController.onDoodleEditEnded();
        }

        /**
         * No-op, like onDoodleChanged, onDoodleCleared and onDoodleUndone.
         */
        public void onShapeSelected(DoodleShape doodleShape) {
        }

        public void onDoodleChanged() {
        }

        public void onDoodleCleared() {
        }

        public void onDoodleUndone() {
        }

        /**
         * Notifies the host that editing started, then hides the filter strip for the duration of
         * the edit.
         */
        public void onEnterEdit() {
            ((PreviewHost) getActivity()).onStartEdit();
            MediaPreviewFragment.this.filterController.hideFilterSelector(true);
        }

        public void onExitEdit() {
            ((PreviewHost) getActivity()).onEndEdit();
            // The strip returns only if nothing was drawn; with a doodle present it stays hidden.
            if (!MediaPreviewFragment.this.doodleController.doodleView.hasDoodle) {
                MediaPreviewFragment.this.filterController.onDoodleEditEnded();
            }
        }

        public void onToggleFullscreen() {
            // Collapsed state is read before dismissFilterSelector runs, and dismissal is
            // attempted on every toggle. If the selector was collapsed and the dismissal
            // succeeded, it is reopened; otherwise it is hidden.
            boolean collapsed = MediaPreviewFragment.this.filterController.isFilterSelectorCollapsed();
            boolean dismissed = MediaPreviewFragment.this.filterController.dismissFilterSelector();
            if (collapsed && dismissed) {
                MediaPreviewFragment.this.filterController.showFilterSelector(false);
            } else {
                MediaPreviewFragment.this.filterController.hideFilterSelector(true);
            }
            ((PreviewHost) getActivity()).setEditingEnabled(MediaPreviewFragment.this.filterController.controlsEnabled);
        }
    }

    /**
     * Handed to FilterController; it forwards taps, zoom, drags and filter changes to the host and
     * gates the doodle view during drags.
     */
    public class GestureListener implements GestureDetector.OnDoubleTapListener {
        GestureListener() {
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
            // Returns false, as do onDoubleTap and onDoubleTapEvent, so these double-tap listener
            // events are never consumed here.
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent motionEvent) {
            return false;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent motionEvent) {
            return false;
        }

        public final void onSingleTap() {
            PreviewHost previewHost = (PreviewHost) getActivity();
            if (previewHost != null) {
                previewHost.onSingleTap();
            }
        }

        public final void onZoom(float zoom) {
            PreviewHost previewHost = (PreviewHost) getActivity();
            if (previewHost != null) {
                previewHost.setZoomLevel(zoom);
            }
        }

        /**
         * Converts screen coordinates to doodle-view-local ones by subtracting the view's screen
         * position. The point is tested against the view bounds (edges included) before the doodle
         * shapes. For example, a view at (0, 200) and a touch at (150, 500) gives local (150,
         * 300), which is inside a 400 by 600 view.
         */
        public final boolean isTouchInDoodleView(float x, float y) {
            View doodleView = MediaPreviewFragment.this.doodleController.doodleView;
            doodleView.getLocationOnScreen(MediaPreviewFragment.this.locationOnScreen);
            float localX = x - ((float) MediaPreviewFragment.this.locationOnScreen[0]);
            float localY = y - ((float) MediaPreviewFragment.this.locationOnScreen[1]);
            return 0.0f <= localX && localX <= ((float) doodleView.getWidth()) && 0.0f <= localY && localY <= ((float) doodleView.getHeight()) && MediaPreviewFragment.this.doodleController.isPointOnDoodle(localX, localY);
        }

        public final void onDragStart() {
            PreviewHost previewHost = (PreviewHost) getActivity();
            if (previewHost != null) {
                previewHost.onDragStart();
            }
        }

        public final void onDragFinish() {
            PreviewHost previewHost = (PreviewHost) getActivity();
            if (previewHost != null) {
                previewHost.onDragFinish();
            }
            // The doodle view stays disabled from the end of a drag until onScrollReset re-enables
            // it.
            MediaPreviewFragment.this.doodleController.doodleView.setEnabled(false);
        }

        public final void onScrollReset() {
            PreviewHost previewHost = (PreviewHost) getActivity();
            if (previewHost != null) {
                previewHost.onScrollReset();
            }
            MediaPreviewFragment.this.doodleController.doodleView.setEnabled(true);
        }

        /**
         * Reports the controller's current filtered flag for this page's uri; nothing is sent once
         * the fragment is detached and getActivity returns null.
         */
        public void onFilterChanged() {
            PreviewHost previewHost = (PreviewHost) getActivity();
            if (previewHost != null) {
                previewHost.setImageFiltered(MediaPreviewFragment.this.mediaUri, MediaPreviewFragment.this.filterController.filtered);
            }
        }
    }
}
