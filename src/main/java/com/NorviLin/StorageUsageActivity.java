/*
 * Shows each chat's storage usage in a list, with the overall total in a header and a progress
 * footer while counting runs. onCreate registers a listener with StorageUsageManager and starts
 * LoadTask, which loads all items off the main thread and hands them to StorageUsageListUpdater.
 * The listener's callbacks and results from the detail screen then change UsageListState in place.
 * UsageListState keeps the running total in step with the rows by adding or subtracting each
 * chat's overallSize whenever a row changes or goes.
 */
package com.NorviLin;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.NorviLin.contact.ContactNames;
import com.NorviLin.data.ChatMemoryModel;
import com.NorviLin.data.ContactStore;
import com.NorviLin.data.StorageUsageItem;
import com.NorviLin.data.StorageUsageManager;
import com.lanvedor.util.AppInfo;
import com.lanvedor.util.FileSizeFormatter;
import com.lanvedor.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The chats by the space they take, biggest media first, under a header with the total; a row
 * opens StorageUsageDetailActivity, whose result (1 cleared, 2 with the new usage) updates it.
 */
public class StorageUsageActivity extends BaseActivity {
    public UsageListState usageListState;
    final StorageUsageManager storageUsageManager = StorageUsageManager.getInstance();
    private final StorageUsageActivityListener storageListener = new StorageUsageActivityListener(this);
    private final ContactStore contactStore = ContactStore.getInstance();
    private final ContactNames contactNames = ContactNames.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(this.locale.getString(R.string.storage_usage));
        setContentView(R.layout.activity_storage_usage);
        RecyclerView list = (RecyclerView) findViewById(R.id.storage_usage_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        this.usageListState = new UsageListState();
        list.setAdapter(this.usageListState);
        // The listener is registered before loading starts, so overview and progress callbacks
        // from the scan are not missed; onDestroy removes it again.
        this.storageUsageManager.addListener(this.storageListener);
        // The load goes through AppInfo's executor rather than being run directly.
        AppInfo.getInstance().execute(new LoadTask(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.storageUsageManager.removeListener(this.storageListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0 with a result intent is handled; the jid in the extra picks the row
        // to change.
        if (requestCode != 0 || data == null) {
            return;
        }
        String jid = data.getStringExtra("STORAGE_USAGE_CONTACT_JID");
        Log.i("storageusage/result " + resultCode + " " + jid);
        // Result 1 drops the chat and its size from the total. Result 2 replaces the chat's usage
        // with the model carried in the extra.
        if (resultCode == 1) {
            this.usageListState.removeChat(jid);
        } else if (resultCode == 2) {
            this.usageListState.updateChatInfo(jid, (ChatMemoryModel) data.getSerializableExtra("STORAGE_USAGE_CHAT_MEMORY_MODEL"));
        }
    }

    private static final class LoadTask extends AsyncTask<Void, Void, List<StorageUsageItem>> {
        private final StorageUsageActivity activity;

        LoadTask(StorageUsageActivity activity) {
            this.activity = activity;
        }

        @Override
        protected List<StorageUsageItem> doInBackground(Void... params) {
            // Runs off the main thread; the list is not touched here.
            return this.activity.storageUsageManager.loadAll();
        }

        @Override
        protected void onPostExecute(List<StorageUsageItem> items) {
            // Runs on the main thread with the loaded items; the second argument is passed as
            // null.
            new StorageUsageListUpdater(this.activity, null, items).run();
        }
    }

    /** The list: an optional header with the total, the chats, and a footer while counting. */
    public final class UsageListState extends RecyclerView.Adapter<UsageRowHolder> {
        public List<StorageUsageItem> items = new ArrayList<>();
        public boolean hasHeader;
        private long overallSize;
        private boolean footerVisible = true;

        @Override
        public int getItemCount() {
            // Header and footer each add one position. For example, a header, 3 chats and a
            // visible footer give 5.
            return this.items.size() + (this.hasHeader ? 1 : 0) + (this.footerVisible ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            if (this.hasHeader && position == 0) {
                return 0;
            }
            // Positions after the header map onto items; anything past the last item is the footer
            // (type 2). For example, with a header and 3 items, position 4 gives 4 - 1 = 3, which
            // is not below 3, so it is the footer.
            return position - (this.hasHeader ? 1 : 0) < this.items.size() ? 1 : 2;
        }

        @Override
        public UsageRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Type 1 inflates the row layout. The header is a bare TextView and the footer a bare
            // ProgressBar, both built in code.
            View view = viewType == 1 ? LayoutInflater.from(parent.getContext()).inflate(R.layout.storage_usage_row, parent, false)
                    : viewType == 0 ? new TextView(parent.getContext()) : new ProgressBar(parent.getContext());
            return new UsageRowHolder(view);
        }

        @Override
        public void onBindViewHolder(UsageRowHolder holder, int position) {
            int type = getItemViewType(position);
            if (type == 0) {
                ((TextView) holder.itemView).setText(FileSizeFormatter.format(locale, this.overallSize));
            } else if (type == 1) {
                // The header shifts item positions by one, so position 1 is items[0] when
                // hasHeader is set.
                holder.bind(this.items.get(position - (this.hasHeader ? 1 : 0)));
            }
        }

        void setOverview(StorageUsageManager.Overview overview) {
            this.overallSize = overview.overallSize;
            // The header appears only after the first overview arrives; until then, rows start at
            // position 0.
            this.hasHeader = true;
            notifyDataSetChanged();
        }

        public void setFooterVisibility(int visibility) {
            this.footerVisible = visibility == View.VISIBLE;
            notifyDataSetChanged();
        }

        /** The chat's row takes the new usage; a chat left with no messages goes. */
        public void updateChatInfo(String jid, ChatMemoryModel usage) {
            // A usage with zero messages removes the chat instead of updating it.
            if (usage.numberOfMessages == 0) {
                removeChat(jid);
                return;
            }
            for (StorageUsageItem item : this.items) {
                if (item.contactJid.equals(jid)) {
                    // The total moves by the difference. For example, a total of 100 with this
                    // chat going from 30 to 20 becomes 90. An unknown jid changes nothing.
                    this.overallSize += usage.overallSize - item.chatMemory.overallSize;
                    item.chatMemory = usage;
                    notifyDataSetChanged();
                    return;
                }
            }
        }

        void removeChat(String jid) {
            // Only the first row with a matching jid is removed, and its size is taken off the
            // total; no match leaves the list unchanged.
            for (Iterator<StorageUsageItem> it = this.items.iterator(); it.hasNext(); ) {
                StorageUsageItem item = it.next();
                if (item.contactJid.equals(jid)) {
                    this.overallSize -= item.chatMemory.overallSize;
                    it.remove();
                    notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    /** One chat row: its name and the size of its media; a click opens the chat's detail. */
    public final class UsageRowHolder extends RecyclerView.ViewHolder {
        final StorageUsageActivity activity = StorageUsageActivity.this;

        UsageRowHolder(View view) {
            super(view);
        }

        void bind(StorageUsageItem item) {
            ((TextView) this.itemView.findViewById(R.id.storage_usage_row_name)).setText(contactNames.getDisplayName(contactStore.getContact(item.contactJid), item.contactJid));
            ((TextView) this.itemView.findViewById(R.id.storage_usage_row_size)).setText(FileSizeFormatter.format(locale, item.chatMemory.overallSize));
            // The listener is replaced on every bind, so a recycled row always opens the item it
            // now shows.
            this.itemView.setOnClickListener(new StorageUsageItemClickListener(this, item));
        }
    }
}
