// Stand-in for protobuf-lite 3.0's ExtensionRegistryLite (shrunk name i); no message here has extensions, so parsing passes null.
package com.google.c;

public final class i {
    private i() {
    }
}
