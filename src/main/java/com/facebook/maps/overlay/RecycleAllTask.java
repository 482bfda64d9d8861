/*
 * Runs BitmapPool.recycleEverything as a TaskRunner task, emptying every registered pool.
 */
package com.facebook.maps.overlay;

public final class RecycleAllTask extends TaskRunner.Task {

    @Override
    public final void run() {
        BitmapPool.recycleEverything();
    }
}
