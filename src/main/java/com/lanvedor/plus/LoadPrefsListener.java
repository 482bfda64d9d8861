/*
 * The restore runs in order. It sets the ready flag, parses the saved XML into an editor of the
 * Utils preferences and commits once, then restores the wallpaper if its saved file exists, then
 * shows the restart prompt. Any failure while reading stops before the wallpaper and the prompt.
 */
package com.lanvedor.plus;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.util.Xml;
import android.widget.Toast;

import com.NorviLin.R;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileReader;

/**
 * Loads the settings saved by SaveTempListener back into the mod settings, then the saved wallpaper,
 * and offers the restart that applies them.
 */
final class LoadPrefsListener implements Preference.OnPreferenceClickListener {

    final Utils utils;

    LoadPrefsListener(Utils utils) {
        this.utils = utils;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // Each restored key reaches Utils.onSharedPreferenceChanged; the flag keeps it from asking
        // for a restart once per key.
        Utils.setReadyFlag();
        try {
            // Entries are only added or overwritten, because the editor is not cleared first, so
            // keys missing from the saved file keep their current values.
            readInto(Utils.getSavedPrefFile(), utils.getSharedPreferences(Utils.getUtilsPrefString(), Context.MODE_PRIVATE).edit()).commit();
            Toast.makeText(utils, R.string.plus_settings_restored, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(utils, R.string.plus_restore_settings_failed, Toast.LENGTH_LONG).show();
            return true;
        }
        File wallpaper = Utils.getSavedWallpaperFile();
        // A backup saved without a wallpaper skips this step.
        if (wallpaper.exists()) {
            BackupHelper.restoreWallpaper(wallpaper.getPath(), utils);
        }
        BackupHelper.showConfirmDialog(utils);
        return true;
    }

    /** Reads a shared preferences file (map of boolean, int, long, float and string entries). */
    private static SharedPreferences.Editor readInto(File file, SharedPreferences.Editor editor) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        FileReader reader = new FileReader(file);
        try {
            parser.setInput(reader);
            for (int ev = parser.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = parser.next()) {
                // Only elements at depth 2 are entries, meaning children of the root element; the
                // root and anything nested deeper are skipped.
                if (ev != XmlPullParser.START_TAG || parser.getDepth() != 2) {
                    continue;
                }
                String tag = parser.getName();
                // Names and values come from attributes, except for strings, whose value is the
                // element's text.
                String name = parser.getAttributeValue(null, "name");
                String value = parser.getAttributeValue(null, "value");
                // Tags other than these five are skipped without error.
                if (tag.equals("boolean")) {
                    editor.putBoolean(name, Boolean.parseBoolean(value));
                } else if (tag.equals("int")) {
                    // For example, an int element with name x and value 12 puts 12 under x. A
                    // missing value attribute makes parseInt throw, which ends the restore.
                    editor.putInt(name, Integer.parseInt(value));
                } else if (tag.equals("long")) {
                    editor.putLong(name, Long.parseLong(value));
                } else if (tag.equals("float")) {
                    editor.putFloat(name, Float.parseFloat(value));
                } else if (tag.equals("string")) {
                    // nextText reads up to the element's closing tag, so the loop carries on from
                    // that end tag.
                    editor.putString(name, parser.nextText());
                }
            }
        } finally {
            // Closed in finally so the file is released even when parsing throws.
            reader.close();
        }
        return editor;
    }
}
