/*
 * Keeps fixed-capacity stacks of reusable objects and registers every pool in one shared static
 * list so all of them can be emptied at once. Items go in with add and come back out
 * last-in-first-out with pop. recycleAll and recycleEverything empty pools and recycle any Bitmap
 * they still hold.
 */
package com.facebook.maps.overlay;

import android.graphics.Bitmap;

import java.util.Vector;

public final class BitmapPool<T> {

    private final static Vector<BitmapPool> allPools = new Vector<BitmapPool>();
    private final Object[] items;
    private int size;

    public BitmapPool(int size) {
        items = new Object[size];
        // Nothing in this class removes a pool from the list, so recycleEverything reaches each
        // pool ever created.
        allPools.add(this);
    }

    public static void recycleEverything() {
        synchronized (allPools) {
            for (int i = 0, n = allPools.size(); i < n; i++) {
                allPools.get(i).recycleAll();
            }
        }
    }

    /**
     * Rejects an item the pool already holds, compared by identity, and any item once the pool is
     * full; both cases return false.
     */
    public synchronized boolean add(T item) {
        boolean found = false;
        for (int i = 0; i < size; i++) {
            if (items[i] == item) {
                found = true;
                break;
            }
        }
        if (!found && size < items.length) {
            items[size++] = item;
            return true;
        }
        return false;
    }

    public synchronized T pop() {
        if (size > 0) {
            @SuppressWarnings("unchecked")
            T t = (T) items[--size];
            items[size] = null;
            return t;
        }
        return null;
    }

    /**
     * Only items still held are recycled, so a Bitmap taken out with pop is left alone.
     */
    public synchronized void recycleAll() {
        for (int i = 0, n = items.length; i < n; i++) {
            Object item = items[i];
            if (item != null && item instanceof Bitmap) {
                Bitmap bitmap = (Bitmap) item;
                bitmap.recycle();
            }
            items[i] = null;
        }
        size = 0;
    }
}
