/*
 * Lists opening hours as text rows built from hoursList, joining the two parts of each pair with
 * two spaces. Rows are only rebuilt in refresh, so refresh must run after hoursList.setup or after
 * expanded changes.
 */
package com.NorviLin;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.NorviLin.core.locale.StringResources;

import java.util.List;

/** A business's opening hours: today's row, or every day's once expanded by a click. */
public class BusinessHoursView extends LinearLayout {
    public final StringResources strings = StringResources.getInstance();
    public final HoursList hoursList = new HoursList();
    boolean expanded;

    public BusinessHoursView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** Rebuilds the rows from hoursList for the current expanded state. */
    public void refresh() {
        removeAllViews();
        List<Pair<String, String>> rows = hoursList.rows;
        // When collapsed, at most one row shows: 7 rows give 1 and an empty list gives 0; when
        // expanded, all 7 show.
        int count = expanded ? rows.size() : Math.min(1, rows.size());
        for (int i = 0; i < count; i++) {
            TextView row = new TextView(getContext());
            row.setText(rows.get(i).first + "  " + rows.get(i).second);
            addView(row);
        }
    }

    public static final class HoursList {
        /**
         * Starts as an immutable empty list, so refresh before setup draws nothing rather than
         * failing.
         */
        List<Pair<String, String>> rows = java.util.Collections.emptyList();

        public void setup(List<Pair<String, String>> rows) {
            // Keeps the caller's list itself, not a copy, so later changes to it show on the next
            // refresh.
            this.rows = rows;
        }
    }
}
