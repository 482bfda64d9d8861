package com.NorviLin;

import android.os.Bundle;
import android.widget.TextView;


/** The account report: what the report holds; this build cannot request one from the server. */
public class GdprReportActivity extends DialogToastActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.settings_gdpr_report);
        TextView text = new TextView(this);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        text.setText(R.string.gdpr_report_info);
        setContentView(text);
    }
}
