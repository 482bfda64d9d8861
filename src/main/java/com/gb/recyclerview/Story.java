/*
 * Shows a one-column list of story files through StoryAd, opening a tapped image in ImageActivity
 * and handing any other file to an external video player. onCreate checks the storage permission
 * first, then builds the list and starts the getImages task only when the permission is known to
 * be held. The options menu holds a sort submenu whose two exclusive choices write the
 * "sort_by_new" and "sort_by_old" preferences. StoryAd reads "sort_by_old" on every bind, so
 * calling notifyDataSetChanged after a change reorders the list.
 */
package com.gb.recyclerview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.content.pm.PackageManager;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.Window;

import com.NorviLin.DialogToastActivity;
import com.gb.atnfas.GB;
import com.gb.atnfas.ImageActivity;
import com.gb.atnfas.R;

import java.lang.reflect.Method;

public class Story
        extends DialogToastActivity {

    private RecyclerView recyclerView;
    private StaggeredGridLayoutManager layoutManager;
    private StoryAd adapter;
    StoryAd.StoryClickListener clickListener;

    protected Toolbar toolbar;
    /**
     * Set by checkStoragePermission, or by the API-level test in onCreate; it decides whether
     * getImages runs.
     */
    boolean storagePermitted = false;

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(GB.getlayout("story_activity", this));

        // Runs before the list is built. On API 23 and up without the permission, it requests the
        // permission and calls finish. The rest of onCreate still runs, but getImages is not
        // started.
        checkStoragePermission();

        // setStatusBarColor exists only from Lollipop, hence the API check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = getWindow();
            w.setStatusBarColor(ContextCompat.getColor(this, android.R.color.holo_blue_dark));
        }
        // With IsGB equal to "GB", the action bar gets the blue background and a title in Arabic
        // or English depending on GB.getLanguage; otherwise the bar is left as the theme sets it.
        if (GB.IsGB.equals("GB")) {

            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, android.R.color.holo_blue_dark)));


            if (GB.getLanguage()) {
                getSupportActionBar().setTitle("الستوري");
            } else {
                getSupportActionBar().setTitle("Story");
            }
        }
        clickListener = new StoryAd.StoryClickListener() {
            @Override
            public void onItemClick(View view, int position) {


                try {
                    // NO_POSITION (-1) comes when the row is being removed or not yet laid out;
                    // using it as an index into items would throw.
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    if (adapter.items.get(position).path.endsWith("jpg")) {
                        Intent imaActivity = new Intent(Story.this, ImageActivity.class);
                        imaActivity.putExtra("url", adapter.items.get(position).path);
                        Story.this.startActivity(imaActivity);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.parse(adapter.items.get(position).path), "video/*");
                        startActivity(intent);

                    }
                } catch (ActivityNotFoundException e) {

                }

            }

        };
        // Setup layoutManger for Recyclerview
        layoutManager = new StaggeredGridLayoutManager(1, 1);
        // Setup recyclerView and set layoutManager to recyclerView
        recyclerView = (RecyclerView) findViewById(GB.getid("list_story", this));
        // The manager built above has span count 1 and orientation 1, which is
        // StaggeredGridLayoutManager.VERTICAL, so rows stack in a single column.
        recyclerView.setLayoutManager(layoutManager);
        // Tells RecyclerView that adapter content changes do not change its own size, so it can
        // skip re-measuring itself.
        recyclerView.setHasFixedSize(true);
        adapter = new StoryAd(this);
        recyclerView.setAdapter(adapter);
        // Created with this activity and the adapter, and executed below only when storage access
        // is known to be allowed.
        getImages getObjects = new getImages(this, adapter);
// Execute getObjects async task
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Below API 23 permissions are granted at install, so the runtime check does not
            // apply.
            storagePermitted = true;
        }
        if (storagePermitted) {
            getObjects.execute();
        }

        // Setup click listener for all of the items
        adapter.setClickListener(clickListener);

    }

    // Checks and requests the storage permission through reflection; closes the activity after requesting it
    private void checkStoragePermission() {
        // Any exception during the check leaves storagePermitted false and falls through to the
        // request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                Method method_checkSelfPermission = Activity.class.getMethod("checkSelfPermission", String.class);
                Object result = method_checkSelfPermission.invoke(this, "android.permission.WRITE_EXTERNAL_STORAGE");
                // invoke returns a boxed Integer; parsing its toString gives the int result,
                // compared against PERMISSION_GRANTED (0).
                int result_int = Integer.parseInt(result.toString());

                if (result_int == PackageManager.PERMISSION_GRANTED) {
                    storagePermitted = true;
                }
            } catch (Exception e) {

            }
            if (storagePermitted) {
                return;
            }
            try {
                Method requestMethod = Activity.class.getMethod("requestPermissions", new Class[]{String[].class, Integer.TYPE});
                // The arguments are packed into an Object[] to match requestPermissions(String[],
                // int); the Integer is the request code, and finish closes this screen right after
                // asking.
                requestMethod.invoke(this, new Object[]{new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, Integer.valueOf(74565)});
                finish();


            } catch (Exception e) {


            }

        }
    }



    /**
     * Adds submenu id 2 (order 4), always shown as an action with a sort icon, holding items 4 and
     * 5 in group 6; setGroupCheckable(6, true, true) makes them exclusive radio items. Item 4 is
     * checked whenever sort_by_old is false and otherwise follows sort_by_new; item 5 follows
     * sort_by_old. So when neither key is true, item 4 still shows as checked.
     */
    public boolean onCreateOptionsMenu(Menu menu) {

        SubMenu subMenu;
        if (GB.IsGB.equals("GB")) {
            subMenu = menu.addSubMenu(0, 2, 4, GB.group_sort_by);
            subMenu.setIcon(GB.ic_action_sort);
        } else {
            subMenu = menu.addSubMenu(0, 2, 4, R.string.group_sort_by);
            subMenu.setIcon(com.NorviLin.R.drawable.bar_new_messages_back);
        }
        menu.findItem(2).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        if (GB.IsGB.equals("GB")) {
            if (!GB.getBoolean(this, "sort_by_old")) {
                subMenu.add(6, 4, 1, GB.group_sort_by_2).setChecked(true);
            } else {
                subMenu.add(6, 4, 1, GB.group_sort_by_2).setChecked(GB.getBoolean(this, "sort_by_new"));
            }
            subMenu.add(6, 5, 2, GB.group_sort_by_3).setChecked(GB.getBoolean(this, "sort_by_old"));
        } else {
            if (!GB.getBoolean(this, "sort_by_old")) {
                subMenu.add(6, 4, 1, R.string.group_sort_by_2).setChecked(true);
            } else {
                subMenu.add(6, 4, 1, R.string.group_sort_by_2).setChecked(GB.getBoolean(this, "sort_by_new"));
            }
            subMenu.add(6, 5, 2, R.string.group_sort_by_3).setChecked(GB.getBoolean(this, "sort_by_old"));
        }
        subMenu.setGroupCheckable(6, true, true);

        return true;
    }

    /**
     * Items 4 and 5 each set their own key true and the other false, update the check mark, and
     * call notifyDataSetChanged so StoryAd rebinds and re-sorts. Choosing the option already
     * selected changes nothing but still returns true, and other ids go to the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int i = menuItem.getItemId();
        if (i == 4) {
            if (!GB.getBoolean(this, "sort_by_new")) {
                GB.putBoolean(this, "sort_by_new", true);
                GB.putBoolean(this, "sort_by_old", false);
                menuItem.setChecked(GB.getBoolean(this, "sort_by_new"));
                adapter.notifyDataSetChanged();
            }
            return true;
        } else if (i == 5) {
            if (!GB.getBoolean(this, "sort_by_old")) {
                GB.putBoolean(this, "sort_by_old", true);
                GB.putBoolean(this, "sort_by_new", false);
                menuItem.setChecked(GB.getBoolean(this, "sort_by_old"));
                adapter.notifyDataSetChanged();
            }
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

}
