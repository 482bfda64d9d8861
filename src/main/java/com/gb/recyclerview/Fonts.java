/*
 * Shows the fonts in a vertical RecyclerView and starts getFonts to fill its FontsAd adapter.
 */
package com.gb.recyclerview;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.NorviLin.DialogToastActivity;

/** The font picker: getFonts fills FontsAd's rows, and a row's load button saves its font. */
public class Fonts extends DialogToastActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        FontsAd adapter = new FontsAd(this);
        list.setAdapter(adapter);
        setContentView(list);
        // The adapter is attached before the task runs, so the rows getFonts adds fill the list
        // already on screen.
        new getFonts(this, adapter).execute();
    }
}
