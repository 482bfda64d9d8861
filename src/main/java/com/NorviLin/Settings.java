package com.NorviLin;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.gb.atnfas.lockSettings;
import com.gb.atnfas.lockSettings2;
import com.lanvedor.fieldstats.FieldStats;
import com.lanvedor.plus.Utils;
import com.lanvedor.util.AppInfo;

/**
 * The settings list: account, chats, data usage, help, the mod's tweaks, the app and chat locks, inviting friends, and logging in
 * again with the own account.
 */
public class Settings extends BaseActivity {
    final FieldStats eventLogger = FieldStats.getInstance();
    final InviteLauncher actionLauncher = new InviteLauncher(locale);
    final AppInfo asyncTaskExecutor = AppInfo.getInstance();
    final ConnectionManager connectionManager = ConnectionManager.getInstance();
    final AppConfig2 registrationStore = AppConfig2.getInstance();
    /** Set by SettingsReadyListener once the strings are loaded. */
    boolean stringsReady;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(locale.getString(R.string.settings_title));
        LinearLayout rows = new LinearLayout(this);
        rows.setOrientation(LinearLayout.VERTICAL);
        addRow(rows, R.string.settings_profile_info, new SettingsStartActivityListener(this, SetStatus.class));
        addRow(rows, R.string.settings_account, new SettingsOpenAccountListener(this));
        addRow(rows, R.string.settings_chat, new SettingsStartActivityListener(this, SettingsChat.class));
        addRow(rows, R.string.settings_data_usage, new SettingsStartActivityListener(this, SettingsDataUsage.class));
        addRow(rows, R.string.settings_help, new SettingsOpenHelpListener(this));
        addRow(rows, R.string.plus_tweaks, new SettingsStartActivityListener(this, Utils.class));
        addRow(rows, R.string.settings_app_lock, new SettingsStartActivityListener(this, lockSettings.class));
        addRow(rows, R.string.settings_chat_lock, new SettingsStartActivityListener(this, lockSettings2.class));
        addRow(rows, R.string.settings_gb_chats, new SettingsStartActivityListener(this, com.gb.atnfas.CodesOther.PreferenceScreen.Chats.content.class));
        addRow(rows, R.string.settings_gb_chat, new SettingsStartActivityListener(this, com.gb.atnfas.CodesOther.PreferenceScreen.Chat.content.class));
        addRow(rows, R.string.settings_gb_cache, new SettingsStartActivityListener(this, com.gb.atnfas.GBCache.class));
        addRow(rows, R.string.settings_gb_story, new SettingsStartActivityListener(this, com.gb.recyclerview.Story.class));
        addRow(rows, R.string.settings_gb_fonts, new SettingsStartActivityListener(this, com.gb.recyclerview.Fonts.class));
        addRow(rows, R.string.settings_gb_schedule, new SettingsStartActivityListener(this, com.gb.atnfas.ListMessageScheduled.class));
        addRow(rows, R.string.invite_friends, new SettingsRefreshClickListener(this));
        addRow(rows, R.string.settings_connect, new SettingsRegisterClickListener(this));
        ScrollView scroll = new ScrollView(this);
        scroll.addView(rows);
        setContentView(scroll);
    }

    private void addRow(LinearLayout rows, int titleId, View.OnClickListener listener) {
        TextView row = new TextView(this);
        row.setText(locale.getString(titleId));
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        row.setOnClickListener(listener);
        rows.addView(row);
    }

    /** Logs in again with the own account; without one, says to register first. */
    static final class RegisterTask extends AsyncTask<Void, Void, Boolean> {
        private final Settings settings;
        private final ConnectionManager connectionManager;
        private final AppConfig2 registrationStore;

        RegisterTask(Settings settings, ConnectionManager connectionManager, AppConfig2 registrationStore) {
            this.settings = settings;
            this.connectionManager = connectionManager;
            this.registrationStore = registrationStore;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            if (registrationStore.getMeJid() == null) {
                return false;
            }
            connectionManager.refresh(true, false, false, false, true, "settings", "register");
            return true;
        }

        @Override
        protected void onPostExecute(Boolean registered) {
            settings.dismissProgressDialog();
            if (!registered) {
                settings.showMessage(R.string.register_first);
            }
        }
    }
}
