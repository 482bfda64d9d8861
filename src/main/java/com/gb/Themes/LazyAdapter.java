/*
 * Binds a list of theme entries, each a map of string fields, to rows showing name, date, a "new"
 * marker and two preview images loaded through ImageLoader. Tapping a preview opens ImageActivity
 * with that image's URL. The apply button deletes previously downloaded theme files and then
 * requests two downloads, the wallpaper and the XML, through GB.StartDownload. The "id" field
 * picks the URL scheme: for "2" a base URL is joined with the theme name and a fixed suffix, and
 * every other id uses the stored URL as it is. Filtering swaps the displayed list for a
 * name-matched subset of the full list.
 */
package com.gb.Themes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.gb.atnfas.GB;
import com.gb.atnfas.ImageActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class LazyAdapter extends BaseAdapter implements Filterable {
	
    private Activity activity;
    String UrlTheme;
    /**
     * hashMaps is the list shown and may be a filtered subset; hashMaps1 always holds the full
     * list given to the constructor and is the source for every filter pass.
     */
    private ArrayList<HashMap<String, String>> hashMaps,hashMaps1;
    /**
     * Static, so it is replaced by each new adapter's constructor.
     */
    private static LayoutInflater inflater=null;
    public ImageLoader imageLoader; 
    HashMap<String, String> stringHashMap,stringHashMap1;
    /**
     * These fields are reassigned on every getView call and so only ever refer to the most
     * recently bound row.
     */
    TextView name,newTheme,date;
    Button apply_btn;
    private View vi;
    String newThemeStr="i";
    
 
    public LazyAdapter(Activity a, ArrayList<HashMap<String, String>> d,String nweThemeArray) {
        activity = a;
        hashMaps=d;
        hashMaps1=d;
        this.newThemeStr=nweThemeArray;
        inflater = (LayoutInflater)activity.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader=new ImageLoader(activity.getApplicationContext());
    }

    public int getCount() {
        return hashMaps.size();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }
    
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row is reused and a new one is inflated only when convertView is null; child
        // views are looked up again on every bind.
        vi=convertView;
        if(convertView==null)
            vi = inflater.inflate(GB.getID("list_row", "layout", activity), null);

    	name = (TextView)vi.findViewById(GB.getID("theme_name", "id", activity));
    	apply_btn = (Button)vi.findViewById(GB.getID("apply_theme_btn", "id", activity));
 		date = (TextView)vi.findViewById(GB.getID("theme_date", "id", activity));
 		newTheme = (TextView)vi.findViewById(GB.getID("new_theme", "id", activity));
 		ImageView img_wp=(ImageView) vi.findViewById(GB.getID("image_wp", "id", activity));
 		ImageView img_chats=(ImageView) vi.findViewById(GB.getID("image_chats", "id", activity));
 		stringHashMap=new HashMap<String, String>();
 		stringHashMap=hashMaps.get(position);

 		// The marker shows only when "datenew" exists and equals "date"; a missing "datenew" or
 		// different dates hide it, which also resets recycled rows.
 		if (stringHashMap.get("datenew")==null) {
 			newTheme.setVisibility(View.GONE);
 		}else if (stringHashMap.get("date").equals(stringHashMap.get("datenew"))){
             newTheme.setVisibility(View.VISIBLE); 
     	}else{
             newTheme.setVisibility(View.GONE);
     	}
 		

        name.setText(stringHashMap.get("name"));
        date.setText(stringHashMap.get("date"));
        // For id "2" with name "Blue", the previews load image_conversation + "Blue_wp.jpg" and
        // image_chats + "Blue_chats.jpg".
        if(stringHashMap.get("id").equals("2")){
            imageLoader.DisplayImage(stringHashMap.get("image_conversation")+stringHashMap.get("name")+"_wp.jpg", img_wp);
            imageLoader.DisplayImage(stringHashMap.get("image_chats")+stringHashMap.get("name")+"_chats.jpg", img_chats);
        }else if(stringHashMap.get("id").equals("3")){
        	imageLoader.DisplayImage(stringHashMap.get("image_conversation"), img_wp);
        	imageLoader.DisplayImage(stringHashMap.get("image_chats"), img_chats);
        }else{
        	imageLoader.DisplayImage(stringHashMap.get("image_conversation"), img_wp);
        	imageLoader.DisplayImage(stringHashMap.get("image_chats"), img_chats);
        }
        
        // New listeners are attached on each bind so a recycled row acts on its current final
        // position, not the one it was first built for.
        apply_btn.setOnClickListener(new View.OnClickListener() {	
 			@Override
 			public void onClick(View v) {
 				apply_btn(position);
 			}
 		});
        

        img_wp.setOnClickListener(new View.OnClickListener() {	
 			@Override
 			public void onClick(View v) {
 				stringHashMap1=new HashMap<String, String>();
 				stringHashMap1=hashMaps.get(position);
 				// The URL is built with the same per-id rule as the previews, so the full-screen
 				// view shows the same image.
 				if(stringHashMap1.get("id").equals("2")){
 	 				Intent img=new Intent(activity, ImageActivity.class);
 	 				img.putExtra("url", stringHashMap1.get("image_conversation")+stringHashMap1.get("name")+"_wp.jpg");
 	 				activity.startActivity(img);
 	 			}else if(stringHashMap1.get("id").equals("3")){
 	 				Intent img=new Intent(activity, ImageActivity.class);
 	 				img.putExtra("url", stringHashMap1.get("image_conversation"));
 	 				activity.startActivity(img);
 	 			}else{
 	 				Intent img=new Intent(activity, ImageActivity.class);
 	 				img.putExtra("url", stringHashMap1.get("image_conversation"));
 	 				activity.startActivity(img);
 	 			}
 			}
 		});
        
        img_chats.setOnClickListener(new View.OnClickListener() {	
 			@Override
 			public void onClick(View v) {
 				stringHashMap1=new HashMap<String, String>();
 				stringHashMap1=hashMaps.get(position);
 				// Same per-id URL rule as the chats preview above.
 				if(stringHashMap1.get("id").equals("2")){
 	 				Intent img=new Intent(activity, ImageActivity.class);
 	 				img.putExtra("url", stringHashMap1.get("image_chats")+stringHashMap1.get("name")+"_chats.jpg");
 	 				activity.startActivity(img);
 	 			}else if(stringHashMap1.get("id").equals("3")){
 	 				Intent img=new Intent(activity, ImageActivity.class);
 	 				img.putExtra("url", stringHashMap1.get("image_chats"));
 	 				activity.startActivity(img);
 	 			}else{
 	 				Intent img=new Intent(activity, ImageActivity.class);
 	 				img.putExtra("url", stringHashMap1.get("image_chats"));
 	 				activity.startActivity(img);
 	 			}
 			}
 		});
        

        return vi;
    }
    
    public void apply_btn(int position){
		stringHashMap1=new HashMap<String, String>();
		stringHashMap1=hashMaps.get(position);
		// Old downloads are removed first so files from a previously applied theme do not remain
		// beside the new ones.
		DeleteThemeOld();
		// Pass 0 requests the wallpaper and pass 1 the XML; the last argument is "n" for the
		// wallpaper and "y" for the XML.
		for(int i=0;i<=1;i++){
			if(i==0){
 				if(stringHashMap1.get("id").equals("2")){
 					// id "2" always downloads name + "_bg.jpg" from the wp_theme_dl base with a
 					// fixed "jpg" extension.
 					GB.StartDownload(activity,stringHashMap1.get("wp_theme_dl")+stringHashMap1.get("name")+"_bg.jpg","jpg","n");
 				}else{
					String wp=stringHashMap1.get("wp_theme_dl");
			        String wp_end=wp;
					// The extension is the text after the last dot, for example a URL ending in
					// "bg.png" gives "png".
					wp_end=wp_end.substring(wp_end.lastIndexOf(".")+1, wp_end.length());
 					GB.StartDownload(activity, wp, wp_end, "n");
 				}
			}else{
 				if(stringHashMap1.get("id").equals("2")){
 					GB.StartDownload(activity, stringHashMap1.get("xml_theme_dl")+stringHashMap1.get("name")+"_xml.xml",  		 			"xml", "y");
 				}else{
 					GB.StartDownload(activity, stringHashMap1.get("xml_theme_dl"), "xml", "y");
 				}
			}
		}
	}
    
	/**
	 * Deletes the XML and the wallpaper in jpg, png and PNG form from the same downloads folder
	 * DownloadTask writes to, each only if it exists.
	 */
	private void DeleteThemeOld(){
		File wp = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+GB.GBWA()+"/Themes/downloads/Wallpaper.jpg");
		File wppng = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+GB.GBWA()+"/Themes/downloads/Wallpaper.png");
		File wpPNG = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+GB.GBWA()+"/Themes/downloads/Wallpaper.PNG");
		File xml = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+GB.GBWA()+"/Themes/downloads/com.NorviLin_gb.xml");
		if(xml.exists())
			GB.DeleteDirectory(xml);
		if(wp.exists())
			GB.DeleteDirectory(wp);
		if(wppng.exists())
			GB.DeleteDirectory(wppng);
		if(wpPNG.exists())
			GB.DeleteDirectory(wpPNG);
	}
	   
	@Override
	public Filter getFilter() {
		// Filter runs performFiltering on a worker thread and publishResults on the UI thread, so
		// the displayed list is replaced only on the UI thread.
		return new Filter() {

			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				// Only the displayed list is replaced; hashMaps1 is untouched, so a later empty
				// query restores every entry.
				hashMaps = (ArrayList<HashMap<String, String>>) results.values;
				notifyDataSetChanged();
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				 String charString = constraint.toString();
				 ArrayList<HashMap<String, String>> resultList = hashMaps1;
                 // An empty query returns the full list; otherwise entries are kept whose name
                 // contains the query ignoring case, so "bl" matches "Blue".
                 if (!charString.isEmpty()) {
                     ArrayList<HashMap<String, String>> filteredList = new ArrayList<HashMap<String, String>>();
                     for (int i = 0; i < hashMaps1.size(); i++) {
                  		HashMap<String, String> item=hashMaps1.get(i);
                         if (item.get("name").toLowerCase().contains(charString.toLowerCase())) {
                        	 filteredList.add(item);
                         }
                     }
                     resultList = filteredList;
                 }
                 FilterResults filterResults = new FilterResults();
                 filterResults.values = resultList;
                 return filterResults;
			}
		};
	}
}
