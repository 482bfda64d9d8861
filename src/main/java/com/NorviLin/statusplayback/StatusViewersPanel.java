package com.NorviLin.statusplayback;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.NorviLin.ContactChangeNotifier;
import com.NorviLin.R;
import com.NorviLin.contact.ContactNames;
import com.NorviLin.contact.photos.ContactLoaderFactory;
import com.NorviLin.core.locale.StringResources;
import com.NorviLin.data.ContactStore;
import com.NorviLin.data.MessageStoreListener;
import com.NorviLin.data.MessageStoreObservers;
import com.NorviLin.jid.Jid;

import java.util.ArrayList;
import java.util.List;

/** The list of who has seen an own status, in the page's details sheet; it follows name changes until released. */
public final class StatusViewersPanel {
    public final StringResources strings = StringResources.getInstance();
    public final TextView titleView;
    public final View emptyView;
    public final ListView listView;
    public final ViewersAdapter adapter = new ViewersAdapter();
    public final ContactLoaderFactory.AvatarLoader photoLoader;
    public final ContactChangeNotifier contactObservers = ContactChangeNotifier.instance;
    public final ContactChangeNotifier.ContactChangeListener contactObserver = new ContactChangeNotifier.ContactChangeListener() {
        @Override
        public void onChanged() {
            adapter.observable.notifyChanged();
        }
    };
    public final MessageStoreObservers chatObservers = MessageStoreObservers.INSTANCE;
    public final MessageStoreListener chatObserver = new MessageStoreListener() {
        @Override
        public void onChatRemoved(Jid jid) {
            // Sent from any thread (MessageStoreObservers.notifyChatRemoved); the list changes on the main thread.
            listView.post(adapter.observable::notifyChanged);
        }
    };
    public boolean released;

    public StatusViewersPanel(View view) {
        View root = view.getRootView();
        this.titleView = root.findViewById(R.id.viewers_title);
        this.emptyView = root.findViewById(R.id.viewers_empty);
        this.listView = root.findViewById(R.id.viewers_list);
        this.listView.setAdapter(adapter);
        Context context = view.getContext();
        this.photoLoader = ContactLoaderFactory.getInstance().create(context);
        contactObservers.registerObserver(contactObserver);
        chatObservers.registerObserver(chatObserver);
    }

    /** The list shows only when someone has seen the status. */
    public void updateVisibility() {
        if (!released) {
            listView.setVisibility(adapter.viewers.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    public static final class Viewer {
        public final String jid;
        public final long timestamp;

        public Viewer(String jid, long timestamp) {
            this.jid = jid;
            this.timestamp = timestamp;
        }
    }

    /** One row a viewer: name and when they looked. */
    public static final class ViewersAdapter implements ListAdapter {
        public final DataSetObservable observable = new DataSetObservable();
        public List<Viewer> viewers = new ArrayList<>();

        @Override
        public int getCount() {
            return viewers.size();
        }

        @Override
        public Object getItem(int position) {
            return viewers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
            Viewer viewer = viewers.get(position);
            row.setText(ContactNames.getInstance().getDisplayName(ContactStore.getInstance().getContact(viewer.jid), viewer.jid)
                    + "\n" + DateUtils.getRelativeTimeSpanString(viewer.timestamp));
            return row;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            observable.registerObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            observable.unregisterObserver(observer);
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public boolean isEmpty() {
            return viewers.isEmpty();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }
    }
}
