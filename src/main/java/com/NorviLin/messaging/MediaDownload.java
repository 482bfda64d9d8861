/*
 * Immutable value describing a received profile photo, with a toString meant for logs.
 */
package com.NorviLin.messaging;

import com.NorviLin.jid.Jid;

import java.net.URL;

/**
 * A profile photo the server sent: the bytes or the url to fetch them from, the photo id and its
 * type (1 full, 2 preview).
 */
public final class MediaDownload {
    public final Jid jid;
    public final byte[] data;
    public final URL url;
    public final int id;
    public final byte type;

    public MediaDownload(Jid jid, byte[] data, URL url, int id, byte type) {
        this.jid = jid;
        this.data = data;
        this.url = url;
        this.id = id;
        this.type = type;
    }

    @Override
    public String toString() {
        // Prints the byte count instead of the bytes: a 2048-byte preview prints bytes=2048, and a
        // null data prints 0.
        return jid + " id=" + id + " type=" + type + " url=" + url + " bytes=" + (data == null ? 0 : data.length);
    }
}
