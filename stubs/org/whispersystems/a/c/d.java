// Stand-in for libsignal's GroupSessionBuilder (shrunk name c.d): callers do its process() themselves on the store a.
package org.whispersystems.a.c;

import org.whispersystems.a.c.b.f;

public final class d {
    public final f a;

    public d(f store) {
        a = store;
    }
}
