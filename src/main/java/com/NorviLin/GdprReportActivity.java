/*
 * Shows the account report's progress as a column of text rows and lets the user act on it through
 * the shared GdprReportManager. Clicks call the manager's request, download and delete, and the
 * share row hands the downloaded file to another app. The manager reports back through Listener,
 * and onReportChanged then decides which rows show for the manager's current state. The activity
 * listens from onCreate until onDestroy, so each change or failure reported while it lives redraws
 * the rows.
 */
package com.NorviLin;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The account report: request it, see it requested and when it will be ready, then download it once
 * the server has it available, and share or delete the downloaded report (GdprReportManager).
 */
public class GdprReportActivity extends DialogToastActivity implements GdprReportManager.Listener {
    /**
     * Shared with every other caller of GdprReportManager.getInstance(); the report's state lives
     * there, not in this activity, which only mirrors it.
     */
    private final GdprReportManager manager = GdprReportManager.getInstance();
    private TextView statusView;
    private TextView requestView;
    private TextView downloadView;
    private TextView shareView;
    private TextView deleteView;
    private TextView footerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.settings_gdpr_report);
        LinearLayout rows = new LinearLayout(this);
        rows.setOrientation(LinearLayout.VERTICAL);
        addRow(rows, R.string.gdpr_report_header, null);
        addRow(rows, R.string.gdpr_report_info, null);
        // Title id 0 leaves the status row without text; onReportChanged fills it in.
        statusView = addRow(rows, 0, null);
        requestView = addRow(rows, R.string.gdpr_report_request, v -> manager.request());
        downloadView = addRow(rows, R.string.gdpr_report_download, v -> {
            // The label shows progress at once; onReportChanged puts the download title back on
            // the next change or failure.
            downloadView.setText(R.string.gdpr_report_downloading);
            manager.download();
        });
        // Sharing asks for confirmation first, then offers the report file as a content uri from
        // FileProvider; the read-uri grant lets the chosen app open that file.
        shareView = addRow(rows, R.string.gdpr_report_share, v -> new AlertDialog.Builder(this)
                .setMessage(R.string.gdpr_share_report_confirmation)
                .setPositiveButton(R.string.gdpr_share_report_button, (dialog, which) -> startActivity(Intent.createChooser(new Intent(Intent.ACTION_SEND)
                        .setType("text/plain").putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "com.NorviLin.provider.files", manager.getReportFile()))
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION), getString(R.string.gdpr_report_share))))
                .setNegativeButton(R.string.cancel, null)
                .show());
        deleteView = addRow(rows, R.string.gdpr_report_delete, v -> new AlertDialog.Builder(this)
                .setMessage(R.string.gdpr_delete_report_confirmation)
                .setPositiveButton(R.string.gdpr_report_delete, (dialog, which) -> manager.delete())
                .setNegativeButton(R.string.cancel, null)
                .show());
        footerView = addRow(rows, R.string.gdpr_report_footer_available, null);
        setContentView(rows);
        manager.listeners.add(this);
        // The listener hears only later changes, so the rows are set once here for the state the
        // manager already holds.
        onReportChanged();
    }

    @Override
    protected void onDestroy() {
        // The manager is a singleton, so without this it would keep the destroyed activity in its
        // listener list and call back into it.
        manager.listeners.remove(this);
        super.onDestroy();
    }

    private TextView addRow(LinearLayout rows, int titleId, View.OnClickListener listener) {
        TextView row = new TextView(this);
        if (titleId != 0) {
            row.setText(titleId);
        }
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        // 16 dp in pixels: with density 2.0 the padding is 32 px on every side.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        row.setOnClickListener(listener);
        rows.addView(row);
        return row;
    }

    @Override
    public void onReportChanged() {
        // Each row's visibility follows from the state alone: NONE hides the status and offers the
        // request row, AVAILABLE offers the download row, DOWNLOADED offers share and delete; the
        // footer is decided separately below.
        int state = manager.getState();
        statusView.setVisibility(state == GdprReportManager.STATE_NONE ? View.GONE : View.VISIBLE);
        if (state == GdprReportManager.STATE_REQUESTED) {
            // The ready time from the manager is formatted with both date and time in the device's
            // locale.
            statusView.setText(getString(R.string.gdpr_report_requested) + "\n" + getString(R.string.gdpr_report_will_be_ready,
                    DateUtils.formatDateTime(this, manager.getReadyTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME)));
        } else {
            // Any non-NONE state other than REQUESTED, such as AVAILABLE or DOWNLOADED, reads as
            // available.
            statusView.setText(R.string.gdpr_report_available);
        }
        requestView.setVisibility(state == GdprReportManager.STATE_NONE ? View.VISIBLE : View.GONE);
        // Restores the label that the download click replaced, so a finished or failed download
        // does not leave it on downloading.
        downloadView.setText(R.string.gdpr_report_download);
        downloadView.setVisibility(state == GdprReportManager.STATE_AVAILABLE ? View.VISIBLE : View.GONE);
        shareView.setVisibility(state == GdprReportManager.STATE_DOWNLOADED ? View.VISIBLE : View.GONE);
        deleteView.setVisibility(state == GdprReportManager.STATE_DOWNLOADED ? View.VISIBLE : View.GONE);
        // Relies on the numeric order of the STATE_ constants: any state whose value is at least
        // STATE_AVAILABLE's shows the footer.
        footerView.setVisibility(state >= GdprReportManager.STATE_AVAILABLE ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onReportFailed(int messageId) {
        // The message is shown before the rows are redrawn, and the redraw also restores the
        // download label changed at the click.
        showMessage(messageId);
        onReportChanged();
    }
}
