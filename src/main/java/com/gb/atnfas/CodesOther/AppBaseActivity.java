/*
 * Base activity that calls GB.setStyle before super.onCreate, so subclasses have it applied before
 * they build any views.
 */
package com.gb.atnfas.CodesOther;

import android.app.Activity;
import android.os.Bundle;

import com.gb.atnfas.GB;

/**
 * Base of the lock screens: they follow the mod theme.
 */
public class AppBaseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        GB.setStyle(this);
        super.onCreate(savedInstanceState);
    }
}
