/*
 * Plugs into Picasso to turn a URI with the "videoframe" scheme into a bitmap of a frame from the
 * video at the URI's path.
 */
package com.gb.atnfas;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.IOException;

/**
 * Lets Picasso show a video file's frame: load "<scheme>:<file path>".
 */
public class VideoRequestHandler extends RequestHandler {
    public String scheme = "videoframe";

    @Override
    public boolean canHandleRequest(Request data) {
        // Claims only URIs whose scheme matches exactly, so Picasso's other handlers keep every
        // other request.
        return scheme.equals(data.uri.getScheme());
    }

    @Override
    public Result load(Request request, int networkPolicy) throws IOException {
        // The URI path is the file path: "videoframe:/sdcard/a.mp4" reads /sdcard/a.mp4.
        Bitmap frame = ThumbnailUtils.createVideoThumbnail(request.uri.getPath(), MediaStore.Images.Thumbnails.MINI_KIND);
        // createVideoThumbnail returns null for a file it cannot decode. Throwing turns that into
        // a failed Picasso load instead of an empty bitmap.
        if (frame == null) throw new IOException("no frame in " + request.uri.getPath());
        return new Result(frame, Picasso.LoadedFrom.DISK);
    }
}
