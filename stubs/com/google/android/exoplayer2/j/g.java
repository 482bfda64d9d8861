// Stand-in for ExoPlayer 2's DataSpec (shrunk name j.g): only the read position d that the code uses.
package com.google.android.exoplayer2.j;

public final class g {
    public final long d;

    public g(long position) {
        d = position;
    }
}
