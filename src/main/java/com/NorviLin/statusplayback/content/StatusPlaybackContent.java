/*
 * Base for one piece of status content shown inside a StatusPlaybackHost. Subclasses supply the
 * view, duration, filter check and lifecycle callbacks. This class gives them the host's context,
 * a way to plug a progress provider into the host's progress view, and finish, which ends the
 * item. Attaching registers the host with its controller and detaching unregisters it, unless a
 * subclass overrides these. Optional hooks default to doing nothing or returning false, except
 * isSwipeEnabled, which returns true.
 */
package com.NorviLin.statusplayback.content;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import com.NorviLin.LinkOpener;
import com.NorviLin.MessageWorker;
import com.NorviLin.StatusFilter;
import com.NorviLin.core.AppConfig;
import com.NorviLin.core.locale.StringResources;
import com.NorviLin.statusplayback.StatusPlaybackProgressView;

public abstract class StatusPlaybackContent {

    protected final MessageWorker listener;
    protected final LinkOpener chatInfo;
    protected final AppConfig settings;
    protected final StringResources messageStore;
    public final StatusPlaybackHost host;
    final StatusFilter parentView;

    StatusPlaybackContent(MessageWorker listener, LinkOpener chatInfo, AppConfig settings, StringResources messageStore, StatusFilter parentView, StatusPlaybackHost host) {
        this.listener = listener;
        this.chatInfo = chatInfo;
        this.settings = settings;
        this.messageStore = messageStore;
        this.host = host;
        this.parentView = parentView;
    }

    final Context getContext() {
        // The context comes from the host's root view, so subclass constructors can use it to
        // build their own views.
        return this.host.rootView.getContext();
    }

    final void setProgressProvider(StatusPlaybackProgressView.ProgressProvider progressProvider) {
        this.host.progressView.setProgressProvider(progressProvider);
    }

    final void refreshHost() {
        // Both image contents call this at the end of onPrepare to tell the host the content is
        // ready.
        this.host.onContentPrepared();
    }

    final void finish() {
        // The provider is removed even when paused; the completion itself is only posted when not
        // paused.
        setProgressProvider((StatusPlaybackProgressView.ProgressProvider) null);
        StatusPlaybackHost playbackHost = this.host;
        if (!playbackHost.paused) {
            // Completion is posted rather than run, so it happens after the current call, such as
            // a progress poll, returns; CompletionRunnable checks the pause flag again at that
            // point.
            playbackHost.handler.post(new CompletionRunnable(playbackHost));
        }
    }

    void onAttach() {
        StatusPlaybackHost playbackHost = this.host;
        playbackHost.controller.register(playbackHost);
    }

    void onDetach() {
        StatusPlaybackHost playbackHost = this.host;
        playbackHost.controller.unregister(playbackHost);
    }

    View getContentView() {
        return getView();
    }

    abstract View getView();

    public abstract void onStart();

    abstract void onStop();

    public abstract void onDestroy();

    abstract void onPrepare();

    public void onSizeChanged(int w, int h) {
    }

    abstract void onResume();

    abstract void onPauseContent();

    void onBoundsChanged(Rect bounds) {
    }

    void onWindowFocus(boolean focused) {
    }

    abstract void onRestart();

    /**
     * Returning true means the tap was consumed, and ContentClickListener then skips navigation.
     */
    public boolean onTap(float x, float y) {
        return false;
    }

    abstract boolean canHandle(StatusFilter filter);

    public void setPaused(boolean paused) {
    }

    abstract long getDuration();

    abstract void onDisplay();

    void onLongPress() {
    }

    public void onRelease() {
    }

    abstract void onHide();

    public abstract void onRecycle();

    public boolean isSwipeEnabled() {
        return true;
    }

    boolean isReady() {
        return false;
    }

    boolean isPlaying() {
        return false;
    }

    public boolean isLoaded() {
        return false;
    }
}
