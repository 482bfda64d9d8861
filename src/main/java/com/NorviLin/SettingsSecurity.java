/*
 * Shows the security screen: a titled activity whose only content is a text view holding the
 * security_info string, padded 16 dp on every side.
 */
package com.NorviLin;

import android.os.Bundle;
import android.widget.TextView;


/** Security: says how chats are protected. */
public class SettingsSecurity extends DialogToastActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.settings_security);
        TextView text = new TextView(this);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        text.setText(R.string.security_info);
        setContentView(text);
    }
}
