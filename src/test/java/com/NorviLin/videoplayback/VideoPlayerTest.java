package com.NorviLin.videoplayback;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {

    @Test
    public void aStoppedVideoResumesWhereItStopped() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        VideoPlayer player = VideoPlayer.create(RuntimeEnvironment.getApplication(), "/sdcard/clip.mp4", false);
        player.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        player.stop();
        player.start();
        // the new decoder's seek completes
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3000, player.getCurrentPosition());
    }
}
