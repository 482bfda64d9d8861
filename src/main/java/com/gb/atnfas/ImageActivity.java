/*
 * Fills the screen with a black ImageView that scales its picture to fit, and lets ImageLoader
 * fetch the "url" extra into it.
 */
package com.gb.atnfas;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;

import com.gb.Themes.ImageLoader;

/**
 * Shows one picture full screen: the "url" extra, a web address or a file path.
 */
public class ImageActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView image = new ImageView(this);
        image.setBackgroundColor(Color.BLACK);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        setContentView(image);
        // The view is set up before the load starts, so the picture appears in it whenever it
        // arrives.
        new ImageLoader(this).DisplayImage(getIntent().getStringExtra("url"), image);
    }
}
