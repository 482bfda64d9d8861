/*
 * A snapshot of a sticker pack's state for the picker. It is built from a mutable Builder, whose
 * public fields the constructor copies once. Every field except isNew is final, so a change in
 * download or install state needs a new Builder and a new pack; only isNew can be changed in
 * place.
 */
package com.lanvedor.stickers;

import java.util.List;

/** A sticker pack as the picker shows it: its stickers and its install, download and update state. */
public final class StickerPack {
    public final String id;
    public final String name;
    public final String publisher;
    public final List<Sticker> stickers;
    public final List<Sticker> previewStickers;
    public final boolean isDownloading;
    public final boolean isInstalled;
    public final boolean isThirdParty;
    public final boolean updateAvailable;
    public boolean isNew;

    public StickerPack(Builder builder) {
        this.id = builder.id;
        this.name = builder.name;
        this.publisher = builder.publisher;
        // The lists are shared with the Builder, not copied, so changing them through the Builder
        // later also changes this pack.
        this.stickers = builder.stickers;
        this.previewStickers = builder.previewStickers;
        this.isDownloading = builder.isDownloading;
        this.isInstalled = builder.isInstalled;
        this.isThirdParty = builder.isThirdParty;
        this.updateAvailable = builder.updateAvailable;
        this.isNew = builder.isNew;
    }

    public boolean hasUpdate() {
        // An available update counts only for an installed pack.
        return isInstalled && updateAvailable;
    }

    public static final class Builder {
        public String id;
        public String name;
        public String publisher;
        public List<Sticker> stickers;
        public List<Sticker> previewStickers;
        public boolean isDownloading;
        public boolean isInstalled;
        public boolean isThirdParty;
        public boolean updateAvailable;
        public boolean isNew;
    }
}
