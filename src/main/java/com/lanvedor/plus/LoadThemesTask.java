/*
 * A progress dialog shared through the static CustomizedListView.progressDialog opens before the
 * work and is always dismissed after it. In the background the main URL is parsed first. Only if
 * that throws is the alternative tried, and if the alternative succeeds the themes directory URL
 * also switches to the alternative base. On the UI thread, a list result is stored on the
 * activity, the directory URL is saved as "themes_files" and the list is shown through the adapter
 * that applySortOrder returns. A null result means both URLs failed.
 */
package com.lanvedor.plus;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Xml;
import android.widget.ListView;
import android.widget.Toast;

import com.NorviLin.R;
import com.lanvedor.util.Log;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Fetches the theme list (Themes.xml: &lt;theme&gt; elements whose children are the fields by name),
 * trying the alternative list when the first fails, and shows it sorted as the settings say.
 */
final class LoadThemesTask extends AsyncTask<String, Void, ArrayList<HashMap<String, String>>> {
    /**
     * Every parsed theme gets these keys, with an empty value when absent, so list code can read
     * them without null checks.
     */
    private static final String[] FIELDS = {"title", "version", "date", "wp", "likes", "today", "total",
            "thumb_url", "thumb_url_2", "thumb_url_3"};

    final CustomizedListView activity;

    LoadThemesTask(CustomizedListView activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        // A dialog already showing is reused instead of stacked, and none is shown over a
        // finishing activity. The two true arguments make it indeterminate and cancelable.
        if (CustomizedListView.progressDialog == null && !activity.isFinishing()) {
            CustomizedListView.progressDialog = ProgressDialog.show(activity, null,
                    activity.getString(R.string.plus_theme_loading), true, true);
        }
    }

    @Override
    protected ArrayList<HashMap<String, String>> doInBackground(String... urls) {
        try {
            return load(urls[0]);
        } catch (IOException | XmlPullParserException e) {
            Log.w("themes/load/failed " + urls[0], e);
        }
        try {
            ArrayList<HashMap<String, String>> themes = load(CustomizedListView.getThemesUrlAlt(activity));
            // Reached only when the alternative list loaded, so later file URLs point at the host
            // that answered.
            CustomizedListView.setThemesDirUrl(CustomizedListView.themesBaseUrlAlt);
            return themes;
        } catch (IOException | XmlPullParserException e) {
            Log.w("themes/load/alt-failed", e);
            // null tells onPostExecute that neither list could be read.
            return null;
        }
    }

    private ArrayList<HashMap<String, String>> load(String url) throws IOException, XmlPullParserException {
        ArrayList<HashMap<String, String>> themes = new ArrayList<>();
        try (InputStream in = DownloadManager.openStream(activity, url)) {
            XmlPullParser parser = Xml.newPullParser();
            // A null encoding lets the parser detect the encoding from the stream.
            parser.setInput(in, null);
            HashMap<String, String> theme = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    if ("theme".equals(parser.getName())) {
                        theme = new HashMap<>();
                    } else if (theme != null) {
                        // Any child of an open theme becomes a field named by its tag, and a
                        // repeated tag overwrites the earlier value. nextText needs the element to
                        // hold only text, or it throws and the load fails.
                        theme.put(parser.getName(), parser.nextText().trim());
                    }
                } else if (event == XmlPullParser.END_TAG && "theme".equals(parser.getName()) && theme != null) {
                    for (String field : FIELDS) {
                        if (!theme.containsKey(field)) {
                            theme.put(field, "");
                        }
                    }
                    // Themes are added at their closing tag, so the list keeps document order.
                    themes.add(theme);
                    theme = null;
                }
            }
        }
        Log.i("themes/load " + themes.size() + " from " + url);
        return themes;
    }

    @Override
    protected void onPostExecute(ArrayList<HashMap<String, String>> themes) {
        if (CustomizedListView.progressDialog != null) {
            // dismiss can throw IllegalArgumentException when the dialog's window is no longer
            // attached. The exception is logged and the field is still cleared.
            try {
                CustomizedListView.progressDialog.dismiss();
            } catch (IllegalArgumentException e) {
                Log.w("themes/load/dismiss", e);
            }
            // Cleared so the next onPreExecute can show a new dialog.
            CustomizedListView.progressDialog = null;
        }
        // Nothing is bound to a finishing activity, but the dialog is closed first anyway.
        if (activity.isFinishing()) {
            return;
        }
        if (themes == null) {
            Toast.makeText(activity, R.string.theme_check_url, Toast.LENGTH_LONG).show();
            return;
        }
        // The base in use, which may be the alternative after a fallback, is saved for later theme
        // file downloads.
        BackupHelper.putUtilsPref(activity, "themes_files", CustomizedListView.themesDirUrl);
        activity.themes = themes;
        activity.allThemes = themes;
        activity.themeList = (ListView) activity.findViewById(R.id.theme_list);
        // applySortOrder receives the stored order and the current adapter, and the adapter it
        // returns is the one set on the list.
        activity.themeAdapter = CustomizedListView.applySortOrder(activity,
                CustomizedListView.getThemesIntPref(activity, "themes_sort_order"), activity.themeAdapter);
        activity.themeList.setAdapter(activity.themeAdapter);
        activity.subtitleText.setText(activity.getString(R.string.plus_theme_count, themes.size()));
    }
}
