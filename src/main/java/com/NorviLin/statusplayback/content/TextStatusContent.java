/*
 * Shows a status's text centred in white on dark grey and ends it after 4.5 seconds of playing
 * time. A PlaybackTimer measures elapsed time: onPrepare restarts it and posts finish on the
 * host's handler for when the time runs out, a pause stops the timer and drops that post, and a
 * restart resumes the timer and reposts for only the time left. The same elapsed time drives the
 * progress bar as a percentage.
 */
package com.NorviLin.statusplayback.content;

import android.graphics.Color;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.NorviLin.LinkOpener;
import com.NorviLin.MessageWorker;
import com.NorviLin.StatusFilter;
import com.NorviLin.core.AppConfig;
import com.NorviLin.core.locale.StringResources;

/** A text status: its text on a plain background for a fixed time. */
final class TextStatusContent extends StatusPlaybackContent {
    private final TextView textView;
    private final PlaybackTimer timer = new PlaybackTimer(4500L);
    private final Runnable end = this::finish;

    TextStatusContent(MessageWorker messageWorker, LinkOpener linkOpener, AppConfig appConfig, StringResources stringResources, StatusPlaybackHost playbackHost) {
        // No filter is passed up; canHandle checks the message against whatever filter it is
        // given.
        super(messageWorker, linkOpener, appConfig, stringResources, null, playbackHost);
        this.textView = new TextView(getContext());
        this.textView.setId(com.NorviLin.R.id.status_text);
        this.textView.setGravity(Gravity.CENTER);
        this.textView.setBackgroundColor(Color.DKGRAY);
        this.textView.setTextColor(Color.WHITE);
        this.textView.setText(playbackHost.currentItem.getMessage().getText());
    }

    @Override
    View getView() {
        return this.textView;
    }

    @Override
    void onPrepare() {
        // Percentage of the 4500 ms played, capped at 100: 2250 ms elapsed gives 50.
        setProgressProvider(() -> Math.min(100.0f, this.timer.getElapsed() * 100.0f / this.timer.duration));
        refreshHost();
        this.timer.restart();
        schedule();
    }

    private void schedule() {
        // Dropping any earlier post first keeps finish from running twice.
        this.host.handler.removeCallbacks(this.end);
        // Fires after the time left: a timer paused at 3000 ms and restarted posts finish 1500 ms
        // past the current uptime.
        this.host.handler.postAtTime(this.end, SystemClock.uptimeMillis() + this.timer.duration - this.timer.getElapsed());
    }

    @Override
    void onPauseContent() {
        this.timer.pause();
        this.host.handler.removeCallbacks(this.end);
    }

    @Override
    void onRestart() {
        this.timer.start();
        schedule();
    }

    @Override
    void onResume() {
    }

    @Override
    public void onStart() {
    }

    @Override
    void onStop() {
        this.host.handler.removeCallbacks(this.end);
    }

    @Override
    public void onDestroy() {
        this.host.handler.removeCallbacks(this.end);
    }

    @Override
    boolean canHandle(StatusFilter filter) {
        return StatusPlaybackHost.matches(filter, this.host.currentItem.getMessage());
    }

    @Override
    long getDuration() {
        return this.timer.duration;
    }

    @Override
    void onDisplay() {
    }

    @Override
    void onHide() {
        // Leaving the screen pauses the timer and its pending finish, so time off screen is not
        // counted.
        onPauseContent();
    }

    @Override
    public void onRecycle() {
    }

    @Override
    boolean isPlaying() {
        // Follows the host's flags rather than the timer.
        return this.host.playing && !this.host.paused;
    }
}
