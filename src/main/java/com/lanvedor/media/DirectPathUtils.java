/*
 * Lazily creates one shared instance bound to the ConnectionManager singleton and uses it to check
 * that a direct path URI carries both the "oe" and "oh" query parameters, reporting any path that
 * lacks them.
 */
package com.lanvedor.media;

import android.net.Uri;
import android.text.TextUtils;

import com.NorviLin.ConnectionManager;
import com.lanvedor.util.Log;

public class DirectPathUtils {

    /**
     * Volatile so the double-checked locking in getInstance never sees a partly built instance.
     */
    private static volatile DirectPathUtils instance;
    private final ConnectionManager reporter;

    private DirectPathUtils(ConnectionManager reporter) {
        this.reporter = reporter;
    }

    public static DirectPathUtils getInstance() {
        if (instance == null) {
            synchronized (DirectPathUtils.class) {
                if (instance == null) {
                    instance = new DirectPathUtils(ConnectionManager.getInstance());
                }
            }
        }
        return instance;
    }

    /**
     * Null or empty input is returned as it is; a path with only "oe" but no "oh" is logged,
     * reported with count 1 and turned into null; a path with both is returned unchanged.
     */
    public final String validateDirectPath(String directPath) {
        if (TextUtils.isEmpty(directPath)) {
            return directPath;
        }
        Uri uri = Uri.parse(directPath);
        if (uri.getQueryParameter("oe") == null || uri.getQueryParameter("oh") == null) {
            Log.e("DirectPathUtils/direct_path missing signature or expiry " + directPath);
            this.reporter.report("Invalid direct_path", 1);
            return null;
        }
        return directPath;
    }
}
