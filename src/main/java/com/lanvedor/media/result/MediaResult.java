/*
 * Immutable record of one upload; the mediaKey array is stored as given, not copied.
 * MediaUploadTask passes a null url or directPath when the host's answer lacks them.
 */
package com.lanvedor.media.result;

/** Where an uploaded media file went and the keys and hashes its messages carry. */
public final class MediaResult {
    public final String url;
    public final String directPath;
    public final byte[] mediaKey;
    public final String fileSha256;
    public final String fileEncSha256;

    public MediaResult(String url, String directPath, byte[] mediaKey, String fileSha256, String fileEncSha256) {
        this.url = url;
        this.directPath = directPath;
        this.mediaKey = mediaKey;
        this.fileSha256 = fileSha256;
        this.fileEncSha256 = fileEncSha256;
    }
}
