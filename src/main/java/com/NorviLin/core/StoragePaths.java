/*
 * Gives the app's named folders on shared storage through AppComponent's context, which must be
 * set first. The single instance holds no state of its own.
 */
package com.NorviLin.core;

import java.io.File;

/** The app's folders on shared storage (beside MediaStorage's Media folder). */
public final class StoragePaths {
    public static final StoragePaths instance = new StoragePaths();

    private StoragePaths() {
    }

    /** The named folder, made when missing; null when shared storage has none. */
    public File getDirectory(String name) {
        return AppComponent.instance.context.getExternalFilesDir(name);
    }
}
