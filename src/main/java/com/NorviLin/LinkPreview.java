/*
 * Mutable result of a page fetch; isValid accepts a preview that has a title or a description, so
 * an image or video alone does not count.
 */
package com.NorviLin;

/** What a web page says about itself in its og: meta tags. */
public final class LinkPreview {
    public String url;
    public String title;
    public String description;
    public byte[] thumbnail;
    public Video video;

    public boolean isValid() {
        return title != null || description != null;
    }

    public static final class Video {
        public final String url;

        Video(String url) {
            this.url = url;
        }
    }
}
