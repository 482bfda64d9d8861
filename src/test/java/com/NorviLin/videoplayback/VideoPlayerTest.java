/*
 * Drives VideoPlayer on Robolectric's shadow media player with a 10-second fake clip. One test
 * checks that stopping and starting again resumes at the position already reached. The other
 * checks that the player's view sizes itself to the clip's aspect ratio rather than to the space
 * it is offered.
 */
package com.NorviLin.videoplayback;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {

    @Test
    public void aStoppedVideoResumesWhereItStopped() {
        // The fake media has a duration of 10000 ms and no preparation delay, so playback begins
        // as soon as it is started.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        VideoPlayer player = VideoPlayer.create(RuntimeEnvironment.getApplication(), "/sdcard/clip.mp4", false);
        player.start();
        // Advancing the main looper by 3 seconds moves the shadow player's position to 3000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        player.stop();
        player.start();
        // the new decoder's seek completes
        shadowOf(Looper.getMainLooper()).idle();
        // The stop discarded the decoder, so 3000 here means the position was carried over and
        // sought to.
        assertEquals(3000, player.getCurrentPosition());
    }

    @Test
    public void theViewKeepsTheVideosAspectRatio() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        // a 640 x 360 video
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> {
            // The shadow player is given its video size through reflection.
            ReflectionHelpers.setField(shadow, "videoWidth", 640);
            ReflectionHelpers.setField(shadow, "videoHeight", 360);
        });
        VideoPlayer player = VideoPlayer.create(RuntimeEnvironment.getApplication(), "/sdcard/clip.mp4", false);
        player.start();
        View view = player.getView();
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        assertEquals(1000, view.getMeasuredWidth());
        // Height follows the clip's ratio and not the exact 1000 spec: 1000 × 360 / 640 = 562.5,
        // truncated to 562.
        assertEquals(562, view.getMeasuredHeight());
    }
}
