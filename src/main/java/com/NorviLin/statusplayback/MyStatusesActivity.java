package com.NorviLin.statusplayback;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.NorviLin.ChatManager;
import com.NorviLin.DeleteStatusesDialog;
import com.NorviLin.DialogToastActivity;
import com.NorviLin.MessageWorker;
import com.NorviLin.R;
import com.NorviLin.SelectionCheckView;
import com.NorviLin.core.locale.StringResources;
import com.NorviLin.data.ContactSettings;
import com.NorviLin.emoji.EmojiDrawableCache;
import com.NorviLin.jid.JidResolver;
import com.NorviLin.protocol.Message2;
import com.NorviLin.protocol.media.MediaMessage;
import com.lanvedor.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The user's own status updates: a tap plays them; a long press selects rows, which the menu deletes once confirmed. */
public class MyStatusesActivity extends DialogToastActivity {
    private static final int MENU_DELETE = Menu.FIRST;
    private final StringResources strings = StringResources.getInstance();
    private final List<Message2> statuses = new ArrayList<>();
    private final Set<Long> selected = new HashSet<>();
    private final StatusAdapter adapter = new StatusAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(this.strings.getString(R.string.my_status));
        setContentView(R.layout.status_mine_list);
        ListView list = findViewById(android.R.id.list);
        list.setAdapter(this.adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (selected.isEmpty()) {
                    startActivity(StatusPlaybackActivity.createIntent(MyStatusesActivity.this, JidResolver.ME, statuses.get(position).key));
                } else {
                    toggle(view, position);
                }
            }
        });
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                toggle(view, position);
                return true;
            }
        });
    }

    /** The list is read again each time the screen shows, e.g. after a status was deleted from its page. */
    @Override
    protected void onResume() {
        super.onResume();
        this.statuses.clear();
        this.statuses.addAll(ContactSettings.getInstance().getStatusMessages(JidResolver.ME));
        this.adapter.notifyDataSetChanged();
    }

    /** Flips the row's selection; its mark animates on the next frame. */
    void toggle(View row, int position) {
        long rowId = this.statuses.get(position).rowId;
        boolean checked = !this.selected.remove(rowId);
        if (checked) {
            this.selected.add(rowId);
        }
        StatusViewHolder holder = (StatusViewHolder) row.getTag();
        holder.statusView.getViewTreeObserver().addOnPreDrawListener(new StatusCheckedPreDrawListener(holder, checked));
        holder.statusView.invalidate();
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (!this.selected.isEmpty()) {
            menu.add(0, MENU_DELETE, 0, this.strings.getString(R.string.delete));
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != MENU_DELETE) {
            return super.onOptionsItemSelected(item);
        }
        List<Message2> gone = new ArrayList<>();
        for (Message2 message : this.statuses) {
            if (this.selected.contains(message.rowId)) {
                gone.add(message);
            }
        }
        Log.i("mystatuses/delete " + gone.size());
        // Confirmed, the statuses are revoked for everyone who saw them.
        DeleteStatusesDialog.createDialog(this, MessageWorker.getInstance(), EmojiDrawableCache.getInstance(), ChatManager.getInstance(), this.strings, gone, () -> {
            this.statuses.removeAll(gone);
            this.selected.clear();
            this.adapter.notifyDataSetChanged();
            invalidateOptionsMenu();
        }).show();
        return true;
    }

    static final class StatusViewHolder {
        final SelectionCheckView statusView;
        final TextView text;
        final TextView time;

        StatusViewHolder(View row) {
            this.statusView = row.findViewById(R.id.status_check);
            this.text = row.findViewById(R.id.status_text);
            this.time = row.findViewById(R.id.status_time);
        }
    }

    private final class StatusAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return statuses.size();
        }

        @Override
        public Message2 getItem(int position) {
            return statuses.get(position);
        }

        @Override
        public long getItemId(int position) {
            return statuses.get(position).rowId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView != null ? convertView : getLayoutInflater().inflate(R.layout.status_mine_row, parent, false);
            StatusViewHolder holder = row.getTag() != null ? (StatusViewHolder) row.getTag() : new StatusViewHolder(row);
            row.setTag(holder);
            Message2 message = getItem(position);
            holder.text.setText(message instanceof MediaMessage ? ((MediaMessage) message).caption : message.getText());
            holder.time.setText(DateUtils.getRelativeTimeSpanString(message.timestamp));
            holder.statusView.setChecked(selected.contains(message.rowId), false);
            return row;
        }
    }
}
