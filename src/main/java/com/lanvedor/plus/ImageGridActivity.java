/*
 * onCreate scans the images folder on external storage for jpg, jpeg and png files and keeps them
 * in the files list in listing order. The grid is built in code with three columns and an
 * ImageGridAdapter over this activity. The shared image loader is set up once for the process,
 * with in-memory caching and EXIF orientation. A tap's list position is the index into files of
 * the picture to restore.
 */
package com.lanvedor.plus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The wallpaper grid: the pictures in the PLUS/IMAGES folder; a tap makes one the chat wallpaper
 * and returns "wp" = true.
 */
public class ImageGridActivity extends Activity implements AdapterView.OnItemClickListener {

    final List<File> files = new ArrayList<File>();
    ImageLoader imageLoader;
    DisplayImageOptions imageOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File[] list = new File(Environment.getExternalStorageDirectory(), BackupHelper.plusDirPath + BackupHelper.imagesDirName).listFiles();
        // listFiles returns null when the folder is missing or cannot be read, and the grid then
        // stays empty.
        if (list != null) {
            for (File f : list) {
                // The name is lowercased first, so "IMG.JPG" also matches.
                if (f.getName().toLowerCase().matches(".*\\.(jpe?g|png)")) {
                    files.add(f);
                }
            }
        }
        if (files.isEmpty()) {
            // An empty folder still opens the empty grid; the toast is the only notice.
            runOnUiThread(new ToastRunnable(this));
        }
        imageLoader = ImageLoader.getInstance();
        // The loader is a process-wide singleton, and init is skipped when another screen has
        // already set it up.
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
        }
        imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).considerExifParams(true).build();
        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        grid.setAdapter(new ImageGridAdapter(this));
        grid.setOnItemClickListener(this);
        setContentView(grid);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (BackupHelper.restoreWallpaper(files.get(position).getPath(), this)) {
            // Without a successful restore no result is set, so the caller gets the default
            // cancelled result.
            setResult(RESULT_OK, new Intent().putExtra("wp", true));
        }
        finish();
    }
}
