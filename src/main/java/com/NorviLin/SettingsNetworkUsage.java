package com.NorviLin;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Process;
import android.text.format.Formatter;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.NorviLin.core.AbTestConfig;

/** Bytes the app sent and received since the last reset; the menu's reset asks first (NetworkUsageDialogListener). */
public class SettingsNetworkUsage extends DialogToastActivity {
    private final AbTestConfig config = AbTestConfig.getInstance();
    private TextView usage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.settings_network_usage);
        usage = new TextView(this);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        usage.setPadding(padding, padding, padding, padding);
        setContentView(usage);
        show();
    }

    private void show() {
        long sent = Math.max(0, TrafficStats.getUidTxBytes(Process.myUid()) - config.preferences.getLong("network_usage_tx_base", 0));
        long received = Math.max(0, TrafficStats.getUidRxBytes(Process.myUid()) - config.preferences.getLong("network_usage_rx_base", 0));
        long reset = config.preferences.getLong("network_usage_reset_time", 0);
        usage.setText(getString(R.string.network_usage_sent_received, Formatter.formatFileSize(this, sent), Formatter.formatFileSize(this, received))
                + (reset == 0 ? "" : "\n" + getString(R.string.network_usage_last_reset_time) + " " + AbTestConfig.formatTime(reset)));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, 1, 0, R.string.network_usage_reset);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 1) {
            new AlertDialog.Builder(this).setMessage(R.string.network_usage_reset_ask)
                    .setPositiveButton(R.string.network_usage_reset, new NetworkUsageDialogListener(this))
                    .setNegativeButton(R.string.cancel, new NetworkUsageDialogListener(this)).show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** OK takes the present counts as the new zero. */
    void handleDialogClick(int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            config.edit().putLong("network_usage_tx_base", TrafficStats.getUidTxBytes(Process.myUid()))
                    .putLong("network_usage_rx_base", TrafficStats.getUidRxBytes(Process.myUid()))
                    .putLong("network_usage_reset_time", System.currentTimeMillis()).apply();
            show();
        }
    }
}
