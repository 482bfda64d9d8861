/*
 * Shared string constants: the server-props preferences file name and the app's resource URI
 * prefix.
 */
package com.NorviLin.constants;

public final class AppConstants {
    public static final String serverPropsPrefName = "com.NorviLin_server_props";
    /** Prefix of the app's own resource URIs; a resource id is appended. */
    public static final String baseUri = "android.resource://com.NorviLin/";

    private AppConstants() {
    }
}
