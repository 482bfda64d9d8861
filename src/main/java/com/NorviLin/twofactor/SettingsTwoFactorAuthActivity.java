package com.NorviLin.twofactor;

import android.os.Bundle;
import android.widget.TextView;

import com.NorviLin.DialogToastActivity;
import com.NorviLin.R;

/** Two-step verification: this build cannot set a PIN with the server, so the screen says so. */
public class SettingsTwoFactorAuthActivity extends DialogToastActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.settings_two_step);
        TextView text = new TextView(this);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        text.setText(R.string.two_step_unavailable);
        setContentView(text);
    }
}
