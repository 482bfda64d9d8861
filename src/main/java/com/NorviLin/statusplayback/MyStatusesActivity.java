package com.NorviLin.statusplayback;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import com.NorviLin.DialogToastActivity;
import com.NorviLin.R;
import com.NorviLin.core.locale.StringResources;
import com.NorviLin.data.StatusStore;
import com.NorviLin.data.ViewRecord;
import com.NorviLin.jid.JidResolver;

/** The user's own status updates: how many are up and when the last one was posted. */
public class MyStatusesActivity extends DialogToastActivity {
    private final StringResources strings = StringResources.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(this.strings.getString(R.string.my_status));
        setContentView(R.layout.statuses_row);
        ViewRecord mine = null;
        for (ViewRecord record : ViewRecord.load(StatusStore.getInstance())) {
            if (record.getJid().isMe()) {
                mine = record;
            }
        }
        int count = mine == null ? 0 : mine.totalCount;
        ((TextView) findViewById(R.id.status_name)).setText(this.strings.getQuantityString(R.plurals.network_usage_status_count, count, count));
        ((TextView) findViewById(R.id.status_time)).setText(mine == null ? this.strings.getString(R.string.add_to_status) : DateUtils.getRelativeTimeSpanString(mine.timestamp));
        if (mine != null) {
            findViewById(android.R.id.content).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(StatusPlaybackActivity.createIntent(MyStatusesActivity.this, JidResolver.ME, false));
                }
            });
        }
    }
}
