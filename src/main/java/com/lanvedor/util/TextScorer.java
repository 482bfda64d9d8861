/*
 * Loads a table of word weights once from the text_scores.txt asset and scores a text as the mean
 * weight of its words. getInstance builds the single instance lazily, using double-checked locking
 * on the volatile field, so the asset is read at most once. isEnabled is false when the table ends
 * up empty. That covers a missing asset, a bad weight and a file with no usable lines. score still
 * runs then and returns 0.
 */
package com.lanvedor.util;

import com.NorviLin.core.AppComponent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Scores received texts with a word-weight model from the asset text_scores.txt ("word TAB
 * weight" lines); without that asset it is disabled.
 */
public final class TextScorer {
    private static volatile TextScorer instance;
    private final Model model;

    private TextScorer(Model model) {
        this.model = model;
    }

    public static TextScorer getInstance() {
        if (instance == null) {
            synchronized (TextScorer.class) {
                if (instance == null) {
                    instance = new TextScorer(Model.load());
                }
            }
        }
        return instance;
    }

    public boolean isEnabled() {
        return !model.weights.isEmpty();
    }

    public Model getModel() {
        return model;
    }

    public static final class Model {
        final Map<String, Double> weights = new HashMap<>();

        static Model load() {
            Model model = new Model();
            // The asset is read as UTF-8, and the reader closes when the loop ends or throws.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                    AppComponent.instance.context.getAssets().open("text_scores.txt"), StandardCharsets.UTF_8))) {
                for (String line; (line = reader.readLine()) != null; ) {
                    String[] fields = line.split("\t");
                    // Lines without exactly one tab are skipped. A word listed twice keeps its
                    // later weight.
                    if (fields.length == 2) {
                        // Keys are stored as written, but score lowercases its words, so only
                        // lowercase keys can ever match.
                        model.weights.put(fields[0], Double.parseDouble(fields[1]));
                    }
                }
            } catch (IOException | NumberFormatException e) {
                Log.i("textscorer/no-model " + e);
                // Clearing drops the entries read before the failure. A bad weight line or an
                // unreadable asset therefore leaves the model empty and the scorer disabled.
                model.weights.clear();
            }
            return model;
        }

        /** The mean weight of the text's words; unknown words weigh 0. */
        public double score(String text) {
            // The text is lowercased and split on runs of anything but letters and digits. A
            // leading separator yields an empty first token, which is skipped below. With hi =
            // 1.0, "Hi, hi there!" gives hi, hi, there and (1 + 1 + 0) / 3 ≈ 0.67.
            String[] words = text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+");
            double sum = 0;
            int count = 0;
            for (String word : words) {
                if (!word.isEmpty()) {
                    Double weight = weights.get(word);
                    sum += weight == null ? 0 : weight;
                    count++;
                }
            }
            // Text with no words scores 0 instead of dividing by zero.
            return count == 0 ? 0 : sum / count;
        }
    }
}
