package com.NorviLin.statusplayback.content;

import android.content.Context;

import com.NorviLin.videoplayback.VideoPlayer;

/** Plays a status video whose file is still downloading: once through, never looped. */
final class NonLoopingVideoPlayer extends VideoPlayer {

    NonLoopingVideoPlayer(Context context, String path) {
        super(context, path);
    }

    @Override
    public void setLooping(boolean looping) {
        super.setLooping(false);
    }
}
