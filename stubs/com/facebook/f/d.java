// Stand-in for the phone-id SDK's phone id value (an id and its creation time)
package com.facebook.f;

public final class d {
    public final String a;
    public final long b;

    public d(String id, long timestamp) {
        this.a = id;
        this.b = timestamp;
    }
}
