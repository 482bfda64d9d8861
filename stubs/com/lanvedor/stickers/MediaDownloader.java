// Stand-in for the media downloader that fetched status-ad assets (creative, advertiser picture,
// link image) from the ad network's media hosts: ads are not rebuilt, so it fetches nothing and
// every download reports failure, which leaves the ad unconsumed.
package com.lanvedor.stickers;

import java.io.File;

public final class MediaDownloader {
    private static final MediaDownloader INSTANCE = new MediaDownloader();

    public static MediaDownloader getInstance() {
        return INSTANCE;
    }

    public boolean downloadFile(String url, File file, int retries) {
        return false;
    }
}
