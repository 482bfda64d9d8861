/*
 * Lets the recent-items cache store stickers through RecentEmojiCodec. A sticker's key is its file
 * path, an Entry pairs a sticker with its weight, and save and load turn the list into text lines
 * and back. load rebuilds each sticker through findShape, which returns null for a path that is no
 * longer a regular file, so those lines are dropped. Entries are matched by file path, not by
 * object identity.
 */
package com.lanvedor.stickers;

import com.NorviLin.picker.recent.EmojiWeightItem;
import com.NorviLin.picker.recent.RecentEmojiCodec;
import com.lanvedor.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/** Keeps recent stickers as "weight TAB file path" lines; stickers whose file is gone are dropped on load. */
final class RecentStickerCodec implements RecentEmojiCodec {
    private final File file;

    RecentStickerCodec(File file) {
        this.file = file;
    }

    static final class Entry implements EmojiWeightItem {
        final Sticker sticker;
        float weight;

        Entry(Sticker sticker, float weight) {
            this.sticker = sticker;
            this.weight = weight;
        }

        @Override
        public float getWeight() {
            return weight;
        }

        @Override
        public void setWeight(float weight) {
            this.weight = weight;
        }

        @Override
        public boolean matchesShape(Object item) {
            // Two items have the same shape when their filePath strings are equal; the cast
            // assumes item is a Sticker.
            return sticker.filePath.equals(((Sticker) item).filePath);
        }

        @Override
        public Object getShape() {
            return sticker;
        }
    }

    @Override
    public EmojiWeightItem createEntry(Object item, float weight) {
        return new Entry((Sticker) item, weight);
    }

    @Override
    public Object findShape(String key) {
        File stickerFile = new File(key);
        if (!stickerFile.isFile()) {
            return null;
        }
        Sticker sticker = new Sticker();
        // The id is rebuilt from the parent folder and the file name, so the key /x/pack1/s.webp
        // gives pack1/s.webp; all other Sticker fields stay unset.
        sticker.id = stickerFile.getParentFile().getName() + "/" + stickerFile.getName();
        sticker.filePath = key;
        return sticker;
    }

    @Override
    public String getKey(Object item) {
        return ((Sticker) item).filePath;
    }

    @Override
    public void save(List entries) {
        // FileWriter replaces the whole file on each save; an IOException is logged, and the file
        // keeps whatever lines were written before it.
        try (Writer out = new FileWriter(file)) {
            for (Object entry : entries) {
                out.write(((Entry) entry).weight + "\t" + getKey(((Entry) entry).sticker) + "\n");
            }
        } catch (IOException e) {
            Log.e("recentstickers/save", e);
        }
    }

    @Override
    public List<Entry> load() {
        List<Entry> entries = new ArrayList<>();
        if (!file.exists()) {
            return entries;
        }
        try (BufferedReader in = new BufferedReader(new FileReader(file))) {
            for (String line; (line = in.readLine()) != null; ) {
                int tab = line.indexOf('\t');
                // tab > 0 requires a non-empty weight before the tab, so a line with no tab, or
                // with a tab first, is skipped.
                Sticker sticker = tab > 0 ? (Sticker) findShape(line.substring(tab + 1)) : null;
                if (sticker != null) {
                    entries.add(new Entry(sticker, Float.parseFloat(line.substring(0, tab))));
                }
            }
        } catch (IOException | NumberFormatException e) {
            // The catch is outside the loop, so a bad weight or a read error ends the load at that
            // line, and the entries parsed before it are still returned.
            Log.e("recentstickers/load", e);
        }
        return entries;
    }
}
