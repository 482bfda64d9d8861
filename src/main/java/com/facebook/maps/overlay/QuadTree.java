/*
 * Stores map tiles in a compressed quad-tree rooted at tile (0, 0) of zoom 0. A child link may
 * skip zoom levels, and bitmap-less branch nodes are added only where two paths split. Tiles are
 * also kept in a doubly linked list from head to tail; insert and query move each tile they touch
 * to the tail, so head holds the least recently used. prune walks that list from head, dropping
 * bitmaps until the count fits, and then removes nodes left with one or no child.
 */
package com.facebook.maps.overlay;

import com.facebook.tiles.Tile;
import com.facebook.maps.tiles.overlay.diagnostics.Diagnostics;

/**
 * Quad-tree data structure for storing map tiles by zoom level.
 */
public final class QuadTree {

    private Tile root;

    // Maximum number of tiles that are allowed to hold bitmaps in memory.
    public int maxCount = -1;

    // Zoom level whose tiles are never pruned.
    public int keepLevel = -1;

    // Subtracted from maxCount when pruning.
    public int tolerance = 0;

    // Number of tiles currently holding bitmaps.
    private int nodeCount;

    public Tile head;
    Tile tail;

    public QuadTree() {
        reset();
    }

    // Builds an indented dump of the tree for debugging.
    private String describe(Tile tile, int maxDepth) {
        // Each nested level gains one more leading dash and an empty child slot prints as {x};
        // below maxDepth a subtree is replaced by <snip>.
        if (maxDepth < 0) {
            return "<snip>";
        }
        if (tile == null) {
            return "\n" + "{x}";
        }
        String s = "\n" + tile.toString();
        for (Tile t : tile.children) {
            s += describe(t, maxDepth - 1).replace("\n", "\n-");
        }
        return s;
    }

    public final void reset() {
        root = Tile.obtain(-1, -1);
        root.setCoords(0, 0, 0);
        head = tail = root;
        nodeCount = 0;
    }

    @Override
    public final String toString() {
        return describe(root, 10) + "\n";
    }

    /**
     * Fills {@code result} with the tile at the given coordinates, or with its
     * deepest ancestor holding a bitmap and its children.
     */
    public final void query(int x, int y, int zoom, TileRenderer result) {
        result.status = 0;

        result.tile = null;

        result.parentTile = null;

        for (int i = 0; i < 4; i++) {
            result.childTiles[i] = null;
        }

        result.column = x;
        result.row = y;
        result.level = zoom;

        Tile atom = root;
        // Descends while the node is above the wanted zoom and keeps the deepest ancestor holding
        // a bitmap as the fallback parentTile.
        while (atom.zoom < zoom) {
            if (atom.getBitmap() != null) {
                result.parentTile = atom;
            }
            Tile temp = atom.children[childIndex(x, y, zoom, atom.zoom)];
            // Stops when the slot is empty, when the child is deeper than the target, or when the
            // target coordinates shifted to the child's zoom differ from the child's, meaning the
            // compressed path leads elsewhere.
            if (temp == null || temp.zoom > zoom
                    || x >> (zoom - temp.zoom) != temp.x || y >> (zoom - temp.zoom) != temp.y) {
                break;
            }
            atom = temp;
        }

        if (atom.zoom == zoom && atom.x == x && atom.y == y) {
            if (atom.getBitmap() != null) {
                result.tile = atom;
            } else {
                // The exact tile has no bitmap, so it passes on its status and four children, and
                // those children move to the list tail as recently used.
                result.status = atom.status;
                System.arraycopy(atom.children, 0, result.childTiles, 0, 4);
                for (int i = 0; i < 4; i++) {
                    appendToList(atom.children[i]);
                }
            }
        }

        if (result.tile != null) {
            appendToList(result.tile);
        } else if (result.parentTile != null) {
            appendToList(result.parentTile);
        }
    }

    public final void insert(Tile tile) {
        if (tile.getBitmap() != null) {
            nodeCount++;
        }
        Tile atom = root;
        int index = childIndex(tile.x, tile.y, tile.zoom, atom.zoom);
        // Follows a child only while it is a strict ancestor of the new tile, checked by shifting
        // the tile's coordinates down to the child's zoom.
        while (atom.children[index] != null) {
            boolean canGoDeeper = false;
            Tile child = atom.children[index];
            if (tile.zoom > child.zoom) {
                int shift = tile.zoom - child.zoom;
                canGoDeeper = (tile.x >> shift == child.x && tile.y >> shift == child.y);
            }
            if (canGoDeeper) {
                atom = child;
                index = childIndex(tile.x, tile.y, tile.zoom, atom.zoom);
            } else {
                break;
            }
        }
        Tile child = atom.children[index];
        if (child == null) {
            atom.children[index] = tile;
        } else if (tile.zoom < child.zoom
                && child.x >> (child.zoom - tile.zoom) == tile.x
                && child.y >> (child.zoom - tile.zoom) == tile.y) {
            // The new tile is an ancestor of the existing child, so it takes the slot and the
            // child hangs beneath it.
            atom.children[index] = tile;
            tile.children[childIndex(child.x, child.y, child.zoom, tile.zoom)] = child;
        } else if (child.zoom == tile.zoom && child.x == tile.x && child.y == tile.y) {
            // Same coordinates: the old node leaves the list, its children move to the new tile,
            // and its bitmap, if it has one, comes off the count.
            unlink(child);
            System.arraycopy(child.children, 0, tile.children, 0, 4);
            atom.children[index] = tile;
            if (child.getBitmap() != null) {
                nodeCount--;
            }
            child.reset();
        } else {
            // The tiles diverge, so a branch node is made at their deepest common ancestor: both
            // are brought to the shallower zoom, then shifted together until they match. Example:
            // (3, 1) and (2, 0) at zoom 2 become (1, 0) after one shift, which gives a node (1, 0)
            // at zoom 1 with the tiles in slots 3 and 0.
            int shift = tile.zoom - child.zoom;
            int x = tile.x >> Math.max(shift, 0);
            int y = tile.y >> Math.max(shift, 0);
            int x2 = child.x >> Math.max(-shift, 0);
            int y2 = child.y >> Math.max(-shift, 0);
            int zoom = Math.min(tile.zoom, child.zoom);
            while (x != x2 || y != y2) {
                x >>= 1;
                y >>= 1;
                x2 >>= 1;
                y2 >>= 1;
                zoom--;
            }
            Tile node = Tile.obtain(-1, -1);
            node.setCoords(x, y, zoom);
            atom.children[index] = node;
            node.children[childIndex(child.x, child.y, child.zoom, zoom)] = child;
            node.children[childIndex(tile.x, tile.y, tile.zoom, zoom)] = tile;
            appendToList(node);
        }
        appendToList(tile);
        prune();
    }

    public final void prune() {
        long startTime = Diagnostics.now();
        try {
            if (maxCount == -1) {
                return;
            }
            // A maxCount of -1 has already turned pruning off. Room is added for every tile at
            // keepLevel, 1 << (keepLevel << 1) = 4^keepLevel tiles, so maxCount 100, tolerance 10
            // and keepLevel 2 give a limit of 90 + 16 = 106.
            int maxAllowed = maxCount - tolerance;
            if (keepLevel != -1) {
                maxAllowed += 1 << (keepLevel << 1);
            }
            if (nodeCount <= maxAllowed) {
                return;
            }
            // Drops bitmaps from least to most recently used and skips tiles at keepLevel and
            // tiles with a non-zero status; the count can stay above the limit if too few tiles
            // qualify.
            Tile cursor = head;
            while (nodeCount > maxAllowed && cursor != null) {
                if (cursor.getBitmap() != null) {
                    if (cursor.zoom == keepLevel) {
                    } else if (cursor.status != 0) {
                    } else {
                        cursor.setBitmap(null);
                        nodeCount--;
                    }
                }
                cursor = cursor.next;
            }
            boolean fixedUpAtom;
            // Repeats until a full pass changes nothing, because removing one node can leave its
            // own parent with one child or none.
            do {
                fixedUpAtom = false;
                for (Tile atom = head; atom != null; atom = atom.next) {
                    for (int i = 0; i < 4; i++) {
                        Tile child = atom.children[i];
                        if (child != null && child.status == 0 && child.getBitmap() == null) {
                            int childCount = 0;
                            int soleChild = -1;
                            for (int j = 0; j < 4; j++) {
                                if (child.children[j] != null) {
                                    childCount++;
                                    soleChild = j;
                                }
                            }
                            if (childCount == 1) {
                                // A bitmap-less, status-0 node with one child is bypassed by
                                // linking its parent straight to that child; a node with no
                                // children is removed outright.
                                atom.children[i] = child.children[soleChild];
                                unlink(child);
                                child.reset();
                                fixedUpAtom = true;
                            } else if (childCount == 0) {
                                atom.children[i] = null;
                                unlink(child);
                                child.reset();
                                fixedUpAtom = true;
                            }
                        }
                    }
                }
            } while (fixedUpAtom);
        } finally {
            Diagnostics.pruneTime.add(Diagnostics.now() - startTime);
        }
    }

    private void appendToList(Tile tile) {
        if (tile == null) {
            return;
        }
        // Unlinking first means a tile that is already listed moves to the tail instead of
        // appearing twice.
        unlink(tile);
        tail.next = tile;
        tile.prev = tail;
        tail = tile;
    }

    private void unlink(Tile tile) {
        if (tile == head) {
            head = tile.next;
        }
        if (tile == tail) {
            tail = tile.prev;
        }
        if (tile.next != null) {
            tile.next.prev = tile.prev;
        }
        if (tile.prev != null) {
            tile.prev.next = tile.next;
        }
        tile.next = tile.prev = null;
    }

    /**
     * Find index of child tile in an atom at wantedZoom, passing through
     * a basket tile of zoom level levelZoom.
     *
     * @param wantedZoom is the maximum tile zoom level (not the children's).
     * @param levelZoom  is the zoom level for the parent atom which this is a child of.
     */
    private static int childIndex(int x, int y, int wantedZoom, int levelZoom) {
        // Takes the bit of x and y for the level just below levelZoom, counted up from wantedZoom,
        // and packs them as x bit * 2 + y bit. Example: x = 5 and y = 2 at wantedZoom 3 under a
        // zoom-0 node give level 2, x bit 1, y bit 0 and index 2.
        int level = wantedZoom - levelZoom - 1;
        return ((x >> level) & 1) << 1 | ((y >> level) & 1);
    }
}
