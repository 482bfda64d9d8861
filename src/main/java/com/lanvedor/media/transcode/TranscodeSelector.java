/*
 * One lazily created shared selector turns each queued request into a Runnable that either
 * transcodes or copies. It then calls onDone once, whether the work returned normally or threw an
 * IOException or RuntimeException, passing the output file on success and null on failure.
 */
package com.lanvedor.media.transcode;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

import com.lanvedor.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Picks how a request runs: its own transcode where the device has an H.264 encoder, else a plain
 * copy of the input (as under Robolectric, whose codec list is empty).
 */
public final class TranscodeSelector {
    private static volatile TranscodeSelector instance;

    public static TranscodeSelector getInstance() {
        if (instance == null) {
            synchronized (TranscodeSelector.class) {
                if (instance == null) {
                    instance = new TranscodeSelector();
                }
            }
        }
        return instance;
    }

    static boolean hasEncoder() {
        // The codec list is read anew on every run, not cached; an empty list returns false, so
        // the request is copied.
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (info.isEncoder()) {
                for (String type : info.getSupportedTypes()) {
                    if ("video/avc".equalsIgnoreCase(type)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public final Runnable select(final TranscodeRequest request) {
        return () -> {
            File result = null;
            try {
                if (hasEncoder()) {
                    request.transcode();
                } else {
                    Log.i("transcodeselector/no-encoder copying " + request.id);
                    request.copy();
                }
                // Set only after transcode or copy has returned, so a throw leaves result null.
                result = request.output;
            } catch (IOException | RuntimeException e) {
                Log.e("transcodeselector/failed " + request.id, e);
            }
            // Kept outside the try so the request also hears about failure; an exception thrown by
            // onDone itself reaches the executor.
            request.onDone(result);
        };
    }
}
