// Stand-in for ExoPlayer 2's file data source (shrunk name j.m): only its exception a_2, an IOException wrapping the cause.
package com.google.android.exoplayer2.j;

import java.io.IOException;

public final class m {
    public static final class a_2 extends IOException {
        public a_2(IOException cause) {
            super(cause);
        }
    }
}
