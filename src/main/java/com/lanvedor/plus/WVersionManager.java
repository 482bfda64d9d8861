/*
 * The update check runs as a chain. a() starts the version-file check on a worker pool; the check
 * stores its results in the manager, then showUpdateDialog lets the user start the download, which
 * opens the progress dialog and runs ApkDownloader with the chosen URL. Every per-check field
 * starts empty and is filled through the package-level static getters and setters, which take the
 * manager as an argument. Only the progress dialog is static, so the latest download replaces it
 * for every instance.
 */
package com.lanvedor.plus;

import android.content.Context;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Html;

import com.NorviLin.R;
import com.lanvedor.util.Log;

import java.io.File;
import java.util.Locale;

/**
 * The mod's self-updater. a() reads the latest version code for this variant from
 * {@code <base>WA.txt} (the line after the variant's key); when it is newer, VersionCheckTask
 * fetches the version JSON (code, APK URL and its "-backup", changelog) and the update dialog
 * offers the download (ApkDownloader), which ends in installApk. The primary host is tried
 * first, then the backup host. The utils preference "debug_update_base" ("http://host:port/")
 * points both at another server (the tests' loopback stand-in).
 */
public final class WVersionManager {

    /**
     * An empty value selects the built-in hosts; any other value must end with a slash, because
     * "files/" and "backup/" are appended to it directly.
     */
    public static final String BASE_KEY = "debug_update_base";

    /** Per variant: version-code keys, then the APK URL keys in the same order. */
    private static final String[] JSON_KEYS = {"plus_version_code", "plus_update_url"};
    /** Per variant: changelog keys, then their Spanish twins in the same order. */
    private static final String[] CHANGELOG_KEYS = {"plus_changelog", "plus_changelog_es"};

    /**
     * Static so the running download can reach it through getDownloadDialog; each new download
     * replaces it.
     */
    private static ProgressDialog downloadDialog;

    private final Activity activity;
    /**
     * Always 0, which selects the first entry in each key array.
     */
    private final int variantIndex;
    private final String primaryBaseUrl;
    private final String backupBaseUrl;
    private final String versionContentUrl;
    private final String backupVersionContentUrl;
    /**
     * Set from outside through setCurrentUrl; getApkFileName reads the file name from it.
     */
    private String currentUrl;
    private String versionFileUrl;
    private String updateUrl;
    private String backupUpdateUrl;
    private String updateMessage;
    /**
     * Holds a hundredths-based code filled in by the check; it stays 0 until set.
     */
    private int latestVersionCode;

    public WVersionManager(Activity activity) {
        this.activity = activity;
        this.variantIndex = 0; // one variant: this package
        String base = BackupHelper.getUtilsPref(activity, BASE_KEY);
        // With a base B the primary root is B + "files/" and the version file B +
        // "files/version.json"; without one the BackupHelper URLs are used.
        this.primaryBaseUrl = base.isEmpty() ? BackupHelper.fallbackFilesUrl : base + "files/";
        this.backupBaseUrl = base.isEmpty() ? BackupHelper.filesUrl : base + "backup/";
        this.versionContentUrl = primaryBaseUrl + "version.json";
        this.backupVersionContentUrl = backupBaseUrl + "version.json";
    }

    /** Starts the check: the version file on the primary host, falling back to the backup host. */
    public final void a() {
        Log.i("update/check " + primaryBaseUrl);
        // The thread pool lets the check run in parallel instead of waiting behind other tasks in
        // the default serial queue.
        new VersionFileChecker(this, (byte) 0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                new String[] {primaryBaseUrl + "WA.txt", JSON_KEYS[variantIndex]});
    }

    final String getVersionContentUrl() {
        return versionContentUrl;
    }

    final String getBackupVersionContentUrl() {
        return backupVersionContentUrl;
    }

    /** 5: the check failed on both hosts. */
    final void setUpdateStatus(int status) {
        // The status is only logged, not stored.
        Log.i("update/status " + status);
    }

    final void setUpdateMessage(String message) {
        updateMessage = message;
    }

    final void installApk(String path) {
        // The package-archive MIME type opens the APK in the system installer, and the new-task
        // flag lets it start as a separate task.
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    static Activity getActivity(WVersionManager m) {
        return m.activity;
    }

    static String[] getJsonKeys() {
        return JSON_KEYS;
    }

    static String[] getChangelogKeys() {
        return CHANGELOG_KEYS;
    }

    static int getVariantIndex(WVersionManager m) {
        return m.variantIndex;
    }

    static String getCurrentUrl(WVersionManager m) {
        return m.currentUrl;
    }

    static void setCurrentUrl(WVersionManager m, String url) {
        m.currentUrl = url;
    }

    static int getConnectTimeout() {
        // 10 seconds, in milliseconds.
        return 10000;
    }

    static int getSocketTimeout() {
        // 15 seconds, in milliseconds.
        return 15000;
    }

    static int getLatestVersionCode(WVersionManager m) {
        return m.latestVersionCode;
    }

    static void setLatestVersionCode(WVersionManager m, int code) {
        m.latestVersionCode = code;
    }

    /** Version codes count hundredths: 650 is "6.50". */
    static String getLatestVersionName(WVersionManager m) {
        // The remainder is padded to two digits, so 1205 gives "12.05" and 7 gives "0.07".
        return String.format(Locale.US, "%d.%02d", m.latestVersionCode / 100, m.latestVersionCode % 100);
    }

    static int getCurrentVersionCode(WVersionManager m) {
        try {
            return m.activity.getPackageManager().getPackageInfo(m.activity.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            // Any lookup failure gives 0, which is below every positive announced code.
            return 0;
        }
    }

    static String getPrimaryBaseUrl(WVersionManager m) {
        return m.primaryBaseUrl;
    }

    static String getBackupBaseUrl(WVersionManager m) {
        return m.backupBaseUrl;
    }

    static String getVersionFileUrl(WVersionManager m) {
        return m.versionFileUrl;
    }

    static void setVersionFileUrl(WVersionManager m, String url) {
        m.versionFileUrl = url;
    }

    static void setUpdateUrl(WVersionManager m, String url) {
        m.updateUrl = url;
    }

    static void setBackupUpdateUrl(WVersionManager m, String url) {
        m.backupUpdateUrl = url;
    }

    /** Remembers the latest code the server announced. */
    static void setLastVersionCode(WVersionManager m, int code) {
        // Stored in the utils preferences under "last_version_code"; apply writes in the
        // background.
        m.activity.getSharedPreferences(Utils.getUtilsPrefString(), Context.MODE_PRIVATE).edit()
                .putInt("last_version_code", code).apply();
    }

    static void showUpdateDialog(final WVersionManager m) {
        // Showing a dialog over a finishing activity would fail, so the offer is dropped.
        if (m.activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(m.activity)
                .setTitle(R.string.plus_update_available)
                .setMessage(Html.fromHtml(m.updateMessage))
                .setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The Download button tries the primary APK URL; "later" has no listener
                        // and only closes the dialog.
                        startDownload(m, m.updateUrl);
                    }
                })
                .setNegativeButton(R.string.later, null)
                .show();
    }

    static ProgressDialog getDownloadDialog() {
        return downloadDialog;
    }

    /** The APK's name: the last segment of its URL. */
    static String getApkFileName(WVersionManager m) {
        // When the URL has no path segment, for example a bare host, the name falls back to
        // "update.apk".
        String name = Uri.parse(m.currentUrl).getLastPathSegment();
        return name == null ? "update.apk" : name;
    }

    static String getDownloadUrl(WVersionManager m) {
        return m.updateUrl;
    }

    /** The primary APK URL failed: the backup URL. */
    static void retryDownload(WVersionManager m) {
        startDownload(m, m.backupUpdateUrl);
    }

    private static void startDownload(WVersionManager m, String url) {
        // A new dialog is made for each attempt, so a retry shows fresh progress.
        downloadDialog = new ProgressDialog(m.activity);
        downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // The dialog is shown before the task starts, so it already exists when the task reads it.
        downloadDialog.show();
        new ApkDownloader(m, (byte) 0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] {url});
    }

    static String formatFileSize(int bytes) {
        // Sizes use 1024 steps: 512 gives "512 B", 1536 gives "1.5 KB" and 5242880 gives "5.0 MB".
        if (bytes < 1024) {
            return bytes + " B";
        }
        if (bytes < 1024 * 1024) {
            // Division is in float so the one-decimal format keeps the fraction.
            return String.format(Locale.US, "%.1f KB", bytes / 1024f);
        }
        return String.format(Locale.US, "%.1f MB", bytes / (1024f * 1024f));
    }
}
