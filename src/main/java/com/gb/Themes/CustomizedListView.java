/*
 * Downloads a themes XML list and shows it in a searchable list. onCreate checks storage
 * permission and connectivity, then starts GetThemeLinkXml. Its background step parses each
 * "theme" element into a map keyed by the KEY_ constants and appends it to the shared ListMap
 * field. onPostExecute wraps ListMap in a LazyAdapter, together with newThemes, and attaches it to
 * list. The search view filters through adapter only once that adapter exists.
 */
package com.gb.Themes;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import com.NorviLin.DialogToastActivity;
import com.gb.atnfas.GB;
import com.lanvedor.plus.DownloadManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

@SuppressWarnings("deprecation")
public class CustomizedListView extends DialogToastActivity {
	/**
	 * Rebuilt by each background run and read on the main thread in onPostExecute, so it must be
	 * complete before that callback.
	 */
	ArrayList<HashMap<String, String>> ListMap;
	ListView list;
	LazyAdapter adapter;
	static final String KEY_Name = "name";
	static final String KEY_Date = "date";
	static final String KEY_ID = "id";
	static final String KEY_Theme = "theme";	
	static final String KEY_XML_THEME_dl = "xml_theme_dl";
	static final String KEY_WP_THEME_dl = "wp_theme_dl";
	static final String KEY_IMAGE_CONVERSATION = "image_conversation";
	static final String KEY_IMAGE_Chats = "image_chats";
	static final String KEY_NEW = "new";
	static final String KEY_DATE_NEW = "datenew";
	/**
	 * Set true when the permission check returns 0 (PackageManager.PERMISSION_GRANTED) or when
	 * running below Android M.
	 */
	boolean storageGranted = false;
	/**
	 * Always replaced in onCreate by "new" or "old" before LazyAdapter receives it.
	 */
	String newThemes = "i";

	@SuppressLint({ "NewApi" })
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(GB.getID("theme_activity", "layout", this));
		if (GB.NewThemeStr.equals("new"))
			newThemes = "new";
		else
			newThemes = "old";
		// If the permission is not yet held, this also calls finish(), though the rest of onCreate
		// still runs.
		requestStoragePermission();
		// requestStoragePermission does nothing below M, where permissions are granted at install
		// time, so the flag is set here.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
			storageGranted = true;
		TextView mEmptyView = (TextView) this.findViewById(GB.getID("emptyView", "id", this));
		list = (ListView) this.findViewById(GB.getID("listView", "id", this));
		// The empty view appears while no adapter is set, for example during the download, and
		// when a filter matches nothing.
		list.setEmptyView(mEmptyView);
		if (!GB.isOnline(getApplicationContext())) {
			GB.ShowToast(GB.getString("UpErr", getApplicationContext()), this.getApplicationContext());
			this.finish();
		} else {
			new GetThemeLinkXml(this).execute(DownloadManager.resolve(this, "https://themes.example/wp-content/uploads/Themes/Themes.xml"));
		}

	}

	// for the search icon
	@SuppressWarnings("deprecation")
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(GB.getID("menu_main", "menu", this), menu);
		MenuItem mSearch = menu.findItem(GB.getID("action_search", "id", this));
		SearchView mSearchView = (SearchView) mSearch.getActionView();
		mSearchView.setQueryHint(GB.getString(this, GB.getID("search", "string", this)));
		mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				// Queries of 30 or more characters are ignored, and nothing is filtered before the
				// download has created adapter.
				if (query != null && adapter != null)
					if (query.length() < 30)
						adapter.getFilter().filter(query);

				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {

				if (newText != null && adapter != null)
					if (newText.length() < 30)
						adapter.getFilter().filter(newText);

				return true;
			}
		});
		return super.onCreateOptionsMenu(menu);
	}

	private void requestStoragePermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			try {
				// Any reflection or parsing failure is swallowed and leaves storageGranted false,
				// which leads to the request below.
				Method checkSelfPermission = Activity.class.getMethod("checkSelfPermission", String.class);
				Object result = checkSelfPermission.invoke(this, "android.permission.WRITE_EXTERNAL_STORAGE");
				int permissionCheck = Integer.parseInt(result.toString());
				if (permissionCheck == 0)
					storageGranted = true;
			} catch (Exception e) {
			}
			if (storageGranted)
				return;
			try {
				Method requestPermissions = Activity.class.getMethod("requestPermissions", String[].class, int.class);
				requestPermissions.invoke(this, new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"}, 74565);
				// The activity closes straight after asking for the permission.
				finish();
			} catch (Exception e) {
			}
		}
	}

	class GetThemeLinkXml extends AsyncTask<String, Integer, ArrayList<HashMap<String, String>>> {
		Activity activity;
		ProgressDialog mProgressDialog;

		public GetThemeLinkXml(Activity actvity) {
			activity = actvity;
		}

		/**
		 * Always returns null and delivers its rows through ListMap instead. An exception from the
		 * download or the parsing ends the loop, keeping any rows already added.
		 */
		protected ArrayList<HashMap<String, String>> doInBackground(String... SourceURL) {
			try {
				ListMap = new ArrayList<HashMap<String, String>>();
				XMLParser parser = new XMLParser();
				String xml = parser.getXmlFromUrl(DownloadManager.resolve(activity, "https://themes.example/wp-content/uploads/Themes/Themes.xml"));
				Document doc = parser.getDomElement(xml);
				NodeList nl = doc.getElementsByTagName("theme");
				for (int i = 0; i < nl.getLength(); i++) {
					HashMap<String, String> map = new HashMap<String, String>();
					Element e = (Element) nl.item(i);
					map.put(KEY_Name, parser.getValue(e, KEY_Name));
					map.put(KEY_Date, parser.getValue(e, KEY_Date));
					map.put(KEY_XML_THEME_dl, parser.getValue(e, KEY_XML_THEME_dl));
					map.put(KEY_WP_THEME_dl, parser.getValue(e, KEY_WP_THEME_dl));
					map.put(KEY_IMAGE_Chats, parser.getValue(e, KEY_IMAGE_Chats));
					map.put(KEY_IMAGE_CONVERSATION, parser.getValue(e, KEY_IMAGE_CONVERSATION));
					map.put(KEY_ID, parser.getValue(e, KEY_ID));
					map.put(KEY_NEW, parser.getValue(e, KEY_NEW));
					map.put(KEY_DATE_NEW, parser.getValue(e, KEY_DATE_NEW));
					ListMap.add(map);
				}
			} catch (Exception e) {
				if (mProgressDialog != null)
					if (mProgressDialog.isShowing())
						mProgressDialog.dismiss();
			}
			return null;
		}

		/**
		 * result is always null here, so the adapter is built from ListMap.
		 */
		protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
			super.onPostExecute(result);
			try {
				if (mProgressDialog != null)
					if (mProgressDialog.isShowing())
						mProgressDialog.dismiss();
			} catch (Exception e) {
			}
			// Connectivity is checked again, and if the device is offline the activity finishes
			// instead of showing rows that were parsed.
			if (!GB.isOnline(activity)) {
				GB.ShowToast(GB.getString("UpErr", activity), activity);
				CustomizedListView.this.finish();
			} else {
				adapter = new LazyAdapter(activity, ListMap, newThemes);
				list.setAdapter(adapter);
			}

		}

		protected void onPreExecute() {
			super.onPreExecute();
			// When offline the activity is finished, but the task itself is not cancelled.
			if (!GB.isOnline(activity)) {
				GB.ShowToast(GB.getString("UpErr", activity), activity);
				CustomizedListView.this.finish();
			} else {
				mProgressDialog = new ProgressDialog(activity);
				mProgressDialog.setTitle(GB.getString("register_wait_message", activity));
				mProgressDialog.setMessage(GB.getString("downloading_theme", activity));
				// The dialog is shown only while the activity is alive, since showing it on a
				// finishing activity's window would fail.
				if ((activity != null) && !activity.isFinishing()) {
					mProgressDialog.show();
				}
			}
		}
	}

}
