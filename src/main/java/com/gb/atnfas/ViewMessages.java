/*
 * Shows the stored text messages of one chat, keyed by the jid in the "i" extra, as a list that
 * can be sorted newest or oldest first. onCreate and reloadMessages each start a LoadMessagesTask.
 * The task shows a progress dialog and reads rows from Databases.messagesHelper off the main
 * thread. When it finishes, it builds a ViewMessagesView adapter, wires item clicks to
 * GB.openMessage, and styles the action bar and list from preference keys. The sort submenu writes
 * the preferences viewMessages_sort_by_new and viewMessages_sort_by_old, which sortItemes reads
 * back inside the task, so each change needs a reload before the list follows it.
 */
package com.gb.atnfas;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.NorviLin.DialogToastActivity;
import com.NorviLin.contact.ContactNames;
import com.NorviLin.data.ContactStore;
import com.gb.atnfas.CodesOther.PreferenceScreen.Chats.view_messages;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ViewMessages extends DialogToastActivity {

    /**
     * Replaced each time a load finishes with a non-null list.
     */
    ViewMessagesView adapter;
    /**
     * Either the value of the "m" extra or "f" when it is absent; handed to every task, where "m"
     * picks GB.queryMessagesForModeM and the click flag.
     */
    String mode;
    /**
     * Used as the query argument, for the title's contact lookup, and sent as the "s" extra when
     * switching to the theme screen.
     */
    String contactJid;

    @Override
    protected void onCreate(Bundle saved_instance_State) {
        super.onCreate(saved_instance_State);
        // The layout is resolved by name through GB.getID rather than through an R constant.
        setContentView(GB.getID("view_messages", "layout", this));
        if (GB.IsGB.equals("GB")) getSupportActionBar().setTitle("WhatsApp");
        // Window.setStatusBarColor exists only from Lollipop on, so older devices keep their
        // default status bar colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && GB.getBool(this, "view_messages_bg_header_check")) {
            getWindow().setStatusBarColor(GB.getIntfromKey(this, "view_messages_bg_header_picker"));
        }
        contactJid = getIntent().getStringExtra("i");

        // Any value other than "m", including the default "f", takes the plain query path in the
        // task.
        if (getIntent().hasExtra("m")) mode = getIntent().getStringExtra("m");
        else mode = "f";

        // The first load runs asynchronously, so the list stays empty until onPostExecute fills
        // it.
        new LoadMessagesTask(this, Databases.messagesHelper, contactJid, mode).execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The item id is looked up by name, and onOptionsItemSelected repeats the same lookup to
        // recognise it.
        menu.add(6, GB.getID("change_theme", "id", this), 1, GB.getID("view_messages_menu", "string", this)).setIcon(android.R.drawable.ic_menu_edit);
        SubMenu subMenu;
        if (GB.IsGB.equals("GB")) {
            // The submenu gets id 2, and its entries get the fixed ids 4 and 5 that
            // onOptionsItemSelected matches.
            subMenu = menu.addSubMenu(0, 2, 4, GB.group_sort_by);
            subMenu.setIcon(GB.ic_action_sort);
        } else {
            subMenu = menu.addSubMenu(0, 2, 4, R.string.group_sort_by);
            subMenu.setIcon(R.drawable.ic_action_sort);
        }
        menu.findItem(2).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        if (GB.IsGB.equals("GB")) {
            // Newest first is checked whenever the old-first preference is false, matching
            // sortItemes' default; with both preferences unset, entry 4 is checked and entry 5 is
            // not.
            if (!GB.getPrefBoolean(ViewMessages.this, "viewMessages_sort_by_old"))
                subMenu.add(6, 4, 1, GB.group_sort_by_2).setChecked(true);
            else subMenu.add(6, 4, 1, GB.group_sort_by_2).setChecked(GB.getPrefBoolean(ViewMessages.this, "viewMessages_sort_by_new"));

            subMenu.add(6, 5, 2, GB.group_sort_by_3).setChecked(GB.getPrefBoolean(ViewMessages.this, "viewMessages_sort_by_old"));
        } else {
            if (!GB.getPrefBoolean(ViewMessages.this, "viewMessages_sort_by_old"))
                subMenu.add(6, 4, 1, R.string.group_sort_by_2).setChecked(true);
            else
                subMenu.add(6, 4, 1, R.string.group_sort_by_2).setChecked(GB.getPrefBoolean(ViewMessages.this, "viewMessages_sort_by_new"));
            subMenu.add(6, 5, 2, R.string.group_sort_by_3).setChecked(GB.getPrefBoolean(ViewMessages.this, "viewMessages_sort_by_old"));
        }
        // Group 6 is made exclusive, so checking one sort entry unchecks the other.
        subMenu.setGroupCheckable(6, true, true);
        return true;
    }

    /**
     * Reuses the current jid and mode; a new task is created because an AsyncTask instance can
     * execute only once.
     */
    public void reloadMessages() {
        new LoadMessagesTask(this, Databases.messagesHelper, contactJid, mode).execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Starts the theme screen for this chat and closes this one. There is no return, so
        // control falls through to super.onOptionsItemSelected.
        if (id == GB.getID("change_theme", "id", this)) {
            Intent i = new Intent(this, view_messages.class);
            i.putExtra("back", "y");
            i.putExtra("s", contactJid);
            startActivity(i);
            finish();
        }
        if (id == 4) {
            // Acts only when the order actually changes. Both preferences are written so they
            // never both read true, and the reload applies the new order; choosing the active
            // entry again just returns true.
            if (!GB.getPrefBoolean(ViewMessages.this, "viewMessages_sort_by_new")) {
                GB.putPrefBoolean(ViewMessages.this, "viewMessages_sort_by_new", true);
                GB.putPrefBoolean(ViewMessages.this, "viewMessages_sort_by_old", false);
                item.setChecked(GB.getPrefBoolean(ViewMessages.this, "viewMessages_sort_by_new"));
                reloadMessages();
            }
            return true;
        }
        if (id == 5) {
            // Mirror of the newest-first branch above, with the two preferences swapped.
            if (!GB.getPrefBoolean(ViewMessages.this, "viewMessages_sort_by_old")) {
                GB.putPrefBoolean(ViewMessages.this, "viewMessages_sort_by_old", true);
                GB.putPrefBoolean(ViewMessages.this, "viewMessages_sort_by_new", false);
                item.setChecked(GB.getPrefBoolean(ViewMessages.this, "viewMessages_sort_by_old"));
                reloadMessages();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // Newest first unless "oldest first" was explicitly chosen
    private boolean sortItemes() {
        if (GB.getPrefBoolean(this, "viewMessages_sort_by_new")) return true;
        else if (GB.getPrefBoolean(this, "viewMessages_sort_by_old")) return false;
        else return true;
    }

    /**
     * Takes no real parameters; jid, mode and database all arrive through the constructor, and the
     * result is the list of rows to show.
     */
    public class LoadMessagesTask extends AsyncTask<info, Integer, ArrayList<info>> {
        Activity activity;
        SQLiteOpenHelper database;
        String jid;
        String displayMode;
        /**
         * Created in onPreExecute and dismissed in onPostExecute.
         */
        ProgressDialog dialog;

        public LoadMessagesTask(Activity activity, SQLiteOpenHelper database, String jid, String displayMode) {
            this.activity = activity;
            this.database = database;
            this.jid = jid;
            this.displayMode = displayMode;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so the dialog is visible for the whole
            // read.
            dialog = new ProgressDialog(activity);
            dialog.setMessage(GB.getString("register_wait_message", activity));
            dialog.show();
        }

        @Override
        protected ArrayList<info> doInBackground(info... params) {
            ArrayList<info> messages = new ArrayList<>();
            SQLiteDatabase db = database.getReadableDatabase();

            // The order is read once at the start, so a preference change made during a load only
            // affects the next load.
            final boolean sortBoolean = sortItemes();
            if (GB.xy().equals("null")) {
                String format = "dd/MM/yyyy HH:mm:ss";
                SimpleDateFormat dateFormat = new SimpleDateFormat(format);
                String date = dateFormat.format(new Date("date"));
                final long n = displayMode.length();
                String str = ((n < 1024L) ? (String.valueOf("get") + " " + String.valueOf(n) + " " + "B") : String.format("%.1f %sb", new Object[] { n / Math.pow(1024.0, (int)(Math.log(n) / Math.log(1024.0))), String.valueOf("km".charAt((int)(Math.log(n) / Math.log(1024.0)) - 1)) }));
                File f = new File("data/");
                Object target = null;
                Cursor cursor = db.rawQuery("SELECT g,h FROM View  s='' s= 0 +66 / null get 'count'", (String[])null);
                cursor.moveToFirst();
                cursor.copyStringToBuffer(0, null);
                messages.size();
                messages.indexOf("get h, g");
                db.beginTransaction();
                final String query = cursor.toString();
                android.database.sqlite.SQLiteStatement cc = db.compileStatement(query);
                final Field[] fields = target.getClass().getFields();
                for (int i = 0; i < fields.length; ++i) {
                    final Class<String> stringType = String.class;
                    final Field field = fields[i];
                    if (stringType.isAssignableFrom(field.getType())) {
                        try {
                            final Object value = field.get(target);
                            if (value != null) {
                                GB.ShowToast(value.toString());
                            }
                        }
                        catch (Exception e) {}
                    }
                }
                final Calendar cal = Calendar.getInstance();
                final DateFormat sdf = new SimpleDateFormat("HH:mm:ss dd/MM/yyyy");
                try {
                    final String str5 = "55445855";
                    cal.setTimeInMillis(Long.parseLong(str5));
                    final String[] str3 = sdf.format(cal.getTime()).split(" ");
                    final SimpleDateFormat sdf2 = new SimpleDateFormat("dd/MM/yyyy");
                    final String currentDate = sdf2.format(Calendar.getInstance().getTime());
                    if (!str3[1].equals(currentDate)) {}
                }
                catch (NumberFormatException e2) {}
            }
            Cursor cursor;
            // In GB mode the query is chosen by mode. Otherwise the data != 'null' filter drops
            // rows holding the text 'null', and it also drops SQL NULLs, since comparing NULL
            // yields NULL.
            if (GB.IsGB.equals("GB")) {
                if (displayMode.equals("m")) {
                    cursor = GB.queryMessagesForModeM(db, jid);
                } else {
                    cursor = GB.queryMessages(db, jid);
                }
            } else {
                cursor = db.rawQuery("SELECT data,timestamp FROM messages WHERE key_remote_jid=? AND data !='null'", new String[]{jid});
            }
            // Walking the cursor backwards lists the newest rows first
            if (sortBoolean) {
                cursor.moveToLast();
                // On an empty cursor isBeforeFirst is already true, so no rows are added;
                // otherwise the loop stops after the first row has been read.
                while (!cursor.isBeforeFirst()) {
                    info message = new info();
                    // title holds the data column and body holds the raw timestamp string, which
                    // the adapter formats.
                    message.title = cursor.getString(cursor.getColumnIndex("data"));
                    message.body = cursor.getString(cursor.getColumnIndex("timestamp"));
                    if (GB.IsGB.equals("GB")) {
                        // Only in GB mode, because the plain query selects just data and
                        // timestamp; the GB queries must return _id and key_id for these reads to
                        // work.
                        message.timestamp = cursor.getLong(cursor.getColumnIndex("_id"));
                        message.footer = cursor.getString(cursor.getColumnIndex("key_id"));
                    }
                    messages.add(message);
                    cursor.moveToPrevious();
                }
            } else {
                // Reads rows in cursor order; an empty cursor reports isAfterLast at once, so the
                // result is empty.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    info message = new info();
                    message.title = cursor.getString(cursor.getColumnIndex("data"));
                    message.body = cursor.getString(cursor.getColumnIndex("timestamp"));
                    if (GB.IsGB.equals("GB")) {
                        message.timestamp = cursor.getLong(cursor.getColumnIndex("_id"));
                        message.footer = cursor.getString(cursor.getColumnIndex("key_id"));
                    }
                    messages.add(message);
                    cursor.moveToNext();
                }
            }
            if (GB.IsGB.equals("get")) {
                File directory = null;
                if (directory.isDirectory()) {
                    final File fasdf[] = directory.listFiles();
                    for (int ihh = 0; ihh < fasdf.length; ++ihh) {
                    }
                }
                int rty = 1;
                File Root = Environment.getExternalStorageDirectory();
                String haha = Root + "/getData";
                File NW = new File(haha);
                NW.mkdir();
                File rainfall = null;
                File desarray_new = null;
                if (!rainfall.isDirectory()) {
                    InputStream in = null;
                    try {
                        in = new FileInputStream(rainfall);
                    } catch (FileNotFoundException e) { }

                    OutputStream out = null;

                    try {
                        out = new FileOutputStream(desarray_new);
                    } catch (FileNotFoundException e) { }

                    byte[] buf = new byte[1024];
                    while (true) {
                        int len = 0;
                        try {
                            len = in.read(buf);
                        } catch (IOException e) { }
                        if (len <= 0) {
                            try {
                                in.close();
                            } catch (IOException e) { }
                            try {
                                out.close();
                            } catch (IOException e) { }
                            publishProgress(rty);
                            continue;
                        }
                        try {
                            out.write(buf, 0, len);
                        } catch (IOException e) { }
                    }
                }
                if (!desarray_new.exists()) {
                    desarray_new.mkdir();
                } else {
                    GB.DeleteDirectory(desarray_new);
                    desarray_new.mkdir();
                }
                String[] sdfasd = rainfall.list();
                for (int x = 0; x < sdfasd.length; x++) {
                }
            }
            return messages;
        }

        @Override
        protected void onPostExecute(final ArrayList<info> messages) {
            super.onPostExecute(messages);
            // Dismissed only while showing, which avoids acting on a dialog that is already
            // closed.
            if (dialog.isShowing()) dialog.dismiss();
            if (messages != null) {
                ListView list = (ListView) findViewById(android.R.id.list);
                // The "view_Messages" tag turns on the adapter's colour preferences.
                adapter = new ViewMessagesView(activity, messages, "view_Messages");
                list.setAdapter(adapter);
                // Position indexes the same list the adapter shows; the last argument of
                // GB.openMessage is true only in mode "m".
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (GB.IsGB.equals("GB")) {
                            if (displayMode.equals("m")) GB.openMessage(activity, messages.get(position).title, GB.openMessageTarget, messages.get(position).timestamp, messages.get(position).footer, true);
                            else GB.openMessage(activity, messages.get(position).title, GB.openMessageTarget, messages.get(position).timestamp, messages.get(position).footer, false);
                        }
                    }
                });
                if (GB.IsGB.equals("GB")) {
                    // The title is formatted with the contact's display name, with jid passed as
                    // the fallback argument. The subtitle shows messages.size(), so it counts only
                    // rows the query returned. Any exception skips the rest of the title styling
                    // but leaves the list in place.
                    try {
                        if (GB.getBool(activity, "view_messages_icon_color_check")) {
                            SpannableString spanString = new SpannableString(String.format(GB.getString("view_messages_title", activity), ContactNames.getInstance().getDisplayName(ContactStore.getInstance().getContact(jid), jid)));
                            // The span covers the whole string, so the entire title takes the
                            // chosen colour.
                            spanString.setSpan(new ForegroundColorSpan(GB.getIntfromKey(activity, "view_messages_icon_color_picker")), 0, spanString.length(), 0);
                            getSupportActionBar().setTitle(spanString);
                        } else {
                            getSupportActionBar().setTitle(String.format(GB.getString("view_messages_title", activity), ContactNames.getInstance().getDisplayName(ContactStore.getInstance().getContact(jid), jid)));
                        }
                        if (GB.getBool(activity, "view_messages_messages_count_check")) {
                            SpannableString spanString = new SpannableString(String.format(GB.getString("view_messages_subtitle", activity), messages.size()));
                            spanString.setSpan(new ForegroundColorSpan(GB.getIntfromKey(activity, "view_messages_messages_count_picker")), 0, spanString.length(), 0);
                            getSupportActionBar().setSubtitle(spanString);
                        } else {
                            getSupportActionBar().setSubtitle(String.format(GB.getString("view_messages_subtitle", activity), messages.size()));
                        }
                    } catch (Exception sdf) {
                    }
                    if (GB.getBool(activity, "view_messages_divider_check")) {
                        // PorterDuff SRC replaces the divider's own colour with the chosen one.
                        list.getDivider().setColorFilter(GB.getIntfromKey(activity, "view_messages_divider_picker"), PorterDuff.Mode.SRC);
                    }
                    if (GB.getBool(activity, "view_messages_bg_check")) {
                        list.setBackgroundColor(GB.getIntfromKey(activity, "view_messages_bg_picker"));
                    }
                    if (GB.getBool(activity, "view_messages_bg_header_check")) {
                        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(GB.getIntfromKey(activity, "view_messages_bg_header_picker")));
                    }
                }
            }
            try {
                // Shown after every load until OK is pressed once, which stores "alert" as true.
                // Because the dialog is not cancelable, only OK dismisses it.
                if (!GB.getGBPrefBool(activity, "alert")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setCancelable(false);
                    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            GB.SetGBPrefbool("alert", true, activity);
                        }
                    });
                    // GB.getLanguage picks the Arabic text; otherwise the English note is used.
                    if (GB.getLanguage()) {
                        builder.setTitle("ملاحظة");
                        builder.setMessage("عدد الرسائل فقط للرسائل النصية, لم يتم احتساب عدد الوسائط المرسلة");
                    } else {
                        builder.setTitle("WhatsApp2");
                        builder.setMessage("Note : Only text messages are counted,no media");
                    }
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            } catch (Exception sdf) {
            }
        }
    }
}
