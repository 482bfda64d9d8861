/*
 * Keeps the recently used doodle shapes on disk as a JSON array of tag and weight pairs in the
 * app's files directory, and acts as the codec a recents cache calls to create, key, save and load
 * entries. The constructor builds a tag index over the catalog shapes once. findShape and load
 * resolve saved tags through that index, so a tag no longer in the catalog is dropped on load.
 * save overwrites the whole file on each call. When reading fails, load deletes the file and
 * returns an empty list.
 */
package com.NorviLin.doodle.shapepicker;

import android.util.JsonReader;
import android.util.JsonWriter;

import com.NorviLin.core.AppComponent;
import com.NorviLin.picker.recent.EmojiWeightItem;
import com.NorviLin.picker.recent.RecentEmojiCodec;
import com.lanvedor.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RecentStickerHelper implements RecentEmojiCodec {
    /**
     * Filled lazily by ShapeCache.getInstance under a lock on this class; it is volatile so the
     * assigned helper is visible to other threads.
     */
    public static volatile RecentStickerHelper instance;
    private final AppComponent context;
    /**
     * Built once from the catalog in the constructor and only read afterwards; if two catalog
     * shapes share a tag, the later one replaces the earlier.
     */
    private final Map<String, Shape> shapesByTag;

    /**
     * Pairs a shape with its recency weight; two entries count as the same shape when their tags
     * are equal, even if the objects differ.
     */
    static final class RecentEntry implements EmojiWeightItem {
        Shape shape;
        float weight;

        public RecentEntry(Shape shape, Float weight) {
            this.shape = shape;
            this.weight = weight;
        }

        @Override
        public final float getWeight() {
            return this.weight;
        }

        @Override
        public final void setWeight(float weight) {
            this.weight = weight;
        }

        /**
         * The argument must be a Shape, otherwise the cast throws ClassCastException.
         */
        @Override
        public final boolean matchesShape(Object object) {
            Shape other = (Shape) object;
            return this.shape.getTag().equals(other.getTag());
        }

        @Override
        public final Object getShape() {
            return this.shape;
        }
    }

    public RecentStickerHelper(AppComponent appComponent) {
        this.context = appComponent;

        List<Shape> shapeEntries = ShapeCatalog.getShapes();
        this.shapesByTag = new ConcurrentHashMap<String, Shape>();
        for (Shape shapeEntry : shapeEntries) {
            this.shapesByTag.put(shapeEntry.getTag(), shapeEntry);
        }
    }

    @Override
    public final EmojiWeightItem createEntry(Object object, float f) {
        Shape shape = (Shape) object;
        return new RecentEntry(shape, f);
    }

    @Override
    public final Object findShape(String string) {
        return this.shapesByTag.get(string);
    }

    @Override
    public final String getKey(Object object) {
        return ((Shape) object).getTag();
    }

    @Override
    public final void save(List list) {
        try {
            JsonWriter jsonWriter = new JsonWriter(new OutputStreamWriter(new FileOutputStream(new File(this.context.appContext.getFilesDir(), "content_stickers")), "UTF-8"));
            Throwable throwable = null;
            try {
                try {
                    jsonWriter.setIndent("");
                    jsonWriter.beginArray();
                    Iterator<RecentEntry> iterator = list.iterator();
                    while (iterator.hasNext()) {
                        RecentEntry recentEntry = iterator.next();
                        jsonWriter.beginObject();
                        jsonWriter.name("tag").value(recentEntry.shape.getTag());
                        jsonWriter.name("weight").value(recentEntry.weight);
                        jsonWriter.endObject();
                    }
                    jsonWriter.endArray();
                }
                catch (Throwable throwable2) {
                    throwable = throwable2;
                    throw throwable2;
                }
            }
            catch (Throwable throwable3) {
                // Closes the writer before rethrowing; a failure during close is attached as
                // suppressed to the first error instead of replacing it.
                if (throwable != null) {
                    try {
                        jsonWriter.close();
                    }
                    catch (Throwable throwable4) {
                        throwable.addSuppressed(throwable4);
                    }
                }
                else {
                    jsonWriter.close();
                }
                throw throwable3;
            }
            jsonWriter.close();
        }
        catch (IOException iOException) {
            Log.e(iOException);
        }
    }

    @Override
    public final List<RecentEntry> load() {
        List<RecentEntry> object = null;
        File file = new File(this.context.appContext.getFilesDir(), "content_stickers");
        if (file.exists()) {
            try {
                JsonReader jsonReader = new JsonReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
                ArrayList<RecentEntry> arrayList = new ArrayList<RecentEntry>();
                Throwable throwable = null;
                try {
                    try {
                        jsonReader.beginArray();
                        while (jsonReader.hasNext()) {
                            jsonReader.beginObject();
                            String string = null;
                            Float f = null;
                            while (jsonReader.hasNext()) {
                                String string2 = jsonReader.nextName();
                                int n2 = -1;
                                // The hash switch only preselects a case; the equals check inside
                                // each case confirms the name, and any other name leaves n2 at -1
                                // so its value is skipped.
                                switch (string2.hashCode()) {
                                    case -791592328: {
                                        if (!string2.equals("weight")) break;
                                        n2 = 1;
                                        break;
                                    }
                                    case 114586: {
                                        if (!string2.equals("tag")) break;
                                        n2 = 0;
                                        break;
                                    }
                                }
                                switch (n2) {
                                    default: {
                                        jsonReader.skipValue();
                                        continue;
                                    }
                                    case 0: {
                                        string = jsonReader.nextString();
                                        continue;
                                    }
                                    case 1: {
                                        // Weights are read as double and narrowed to float; this
                                        // case leaves the switch and ends the iteration, as the
                                        // continue does in the other cases.
                                        f = (float) jsonReader.nextDouble();
                                    }
                                }
                            }
                            jsonReader.endObject();
                            if (string != null && f != null && this.shapesByTag.keySet().contains(string)) {
                                arrayList.add(new RecentEntry(this.shapesByTag.get(string), f));
                                continue;
                            }
                            Log.e("recentcontentstickerhelper/init/tag=" + string);
                        }
                    }
                    catch (Throwable throwable2) {
                        throwable = throwable2;
                        throw throwable2;
                    }
                }
                catch (Throwable throwable3) {
                    if (throwable != null) {
                        try {
                            jsonReader.close();
                        }
                        catch (Throwable throwable4) {
                            throwable.addSuppressed(throwable4);
                        }
                    }
                    else {
                        jsonReader.close();
                    }
                    throw throwable3;
                }
                // The parsed entries are kept even if closing the reader fails.
                object = arrayList;
                jsonReader.close();
            }
            catch (Exception exception) {
                Log.e("recentcontentstickerhelper/init", exception);
                file.delete();
            }
        }
        if (object == null) {
            object = new ArrayList();
        }
        return object;
    }
}
