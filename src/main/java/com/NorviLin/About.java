/*
 * Shows a plain padded text view with the app name and, on the line below, the installed version
 * name read from the package manager.
 */
package com.NorviLin;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;


/** About: the app's name and version. */
public class About extends DialogToastActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.settings_about);
        TextView text = new TextView(this);
        // 16 dp converted to pixels, e.g. 32 px at density 2.0.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        String version;
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package leaves the second line blank instead of failing.
            version = "";
        }
        text.setText(getString(R.string.app_name) + "\n" + version);
        setContentView(text);
    }
}
