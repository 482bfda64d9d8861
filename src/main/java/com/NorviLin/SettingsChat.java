package com.NorviLin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.Toast;

import com.NorviLin.core.AbTestConfig;
import com.NorviLin.core.MediaStorage;
import com.NorviLin.data.DatabaseHelper;
import com.NorviLin.data.DatabaseLocks;
import com.NorviLin.preference.WaCheckBoxPreference;
import com.NorviLin.ranking.StatusRankingStore;
import com.lanvedor.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The chat settings: wallpaper, media visibility in the gallery (the individual-chat default),
 * a local backup of the chats, Google Drive backup and chat history. While resumed it is the
 * app's DialogHost, so storage changes reach it.
 */
public class SettingsChat extends WaPreferenceActivity implements DialogHost {
    private static final int REQUEST_WALLPAPER = 1;
    final ChatPreferenceStore chatPreferenceStore = ChatPreferenceStore.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.settings_chat);
        addPreferencesFromResource(R.xml.preferences_chat);
        findPreference("wallpaper").setOnPreferenceClickListener(new ChatOptionAClickListener(this));
        findPreference("chat_backup").setOnPreferenceClickListener(new ChatOptionBClickListener(this));
        findPreference("google_drive").setOnPreferenceClickListener(new ChatGoogleDriveListener(this));
        findPreference("chat_history").setOnPreferenceClickListener(new ChatHistoryClickListener(this));
        WaCheckBoxPreference mediaVisibility = (WaCheckBoxPreference) findPreference("media_visibility");
        mediaVisibility.setChecked(ChatPreferenceStore.getChatSettings(chatPreferenceStore, "individual_chat_defaults").mediaVisibility != 1);
        mediaVisibility.setOnPreferenceClickListener(new ChatMediaVisibilityListener(this, mediaVisibility));
        onMediaStateChanged(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MessageWorker.getInstance().dialogHost = this;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MessageWorker worker = MessageWorker.getInstance();
        if (worker.dialogHost == this) {
            worker.dialogHost = null;
        }
    }

    /** The local backup needs writable storage. */
    static void onMediaStateChanged(SettingsChat settingsChat) {
        settingsChat.findPreference("chat_backup").setEnabled(!MediaStorage.getInstance().isUnavailable());
    }

    boolean openWallpaper() {
        Intent pick = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                ? new Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE)
                : new Intent(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(pick.setType("image/*"),
                getString(R.string.pick_wallpaper_title)), REQUEST_WALLPAPER);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_WALLPAPER && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri wallpaper = data.getData();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                    && (data.getFlags() & Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION) != 0) {
                getContentResolver().takePersistableUriPermission(wallpaper, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            AbTestConfig.getInstance().edit().putString("wallpaper", wallpaper.toString()).apply();
            Log.i("settings-chat/wallpaper " + wallpaper);
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    boolean openChatBackup() {
        if (MediaStorage.getInstance().isUnavailable()) {
            showMessage(MediaStorage.isStorageRemovable() ? R.string.need_sd_card : R.string.need_sd_card_shared_storage);
            return true;
        }
        new AlertDialog.Builder(this).setMessage(R.string.settings_backup_db_now_message)
                .setPositiveButton(R.string.backup, new ChatDialogConfirmListener(this))
                .setNegativeButton(R.string.cancel, null).show();
        return true;
    }

    /** Copies the chats database into the media folder's Databases, and backs up the status ranking. */
    static void handleDialogConfirm(Context context) {
        File source = DatabaseHelper.getDatabaseFile(DatabaseLocks.getInstance().databaseHelper);
        MediaStorage storage = MediaStorage.getInstance();
        File target = new File(new File(storage.getMediaDirectory(), "Databases"), source.getName());
        try (InputStream in = new FileInputStream(source); OutputStream out = storage.openOutputStream(target)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            Log.i("settings-chat/backup " + target.length());
            // The status ranking goes with it, in its encrypted copy.
            StatusRankingStore.getInstance().backup();
            Toast.makeText(context, R.string.settings_backup_done, Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            Log.e("settings-chat/backup-failed", e);
            Toast.makeText(context, R.string.msg_store_backup_failed, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void showMessageWithCount(int id, int count) {
        showNotice(getResources().getQuantityString(id, count, count));
    }

    @Override
    public void showFormattedMessage(int id, int count, Object... args) {
        showNotice(getResources().getQuantityString(id, count, args));
    }

    /** This screen hosts no support fragments: the dialog is logged and not shown. */
    @Override
    public void showDialog(DialogFragment dialog) {
        Log.w("settings-chat/dialog-not-shown " + dialog.getClass().getSimpleName());
    }

    @Deprecated
    @Override
    public void showLegacyMessage(String message) {
        showNotice(message);
    }

    @Override
    public void showNotice(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean isDialogShowing() {
        return false;
    }

    @Override
    public void onDialogDismissed() {
        Log.i("settings-chat/dialog-dismissed");
    }
}
