package com.NorviLin.registration;

import android.os.Bundle;
import android.widget.TextView;

import com.NorviLin.DialogToastActivity;
import com.NorviLin.R;

/** The change-number overview: what changing the number does before the number entry. */
public class ChangeNumberOverview extends DialogToastActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.change_number_title);
        TextView text = new TextView(this);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        text.setText(R.string.change_number_overview);
        setContentView(text);
    }
}
