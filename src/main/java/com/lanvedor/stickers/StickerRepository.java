/*
 * Reads installed sticker packs and starred stickers straight from the file system on every call,
 * with no cache, so each list reflects the folders at that moment. getInstalledPacks turns each
 * folder into a StickerPack through listStickers, toSticker and readMeta. updatePack rewrites a
 * pack's metadata file, and getStarredStickers resolves the starred list against the same folders.
 * toSticker builds sticker ids in the same pack/file form the starred file uses, which is how
 * starred entries map back to files. The shared instance lives under the app's files directory,
 * while other instances may point at any root.
 */
package com.lanvedor.stickers;

import com.NorviLin.core.AppComponent;
import com.lanvedor.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Installed sticker packs, one folder each under files/stickers: the folder name is the pack id, its
 * .webp/.png files are the stickers (in name order) and pack.json holds name, publisher and flags.
 * The file "starred" lists starred sticker ids ("pack/file"), one a line.
 */
public final class StickerRepository {
    /**
     * Created lazily by getInstance; it is volatile so the double-checked lock below publishes a
     * fully built object to other threads.
     */
    private static volatile StickerRepository instance;
    private static final String PACK_FILE = "pack.json";

    /** Pack writes run here, one at a time and off the main thread. */
    public final Executor writeQueue = Executors.newSingleThreadExecutor();
    private final File root;

    public StickerRepository(File root) {
        this.root = root;
    }

    public static StickerRepository getInstance() {
        if (instance == null) {
            synchronized (StickerRepository.class) {
                if (instance == null) {
                    instance = new StickerRepository(new File(AppComponent.instance.appContext.getFilesDir(), "stickers"));
                }
            }
        }
        return instance;
    }

    /** The installed packs, in {@link StickerPackComparator} order; a pack without stickers is skipped. */
    public List<StickerPack> getInstalledPacks() {
        List<StickerPack> packs = new ArrayList<>();
        File[] dirs = root.listFiles(File::isDirectory);
        // listFiles returns null when root does not exist or cannot be read, so a missing stickers
        // folder means no packs rather than an error.
        if (dirs == null) {
            return packs;
        }
        for (File dir : dirs) {
            StickerPack.Builder builder = new StickerPack.Builder();
            builder.id = dir.getName();
            builder.stickers = listStickers(dir);
            // A folder with no .webp or .png files is logged and left out of the result.
            if (builder.stickers.isEmpty()) {
                Log.w("stickerrepository/empty-pack " + builder.id);
                continue;
            }
            JSONObject meta = readMeta(dir);
            // A missing or unparsable pack.json yields an empty object, so the name falls back to
            // the folder name, the publisher to empty text and every flag to false.
            builder.name = meta.optString("name", builder.id);
            builder.publisher = meta.optString("publisher", "");
            builder.isThirdParty = meta.optBoolean("third_party");
            builder.isNew = meta.optBoolean("new");
            builder.updateAvailable = meta.optBoolean("update_available");
            // Up to four previews: a pack of 2 stickers gives both, and a pack of 9 gives the
            // first 4. subList is a view backed by the stickers list.
            builder.previewStickers = builder.stickers.subList(0, Math.min(4, builder.stickers.size()));
            builder.isInstalled = true;
            packs.add(new StickerPack(builder));
        }
        // Ordering is left to StickerPackComparator, so the folder listing order is never relied
        // on.
        Collections.sort(packs, new StickerPackComparator(false));
        return packs;
    }

    /** Stores the pack's name, publisher and flags in its folder. */
    public void updatePack(StickerPack pack) {
        File dir = new File(root, pack.id);
        try {
            // Starting from the existing metadata keeps any keys other than the five written here.
            JSONObject meta = readMeta(dir);
            meta.put("name", pack.name).put("publisher", pack.publisher).put("third_party", pack.isThirdParty)
                    .put("new", pack.isNew).put("update_available", pack.updateAvailable);
            // The file is overwritten in full. A missing pack folder makes the stream fail with an
            // IOException, which is logged, and then nothing is written.
            try (OutputStream out = new FileOutputStream(new File(dir, PACK_FILE))) {
                out.write(meta.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException | JSONException e) {
            Log.e("stickerrepository/update " + pack.id, e);
        }
    }

    /** The starred stickers whose files are still installed, in the order they were starred. */
    public List<Sticker> getStarredStickers() {
        List<Sticker> starred = new ArrayList<>();
        File file = new File(root, "starred");
        if (!file.exists()) {
            return starred;
        }
        // Holds one id per line. trim drops surrounding spaces and a trailing carriage return, and
        // blank lines are skipped. Duplicate lines are kept, so a sticker listed twice appears
        // twice.
        for (String id : read(file).split("\n")) {
            // An id such as cats/01.webp resolves to that file inside the cats folder, so entries
            // whose pack or file is gone are dropped here.
            File stickerFile = new File(root, id.trim());
            if (!id.trim().isEmpty() && stickerFile.isFile()) {
                starred.add(toSticker(stickerFile));
            }
        }
        return starred;
    }

    private static List<Sticker> listStickers(File dir) {
        File[] files = dir.listFiles((d, name) -> name.endsWith(".webp") || name.endsWith(".png"));
        List<Sticker> stickers = new ArrayList<>();
        if (files != null) {
            // Files are ordered by path name, so 10.webp sorts before 2.webp; this becomes the
            // pack's sticker order.
            Arrays.sort(files);
            for (File file : files) {
                stickers.add(toSticker(file));
            }
        }
        return stickers;
    }

    private static Sticker toSticker(File file) {
        Sticker sticker = new Sticker();
        // The id is the folder name plus the file name, e.g. cats/01.webp, the same form the
        // starred file stores.
        sticker.id = file.getParentFile().getName() + "/" + file.getName();
        sticker.filePath = file.getAbsolutePath();
        return sticker;
    }

    private static JSONObject readMeta(File dir) {
        File file = new File(dir, PACK_FILE);
        // A parse failure is logged and then treated like a missing file.
        if (file.exists()) {
            try {
                return new JSONObject(read(file));
            } catch (JSONException e) {
                Log.w("stickerrepository/bad-meta " + dir.getName());
            }
        }
        return new JSONObject();
    }

    private static String read(File file) {
        try (InputStream in = new FileInputStream(file)) {
            // The buffer is sized from the length at open time. If the file shrinks meanwhile,
            // only the bytes actually read are decoded, and any growth is not read.
            byte[] data = new byte[(int) file.length()];
            int n = 0;
            // A single read may return fewer bytes than asked for, so the loop continues until the
            // buffer is full or the stream reports no more data.
            for (int r; n < data.length && (r = in.read(data, n, data.length - n)) > 0; n += r) {
            }
            return new String(data, 0, n, StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.e("stickerrepository/read " + file.getName(), e);
            // Callers get empty text on a read failure instead of an exception.
            return "";
        }
    }
}
