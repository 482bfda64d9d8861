/*
 * Builds its layout in code: a padded text explaining the change and a Next button that opens
 * ChangeNumber, stacked vertically.
 */
package com.NorviLin.registration;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.NorviLin.DialogToastActivity;
import com.NorviLin.R;

/** The change-number overview: what changing the number does; Next opens the number entry. */
public class ChangeNumberOverview extends DialogToastActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.change_number_title);
        TextView text = new TextView(this);
        // Converts 16 dp to pixels. At density 2.0 this is 32 px; the cast truncates fractions, so
        // 16 × 1.33 = 21.28 becomes 21.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        text.setText(R.string.change_number_overview);
        Button next = new Button(this);
        next.setText(R.string.next);
        next.setOnClickListener(v -> startActivity(new Intent(this, ChangeNumber.class)));
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(text);
        layout.addView(next);
        setContentView(layout);
    }
}
