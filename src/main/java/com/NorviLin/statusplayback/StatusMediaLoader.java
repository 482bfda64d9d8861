package com.NorviLin.statusplayback;

import com.NorviLin.AppConfig;
import com.NorviLin.protocol.media.MediaMessage;
import com.lanvedor.media.download.DownloadManager;

/** Fetches the media of statuses before they are played; one shared by every playback fragment. */
public final class StatusMediaLoader {
    public static StatusMediaLoader instance;
    final AppConfig appConfig;
    final DownloadManager downloadManager;

    public StatusMediaLoader(AppConfig appConfig, DownloadManager downloadManager) {
        this.appConfig = appConfig;
        this.downloadManager = downloadManager;
    }
}
