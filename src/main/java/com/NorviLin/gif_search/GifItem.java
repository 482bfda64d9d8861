/*
 * Immutable value for one search result, holding three renditions and their alias fields.
 */
package com.NorviLin.gif_search;

/**
 * One GIF result: the full clip (primary), the small animated version (preferred, also gif) and a
 * still (secondary, also preview); source is the provider type it came from.
 */
public final class GifItem {
    public final String id;
    public final Rendition primary;
    public final Rendition preferred;
    public final Rendition secondary;
    public final Rendition gif;
    public final Rendition preview;
    public final int source;
    public final int providerType;
    public final boolean fromMessage;

    public GifItem(String id, Rendition primary, Rendition preferred, Rendition secondary, int source, boolean fromMessage) {
        this.id = id;
        this.primary = primary;
        // gif and preferred are the same object, and so are preview and secondary, while
        // providerType equals source. Changing one assignment would make an alias disagree with
        // its pair.
        this.preferred = this.gif = preferred;
        this.secondary = this.preview = secondary;
        this.source = this.providerType = source;
        this.fromMessage = fromMessage;
    }

    /**
     * A URL with pixel dimensions. ProviderB fills a missing width or height with 0.
     */
    public static final class Rendition {
        public final String url;
        public final int width;
        public final int height;

        public Rendition(String url, int width, int height) {
            this.url = url;
            this.width = width;
            this.height = height;
        }
    }
}
