// Stand-in for ExoPlayer 2's DataSource (shrunk name j.e): open a(DataSpec), read a(byte[], int, int), getUri a(), close b().
package com.google.android.exoplayer2.j;

import android.net.Uri;

import java.io.IOException;

public interface e {
    long a(g dataSpec) throws IOException;

    int a(byte[] buffer, int offset, int length) throws IOException;

    Uri a();

    void b() throws IOException;
}
