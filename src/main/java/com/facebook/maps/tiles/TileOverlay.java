package com.facebook.maps.tiles;

import android.graphics.Canvas;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;

import com.facebook.tiles.Tile;
import com.facebook.tiles.TileSource;
import com.facebook.maps.overlay.Bounds;
import com.facebook.maps.overlay.QuadTree;
import com.facebook.maps.overlay.TaskRunner;
import com.facebook.maps.overlay.TileRenderer;

/**
 * Class that handles drawing a grid of tiles.
 */
public abstract class TileOverlay extends Overlay {

    /** Task keys, one per zoom level. */
    private static final String[] ZOOM_KEYS = new String[20];

    static {
        // Covers zoom levels 0..19; a zoom of 20 or more would index past ZOOM_KEYS.
        for (int i = 0; i <= 19; i++) {
            ZOOM_KEYS[i] = String.valueOf(i);
        }
    }

    /**
     * Overlays that drew a pending tile and are redrawn once a tile arrives.
     */
    public final static ArrayList<TileOverlay> pendingOverlays =
            new ArrayList<TileOverlay>(5);

    /**
     * -1 means no zoom level is set, and reloadTiles does nothing then.
     */
    protected int zoomLevel = -1;

    /** Cache size and tolerance computed by computeTileSize. */
    protected final int[] tileSizeOut = new int[2];

    /**
     * Constructor
     *
     * @param view - the parent view
     * @param tileCache - cache to keep tiles in
     */
    public TileOverlay(MapView view, QuadTree tileCache) {
        super(view);
        this.tileCache = tileCache;
    }

    /**
     * Load the tile, retrying up to depth times while it is still wanted.
     */
    protected final void loadTileRecursive(
            final int tileX,
            final int tileY,
            final int zoom,
            final int depth) {
        // We're going to take over ownership of the tile and free it if it
        // not ever displayed.
        final Tile tile = Tile.obtain(tileSize, tileSize);
        tile.setCoords(tileX, tileY, zoom);
        // status 1: load in progress
        tile.status = 1;
        tileCache.insert(tile);

        TaskRunner.submit(new TaskRunner.Task() {
            @Override
            public void onCancelled() {
                // Release must happen on the main thread, directly if already there, otherwise
                // posted.
                if (Looper.getMainLooper() == Looper.myLooper()) {
                    tile.release();
                    return;
                }
                TaskRunner.runOnMainThread(tile.releaseTask);
            }

            @Override
            public void run() {
                final Tile result = getTile(tileX, tileY, zoom);
                boolean unowned = false;
                final Tile cacheTile;
                if (result == TileSource.EMPTY_TILE) {
                    // if tile source provided the shared empty tile, fill a
                    // new tile of the same size with blank content.
                    unowned = true;
                    // EMPTY_TILE is shared, so a private blank copy is cached, and coordinates are
                    // never set on the shared instance.
                    cacheTile = Tile.obtain(result.width, result.height);
                    cacheTile.copyFrom(Tile.BLANK);
                } else {
                    cacheTile = result;
                }
                if (cacheTile != null) {
                    cacheTile.setCoords(tileX, tileY, zoom);
                }
                final boolean skip = unowned;
                TaskRunner.runOnMainThread(new TaskRunner.Task() {
                    @Override
                    public void run() {
                        final int zoom_ = mapView.viewState.zoom;
                        // if tile is non-null then we've got it or we're giving
                        // it the empty tile
                        if (cacheTile != null) {
                            // Cache changes happen on the main thread, the same thread drawTiles
                            // uses.
                            tileCache.insert(cacheTile);
                            // we update the other pending views only if this
                            // isn't absurdly high quality
                            if (!skip && zoom <= zoom_ + 1) {
                                if (trackTime) {
                                    cacheTile.lastAccess =
                                            SystemClock.uptimeMillis();
                                }
                                invalidate();
                                if (!pendingOverlays.isEmpty()) {
                                    final int overlayCount = pendingOverlays
                                            .size();
                                    for (int i = 0; i < overlayCount; i++) {
                                        pendingOverlays.get(i).invalidate();
                                    }
                                    pendingOverlays.clear();
                                }
                            }
                            ViewState state = mapView.viewState;
                            if (state.placeholder != null) {
                                state.placeholder = null;
                            }
                        } else {
                            // Retry the load while the tile is still wanted; otherwise the
                            // placeholder is released so a later draw can request it again
                            if (depth > 0 && (zoom == zoomLevel
                                    || (zoom == zoom_
                                        && isTileInView(tileX, tileY, zoom)))) {
                                loadTileRecursive(tileX, tileY, zoom,
                                        depth - 1);
                            } else {
                                tile.release();
                            }
                        }
                    }
                });
            }
        }, ZOOM_KEYS[zoom]);
    }

    /**
     * Read the tiles at the given zoom level in our cache and draw them into
     * canvas. Schedules load for tiles if they are not in the cache.
     */
    @Override
    public void drawTiles(Canvas canvas) {
        final ViewState state = mapView.viewState;

        tilesDrawn = 0;
        tilesMissing = 0;

        // Check if this is a new zoom level, if so ensure we lockdown the work
        if (state.zoom != lastZoom) {
            // Drops queued work keyed to the level just left; lastZoom starts at 0, so the first
            // call locks level 0.
            TaskRunner.getInstance().lockdown(ZOOM_KEYS[lastZoom]);
        }
        lastZoom = state.zoom;

        projection.updateBounds(tmpBounds);
        double centerX = state.centerX;
        if (centerX < tmpBounds.minX) {
            // Keeps the centre in the same shifted frame that updateBounds applied to minX.
            centerX += Math.ceil(state.halfSpanX);
        }

        double ct = state.centerY;
        // save the user's canvas, we're going to make changes
        canvas.save();

        // Rotate it for drawing
        canvas.rotate(state.rotation, state.focusX, state.focusY);
        // scale is same in both directions, prevents skewing at rotations
        canvas.scale(state.scale, state.scale, state.focusX, state.focusY);
        // check the LRU to see if we have this tile in cache, if so draw it
        // if we don't then schedule load if necessary

        final int left = (int) (state.tileCount * tmpBounds.minX);
        final int top = (int) (state.tileCount * tmpBounds.minY);
        final int right = (int) (state.tileCount * tmpBounds.maxX);
        final int bottom = (int) (state.tileCount * tmpBounds.maxY);

        // Check if this is a new view rect, if so ensure we lockdown the work
        if (lastLeft != left || lastTop != top || lastRight != right
                || lastBottom != bottom) {
            // A changed visible tile range cancels queued loads for this zoom; tiles still in view
            // are requested again below.
            TaskRunner.getInstance().lockdown(ZOOM_KEYS[state.zoom]);
        }
        lastLeft = left;
        lastTop = top;
        lastRight = right;
        lastBottom = bottom;

        // wraps tile x around the date line
        final int mask = state.tileCount - 1;

        final int width = right - left + 1;
        final int height = bottom - top + 1;
        final int side = (width > height) ? width : height;
        // A square spiral covering the larger side visits every tile in the rectangle; positions
        // outside it are skipped.
        final int total = side * side;

        final int startX = ((width - 1) >> 1) + left;
        final int startY = ((height - 1) >> 1) + top;

        float rStartPx = (float) (state.focusX + state.worldSize * (startX * 1.0 / state.tileCount - centerX));
        float rStartPy = (float) (state.focusY + state.worldSize * (startY * 1.0 / state.tileCount - ct));
        int dx = 0;
        int dy = -1;
        int xLoc = 0;
        int yLoc = 0;
        int newDx;
        int newDy;
        boolean pendingScroll = false;
        // walk the tiles in a spiral from the centre outwards
        for (int i = 0; i < total; i++) {
            int xLoc2 = startX + xLoc;
            int yLoc2 = startY + yLoc;
            boolean rejected = true;
            float rPx = rStartPx + tileSize * xLoc;
            float rPy = rStartPy + tileSize * yLoc;
            if (yLoc2 >= top && yLoc2 <= bottom) {
                // tile is within the current vertical view band, but does
                // it also fall within the rotated interval?
                rejected = canvas.quickReject(rPx, rPy, rPx
                        + tileSize, rPy + tileSize,
                        Canvas.EdgeType.BW);
            }
            if (!rejected) {
                int xPos = xLoc2 & mask;
                tileCache.query(xPos, yLoc2, state.zoom, tileInfo);
                final boolean haveTile = tileInfo.tile != null;

                // Status 1 means a load is already in flight, so no new request is made.
                if (haveTile || tileInfo.status == 1) {
                    // remember to redraw once the pending tile arrives
                    if (tileInfo.status == 1) {
                        if (!pendingOverlays.contains(this)) {
                            pendingOverlays.add(this);
                        }
                    }
                } else {
                    loadTileRecursive(xPos, yLoc2, state.zoom, 2);
                }
                tileInfo.draw(canvas, rPx, rPy);
                tilesDrawn++;
                if (!haveTile) {
                    tilesMissing++;
                } else if (tileInfo.tile.lastAccess != -1) {
                    pendingScroll = true;
                }
            }
            // These are the spiral corners where the step direction turns 90 degrees.
            if (xLoc == yLoc ||
                    (xLoc < 0 && -xLoc == yLoc) ||
                    (xLoc > 0 && xLoc == 1 - yLoc)) {
                newDx = -dy;
                newDy = dx;
            } else {
                newDx = dx;
                newDy = dy;
            }
            int xLoc2New = xLoc2 + newDx;
            int yLoc2New = yLoc2 + newDy;
            // When the next step would leave the rectangle, the walk turns back instead of moving.
            if (top > yLoc2New || yLoc2New > bottom || left > xLoc2New
                    || xLoc2New > right) {
                xLoc = (((newDx & 0x1) << 1) - 1) * xLoc + ((newDy >> 1) & 0x1);
                dx = -newDx;
                yLoc = (((newDy & 0x1) << 1) - 1) * yLoc + ((dx >> 1) & 0x1);
                dy = -newDy;
            } else {
                xLoc += newDx;
                yLoc += newDy;
                dx = newDx;
                dy = newDy;
            }
        }

        // update our tuning numbers
        if (tilesDrawn > maxDrawn) {
            maxDrawn = tilesDrawn;

            computeTileSize(tileSizeOut);
            tileCache.maxCount = tileSizeOut[0];
            tileCache.tolerance = tileSizeOut[1];
        }

        canvas.restore();

        if (pendingScroll) {
            // API 16 and later sync the redraw to the next frame; older versions use a 10 ms
            // delay.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                mapView.viewState.postInvalidateOnAnimation();
            } else {
                mapView.viewState.postInvalidateDelayed(10);
            }
        }
    }

    private int lastLeft;
    private int lastTop;
    private int lastRight;
    private int lastBottom;
    private int lastZoom;

    /**
     * Invoked every time the visibility changes, shows and hides happen.
     */
    @Override
    public void onVisibilityChanged(boolean visibility) {
        super.onVisibilityChanged(visibility);
        reloadTiles();
    }

    /** Number of tiles drawn in the last pass. */
    public int tilesDrawn;

    /** How many tiles are missing. */
    public int tilesMissing;

    /** Whether loaded tiles are stamped with their arrival time. */
    protected boolean trackTime;

    /** Maximum number of tiles drawn. */
    protected int maxDrawn;

    /**
     * Computes the cache size and tolerance from the maximum number of tiles drawn.
     */
    public void computeTileSize(int[] out) {
        // With maxDrawn 20 and tileScale 1.2, count is 25 and extra is 4; tolerance is never below
        // 1.
        int count = (int) (maxDrawn * tileScale) + 1;
        int extra = count - maxDrawn - 1;

        out[0] = count;
        out[1] = Math.max(extra, 1);
    }

    /** Tracks how many multiples of the draw count we should maintain. */
    protected double tileScale = 1.2;

    /**
     * Holds the result of a cache query.
     */
    protected TileRenderer tileInfo = new TileRenderer();

    protected final QuadTree tileCache;

    /**
     * Returns true if the given tile is within viewable region.
     */
    protected final boolean isTileInView(int xLoc, int yLoc, int zoomLevel) {
        // get current bounds
        projection.updateBounds(tmpBounds);
        // see if we are within
        double size = 1 << zoomLevel;
        // Tile indices are compared with the bounds scaled by 2^zoom; x is not wrapped, so the
        // bounds shift by updateBounds matters here.
        return
                tmpBounds.minX * size <= xLoc && xLoc <= tmpBounds.maxX * size
                && tmpBounds.minY * size <= yLoc && yLoc <= tmpBounds.maxY * size;
    }

    private final Bounds tmpBounds = new Bounds();

    public abstract Tile getTile(int xLoc, int yLoc, int zoomLevel);

    @Override
    public void onResume() {
        super.onResume();
        reloadTiles();
    }

    public int getLockedZoom() {
        return -1;
    }

    public final void setZoomLocked(boolean locked) {
        // keepLevel -1 means no level is pinned; locking when already locked does nothing.
        if (locked && tileCache.keepLevel == -1) {
            // keep the tiles pinned to this level in memory
            tileCache.keepLevel = getLockedZoom();
            // Load any tiles that aren't part of the cache now
            reloadTiles();
        } else if (!locked && tileCache.keepLevel != -1) {
            tileCache.keepLevel = -1;
        }
    }

    public void clearTiles() {
        final QuadTree c = tileCache;
        // Reads next before reset so the walk does not depend on the link after the tile is reset.
        for (Tile head = c.head; head != null;) {
            Tile next = head.next;
            head.reset();
            head = next;
        }
        c.reset();
    }

    /** Resets the tile overlay so it can be used again. */
    public void reset() {
        clearTiles();
        zoomLevel = -1;
        tileCache.keepLevel = -1;
    }

    private void reloadTiles() {
        if (zoomLevel != -1) {
            int zoom = zoomLevel;

            if (visible) {
                // Load the current zoom level's tiles up again
                tileCache.keepLevel = zoomLevel;

                // Requests every tile at this level, 4^zoom in total, so this is costly at high
                // zoom.
                int len = 1 << zoom;
                for (int i = 0; i < len; i++) {
                    for (int j = 0; j < len; j++) {
                        tileCache.query(i, j, zoom, tileInfo);

                        if (tileInfo.tile == null && tileInfo.status != 1) {
                            loadTileRecursive(i, j, zoom, 2);
                        }
                    }
                }
            }
        }
    }
}
