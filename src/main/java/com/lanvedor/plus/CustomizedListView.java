/*
 * An Activity that lists downloadable themes and lets the user sort, search and filter them. It
 * shows a banner ad only when the app is neither authentic nor UUID-registered. onCreate applies a
 * window theme from stored preferences before super.onCreate, builds the layout and the ad, then
 * starts LoadThemesTask with a URL chosen from the sort and download-count preferences. Back-press
 * handling and applySortOrder rebuild the list adapter through sortThemes, which always works on a
 * copy of themes. Settings live in a private SharedPreferences file read through the
 * getThemes*Pref helpers.
 */
package com.lanvedor.plus;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gb.atnfas.R;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.Collections;

@SuppressLint("NewApi")
public class CustomizedListView extends Activity {

	ListView themeList;
	 /**
	  * Reads an int from the private themes preferences file, 0 when the key is absent; callers
	  * use it for the sort order and the download-count option.
	  */
	 public static int getThemesIntPref(Context context, String key){
			SharedPreferences prefs = context.getSharedPreferences("com.NorviLin_themesprefs", MODE_PRIVATE);
			return prefs.getInt(key, 0);
		}
   
	 /**
	  * themes holds the loaded list, and displayedThemes is the sorted copy handed to the adapter.
	  * allThemes is assigned to displayedThemes whenever the sort or download dialog opens.
	  */
	 ArrayList themes, allThemes, displayedThemes;
	 static ProgressDialog progressDialog;

	 /**
	  * Starts under BackupHelper.baseUrl and can be replaced through setThemesDirUrl.
	  */
	 static String themesDirUrl = BackupHelper.baseUrl+"/files/themes/";
	 private static String themesXmlUrl = "http://203.0.113.10/Themes.xml";
	 static String themesXmlUrlAlt = "http://203.0.113.10/Themes.xml";
	 static String themesBaseUrl = "http://203.0.113.10/themes/";
	 static String themesBaseUrlAlt = "http://203.0.113.10/themes/";
	 private static String themesLogUrl = "http://203.0.113.10/files/logs/Themes-D.xml";
	 static String themesLogUrlAlt = "http://203.0.113.10/logs/Themes-D.xml";

	 BackupHelper backupHelper = new BackupHelper();

	 EditText searchBox;
	 String lastQuery;

	 ThemeListAdapter themeAdapter;
	 ThemeListAdapter searchAdapter;

	 /**
	  * Clones themes into displayedThemes so sorting never reorders the source list. It then sorts
	  * with the comparator for sortOrder 1 to 8, reverses for 9, and keeps load order for any
	  * other value, including 0. It also hides the search box and attaches a SearchTextWatcher. If
	  * a NullPointerException occurs, for example while themes is still null, it shows a toast and
	  * returns the adapter passed in; otherwise it returns a new adapter over displayedThemes.
	  */
	 private ThemeListAdapter sortThemes(int sortOrder, ThemeListAdapter adapter){
	  ThemeListAdapter sortedThemeAdapter = adapter;

	  try{
	   // ArrayList.clone is shallow: the list is new but its theme entries are shared with themes.
	   displayedThemes=(ArrayList)themes.clone();

	   switch(sortOrder){
	    case 1:
	     Collections.sort(displayedThemes, new SortOption1Comparator());
	     break;
	    case 2:
	     Collections.sort(displayedThemes, new SortOption2Comparator());
	     break;
	    case 3:
	     Collections.sort(displayedThemes, new SortOption3Comparator());
	     break;
	    case 4:
	     Collections.sort(displayedThemes, new SortOption4Comparator());
	     break; 
	    case 5:
	     Collections.sort(displayedThemes, new SortOption5Comparator());
	     break;
	    case 6:
	     Collections.sort(displayedThemes, new SortOption6Comparator());
	     break;
	    case 7:
	     Collections.sort(displayedThemes, new SortOption7Comparator());
	     break;
	    case 8:
	     Collections.sort(displayedThemes, new SortOption8Comparator());
	     break;
	    case 9:
	     Collections.reverse(displayedThemes);
	     break;
	   }

	   searchBox = (EditText) findViewById(R.id.theme_search_box);
	   searchBox.setVisibility(View.GONE);

	   searchBox.addTextChangedListener(new SearchTextWatcher(this));
	  }
	  catch(NullPointerException e){
	   Toast.makeText(this, "Error when sorting: "+sortOrder, Toast.LENGTH_SHORT).show();
	   return sortedThemeAdapter;
	  }

	  sortedThemeAdapter = new ThemeListAdapter(this,displayedThemes);
	  return sortedThemeAdapter;
	 }

	 /**
	  * Static bridge that lets code holding only an activity reference call the private
	  * sortThemes.
	  */
	 static ThemeListAdapter applySortOrder(CustomizedListView activity, int sortOrder, ThemeListAdapter adapter){
	  return activity.sortThemes(sortOrder, adapter);
	 }

	 /**
	  * Picks the alternate URL: sort orders 1 to 4, or any non-zero download option, select the
	  * log URL, and everything else selects the plain theme list URL. For example, sort order 0
	  * with download option 2 gives themesLogUrlAlt.
	  */
	 static String getThemesUrlAlt(CustomizedListView activity){
	  if(getThemesIntPref(activity,"themes_sort_order")>0 && getThemesIntPref(activity,"themes_sort_order")<5)
		  return themesLogUrlAlt;
	  else if(getThemesIntPref(activity,"themes_show_downloads")>0)
	   return themesLogUrlAlt;
	  else
	   return themesXmlUrlAlt;
	 }

	 // hides the system bars in immersive mode
	 static void setImmersiveMode(Activity activity){
	  activity.getWindow().getDecorView().setSystemUiVisibility(3846);
	 }

	 /**
	  * commit() writes synchronously on the calling thread and returns only after the write has
	  * been attempted.
	  */
	 public static void putThemesIntPref(Context context, String key, int value){
			SharedPreferences prefs = context.getSharedPreferences("com.NorviLin_themesprefs", MODE_PRIVATE);
			
			SharedPreferences.Editor edit = prefs.edit();
			edit.putInt(key, value);		
			edit.commit();
		}

	 /**
	  * Decides ad eligibility immediately (not authentic and not UUID-registered) and stores the
	  * ad container on the activity. It then hands both flags to AdBannerRunnable, posted 100 ms
	  * later on a Handler bound to the calling thread's Looper.
	  */
	 static void scheduleAdBanner(CustomizedListView activity, int adMode){
	  boolean notAuthentic = !Utils.isAuthentic(activity);
	  boolean notRegistered = !activity.getSharedPreferences("com.NorviLin_preferences", MODE_PRIVATE).getBoolean("uuidRegistered", false);
	  activity.adContainer = (RelativeLayout) activity.findViewById(R.id.admob_anchor);
	  new Handler().postDelayed(new AdBannerRunnable(activity, adMode, notAuthentic, notRegistered), 100);
	 }
	 	 
	 static void setThemesDirUrl(String dirUrl){
		 themesDirUrl=dirUrl;
	}

	 // hides the system bars in sticky immersive mode
	 static void setImmersiveStickyMode(Activity activity){
	  activity.getWindow().getDecorView().setSystemUiVisibility(5894);
	 }

	 
	 /**
	  * Opens the page in WebViewActivity, passing the URL as the intent data.
	  */
	 private void openWebView(String url){
		 final Intent intent = new Intent(this, WebViewActivity.class);
		 intent.setData(Uri.parse(url));
		 startActivity(intent);
	}

	 /**
	  * Boolean counterpart of getThemesIntPref; missing keys read as false.
	  */
	 private static boolean getThemesBoolPref(Context context, String key){

	  SharedPreferences prefs = context.getSharedPreferences("com.NorviLin_themesprefs", MODE_PRIVATE);

	  return prefs.getBoolean(key, false);
	 }

	 /**
	  * Primary-URL version of getThemesUrlAlt with the same selection rules: sort order 3 picks
	  * themesLogUrl, and sort order 0 with download option 0 picks themesXmlUrl.
	  */
	 private String getThemesUrl(){
	  if(getThemesIntPref(this,"themes_sort_order")>0 && getThemesIntPref(this,"themes_sort_order")<5)
		  return themesLogUrl;
	  else if(getThemesIntPref(this,"themes_show_downloads")>0)
	   return themesLogUrl;
	  else
	   return themesXmlUrl;
	 }

	 /**
	  * Re-runs LoadThemesTask with the current URL. From Honeycomb on, it uses the thread pool
	  * executor, so it does not queue behind other AsyncTasks on the default serial executor.
	  */
	 public final void loadThemes(){

	  LoadThemesTask ta = new LoadThemesTask(this);
	     if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	         ta.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getThemesUrl());
	     }
	     else {
	         ta.execute(getThemesUrl());
	     } 
	 }
	 final int THEMES_ACTIVITY_REQUEST_CODE = 8464;
	 /**
	  * Handles only RESULT_OK results carrying THEMES_ACTIVITY_REQUEST_CODE. The apl and dwl
	  * extras each show a toast naming the theme, so both toasts appear when both are true; data
	  * and its extras must be non-null on this path.
	  */
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	  if (resultCode == Activity.RESULT_OK) {
	   switch(requestCode) {

	    case THEMES_ACTIVITY_REQUEST_CODE:
	     boolean apl = data.getExtras().getBoolean("apl");
	     if(apl)
	      Toast.makeText(getApplicationContext(), "APPLY "+data.getExtras().getString("theme_name"), Toast.LENGTH_SHORT).show();

	     boolean dwl = data.getExtras().getBoolean("dwl");
	     if(dwl)
	      Toast.makeText(getApplicationContext(), "DOWNLOAD "+data.getExtras().getString("theme_name"), Toast.LENGTH_SHORT).show();
	     break;

	   }
	  }
	 }

	 /**
	  * adView is created in onCreate and added to adContainer, the layout anchor that
	  * scheduleAdBanner also looks up.
	  */
	 AdView adView;
	 RelativeLayout adContainer;

	 TextView titleText;
	 TextView subtitleText;
	 View statusBar;
	 /**
	  * Set by onConfigurationChanged; any orientation other than landscape leaves it false.
	  */
	 boolean isLandscape;

	 /**
	  * Back first closes an open search: on KitKat and later it restores the action bar, then it
	  * clears and hides the search box and rebuilds the sorted adapter. Only when the box is
	  * hidden, or was never looked up, does back fall through to the default Activity behaviour.
	  */
	 @Override
	 public void onBackPressed(){
	  if(searchBox!=null){
	   if(searchBox.getVisibility()==View.VISIBLE){
	    try{

	     if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
	      //show the action bar view	    		
	      if(getActionBar()!=null && !getActionBar().isShowing())
	       getActionBar().show();
		
	      if(getThemesBoolPref(this,"themes_immersive_mode_key")){
	       try{
	      setTitle("Theme Chooser");
	       }catch(Exception e){e.printStackTrace();}
	      }

	     }

	     searchBox.setText("");
	     searchBox.setVisibility(View.GONE);

	     // Re-sorting from the full themes list drops any search result and restores the saved
	     // sort order.
	     themeAdapter = sortThemes(getThemesIntPref(this,"themes_sort_order"), themeAdapter);

	     if(themeAdapter!=null)
	      themeList.setAdapter(themeAdapter);

	    }
	    catch(NullPointerException e){
	     e.printStackTrace();
	    }
	   }
	   else{
	    if(themeAdapter!=null){
	     themeAdapter = null;
	    }
	    super.onBackPressed();
	   }
	  }
	  else{
	   super.onBackPressed();
	  }

	 }

	 /**
	  * The platform calls this only for configuration changes the activity declares it handles
	  * itself; other changes recreate the activity instead.
	  */
	 @Override
	 public void onConfigurationChanged(Configuration newConfig){ 

	  super.onConfigurationChanged(newConfig); 

	  isLandscape=false;

	  if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){ 
	   //code for landscape mode 
	   isLandscape=true;
	  } 
	  else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) { 
	   //code for portrait mode
	   isLandscape=false;
	  }
	 }

	 /**
	  * The window theme must be set before super.onCreate and setContentView for it to take
	  * effect. The plain chooser theme is used on API 14 and later when immersive mode is off and
	  * the device has no permanent menu key. The immersive theme is used on KitKat and later when
	  * immersive mode is on. When neither applies, the theme from the manifest stays.
	  */
	 @Override
	 public void onCreate(Bundle savedInstanceState) {
	  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && !getThemesBoolPref(this,"themes_immersive_mode_key") && !ViewConfiguration.get(this).hasPermanentMenuKey()){
	   // API 14 compatible code
	   setTheme(R.style.Theme_Plus_ThemeChooser);
	   // A transparent drawable replaces the action bar icon; getActionBar may return null at this
	   // point, which the catch absorbs.
	   try{getActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
	   }catch(NullPointerException e){e.printStackTrace();}
	  }

	  // Writes the defaults from the given preference resource into the default shared preferences
	  // without overwriting existing values; true re-applies them even if this has run before.
	  PreferenceManager.setDefaultValues(this, 2131034128, true);

	  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && getThemesBoolPref(this,"themes_immersive_mode_key")){
	   // API 19 compatible code
	   setTheme(R.style.Theme_Plus_ThemeChooser_Immersive);
	   try{getActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
	   }catch(NullPointerException e){e.printStackTrace();}
	  }

	  super.onCreate(savedInstanceState);

	  setContentView(R.layout.activity_customized_list_view);
	  titleText = (TextView)findViewById(R.id.action_bar_title);
	  subtitleText = (TextView)findViewById(R.id.action_bar_subtitle);
	  statusBar = findViewById(R.id.status_bar);

	     // The status bar view is shown unless the hide preference is set, and its visibility then
	     // decides where the ad is anchored.
	     if(!getThemesBoolPref(this,"themes_hide_status_bar_key")){
	      statusBar.setVisibility(View.VISIBLE);
	     }
	     else statusBar.setVisibility(View.GONE);
	     
	     //find the banner to add ads if required, check uuid-registered
		    adContainer = (RelativeLayout) findViewById(R.id.admob_anchor);
			 
		    // Create an ad.
		    RelativeLayout.LayoutParams adsParams = 
		        new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
		                            ViewGroup.LayoutParams.WRAP_CONTENT);
		    
		    // The ad sits above the status bar when that bar is visible; otherwise it aligns to
		    // the bottom of the parent.
		    if(statusBar.getVisibility()==View.VISIBLE){
		     adsParams.addRule(RelativeLayout.ABOVE, R.id.status_bar);
		    }
		    else
		     adsParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		    
		    adView = new AdView(this, AdSize.SMART_BANNER, "ca-app-pub-0000000000000000/0000000000");
		    
		    // Add the AdView to the view hierarchy. The view will have no size
		    // until the ad is loaded.
		    adContainer.addView(adView,(ViewGroup.LayoutParams) adsParams);

		    // An ad request is made only for installs that are not authentic and have no
		    // registered UUID; in every other case the AdView never loads.
		    SharedPreferences prefs = getSharedPreferences("com.NorviLin_preferences", Context.MODE_PRIVATE);
		    //if not auth check if UUID registered
		    if(!Utils.isAuthentic(this) && !prefs.getBoolean("uuidRegistered", false)){
		        // Initiate a generic request to load it with an ad.
		        AdRequest adReq = new AdRequest();
		        //show the banner 
		        adView.loadAd(adReq);
		    }

	     if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
	    		 
		 Resources resources = getResources();
	     // Looks up the platform navigation bar height by resource name and passes it to
	     // SystemUiVisibilityListener, which is registered only on KitKat and later.
	     int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
	     
		 final int navBarHeight = resources.getDimensionPixelSize(resourceId);
	     
	   	 //set the SYstem UI visibility flag change listener:
	     getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new SystemUiVisibilityListener(this, navBarHeight ));

	     }

	     // Starts the first theme load exactly as loadThemes() does, as the last step of onCreate.
	     LoadThemesTask ta = new LoadThemesTask(this);
	     if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	      ta.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getThemesUrl());
	     }
	     else {
	      ta.execute(getThemesUrl());
	     }
	 }

	 @Override
	 public boolean onCreateOptionsMenu(Menu menu) {
	  // Inflate the menu; this adds items to the action bar if it is present.
	  getMenuInflater().inflate(com.NorviLin.R.menu.plus_theme_chooser, menu);
	  return true;
	 }

	 /**
	  * Every handled item returns true, and unknown ids fall through to the superclass.
	  */
	 @Override
	 public boolean onOptionsItemSelected(MenuItem item) {

	  switch(item.getItemId()){

	   case R.id.action_refresh:
	    loadThemes();
	    return true;
	   case R.id.action_sort:
	    // The dialog preselects the stored sort order as its checked index and gives
	    // SortOptionListener the option labels; nothing is shown while the activity is finishing.
	    displayedThemes=allThemes;
	    int sortOrder = getThemesIntPref(this,"themes_sort_order");
	    final String[] items = getResources().getStringArray(com.NorviLin.R.array.plus_theme_sort_options);
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setTitle(getString(R.string.sorting_options_title));     
	    try{
	     builder.setSingleChoiceItems(items, sortOrder, new SortOptionListener(this, this, items));

	     AlertDialog alert = builder.create();
	     // Showing a dialog for a finishing activity can fail for lack of a valid window token;
	     // BadTokenException is still caught if it occurs.
	     if(!isFinishing()){
	      alert.show();
	     }
	    }
	    catch(NullPointerException e){
	     e.printStackTrace();
	    }
	    catch(WindowManager.BadTokenException ex){
	     ex.printStackTrace();
	    }

	    return true;
	   case R.id.action_settings:
	    startActivityForResult(new Intent(this, ThemesSettings.class),9464);
	    return true;
	   case R.id.action_dwld_option:

	    try{
	     displayedThemes=allThemes;
	     // The stored download-count option becomes the preselected index; the same value also
	     // steers which URL getThemesUrl returns.
	     int showDownloads = getThemesIntPref(this,"themes_show_downloads");

	     final CharSequence[] dwld_items = getResources().getStringArray(com.NorviLin.R.array.plus_theme_count_options);

	     AlertDialog.Builder dwnld_builder = new AlertDialog.Builder(this);
	     dwnld_builder.setTitle(getString(R.string.sorting_options_title2));     
	     dwnld_builder.setSingleChoiceItems(dwld_items, showDownloads, new DownloadsOptionListener(this, this));

	     AlertDialog alert = dwnld_builder.create();
	     if(!isFinishing()){
	      alert.show();
	     }
	    }
	    catch(NullPointerException e){
	     e.printStackTrace();  
	    }
	    catch(WindowManager.BadTokenException ex){
	     ex.printStackTrace();
	    } 

	    return true;
	   case R.id.action_search:

	    // On KitKat and later, searching hides the action bar. In immersive mode it also blanks
	    // the title and gives the search box fixed margins of 5, 50, 150 and 5 pixels. A
	    // NullPointerException returns early, leaving the box hidden.
	    searchBox = (EditText) findViewById(R.id.theme_search_box);

	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
	     try{
	      //hide the action bar view	    		
	      if(getActionBar()!=null && getActionBar().isShowing())
	       getActionBar().hide();

	      if(getThemesBoolPref(this,"themes_immersive_mode_key")){

	       setTitle(" ");

	       RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	       lp.setMargins(5, 50, 150, 5);
	       searchBox.setLayoutParams(lp);
	      }
	     }
	     catch(NullPointerException e){
	      e.printStackTrace();  
	      return true;
	     }
	     catch(Exception e){e.printStackTrace();}
	    }

	    // The box is shown and focused now, and SearchFocusRunnable runs 200 ms later through the
	    // box's own message queue.
	    searchBox.setVisibility(View.VISIBLE);    
	    searchBox.requestFocus();

	    searchBox.postDelayed(new SearchFocusRunnable(this), 200);
	    return true;
	   case R.id.action_about:
	    try{
	     AlertDialog.Builder aboutBuilder = new AlertDialog.Builder(this);
	     // The about dialog is built from raw resource ids and is not cancelable, so it closes
	     // only through its two buttons.
	     aboutBuilder.setTitle(2131625565);
	     aboutBuilder.setMessage(2131625929);
	     aboutBuilder.setIcon(2130838847);
	     aboutBuilder.setCancelable(false);
	     aboutBuilder.setPositiveButton(2131625144, new AboutDialogPositiveListener(this));
	     aboutBuilder.setNegativeButton(2131624613, new AboutDialogNegativeListener(this));
	     if(!isFinishing()){
	      aboutBuilder.show();
	     }
	    }
	    catch(NullPointerException e){
	     e.printStackTrace();
	    }
	    return true;
	   case R.id.quit:
	    finish();
	    return true;
	   case R.id.action_toptoday:
	    // Both top lists open server pages under BackupHelper.baseUrl in the in-app
	    // WebViewActivity.
	    openWebView(BackupHelper.baseUrl+"/files/logs/toptoday.php");
	    return true;
	   case R.id.action_top20:
	    openWebView(BackupHelper.baseUrl+"/files/logs/themes-top20.php");
	    return true;

	   default:
	    return super.onOptionsItemSelected(item);
	  }
	 }

	 /**
	  * On regaining focus with immersive mode enabled on KitKat and later, ImmersiveModeRunnable
	  * is posted one second later. The getIdentifier check requires the platform to define
	  * config_enableTranslucentDecor, because a missing resource yields id 0.
	  */
	 @Override
	 public void onWindowFocusChanged(boolean hasFocus) {
	  super.onWindowFocusChanged(hasFocus);   
	  if(hasFocus){

	   if(getThemesBoolPref(this,"themes_immersive_mode_key")){
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && 
	      getResources().getIdentifier("config_enableTranslucentDecor", "bool", "android") != 0){ 

	     Handler handler = new Handler();
	     handler.postDelayed(new ImmersiveModeRunnable(this), 1000);
	    }
	   }
	  }
	 }

}
