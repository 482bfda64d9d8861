/*
 * Runs the status tab: a background LoadTask reads every ViewRecord from StatusStore and splits
 * them into the own entry and recent, viewed and muted sections, and StatusesAdapter flattens that
 * into an own row followed by headed sections. A StatusTabStats session starts only while the
 * fragment is both resumed and visible, gets its counts from the load it asks for, and is scored
 * off the main thread when the tab is hidden or destroyed. Mute changes reload the list, and the
 * camera button leads through a preview to sending media to the status jid.
 */
package com.NorviLin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.NorviLin.ads.StatusAdManager;
import com.NorviLin.camera.CameraActivity;
import com.NorviLin.contact.ContactNames;
import com.NorviLin.core.AbTestConfig;
import com.NorviLin.core.locale.StringResources;
import com.NorviLin.data.ContactStore;
import com.NorviLin.data.StatusStore;
import com.NorviLin.data.ViewRecord;
import com.NorviLin.gallerypicker.MediaPreviewActivity;
import com.NorviLin.jid.Jid;
import com.NorviLin.jid.JidResolver;
import com.NorviLin.jid.JidUtils;
import com.NorviLin.statusplayback.StatusPlaybackActivity;
import com.lanvedor.util.AppInfo;
import com.lanvedor.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The status tab: the own status row, then contacts with unseen updates, viewed updates and muted
 * updates, newest first. A StatusTabStats session runs while the tab is shown.
 */
public class StatusesFragment extends Fragment {
    /** TabOpenEvent entry point: the tab itself. */
    private static final int ENTRY_POINT_TAB = 1;
    /**
     * Passed to the banner's plurals string as both count and argument, so it picks and fills the
     * matching "hours" form.
     */
    private static final int STATUS_LIFETIME_HOURS = 24;
    /**
     * Row view types; ListView needs them to run from 0 to getViewTypeCount() - 1.
     */
    private static final int ROW_MINE = 0;
    private static final int ROW_CONTACT = 1;
    private static final int ROW_HEADER = 2;
    /**
     * Request codes telling onActivityResult which of the two steps returned.
     */
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_PREVIEW = 2;

    final StatusStore statusStore = StatusStore.getInstance();
    final StatusMuteStore statusMuteStore = StatusMuteStore.getInstance();
    final AbTestConfig preferences = AbTestConfig.getInstance();
    private final StatusTabStats statusTabStats = StatusTabStats.getInstance();
    private final ContactStore contactStore = ContactStore.getInstance();
    private final ContactNames contactNames = ContactNames.getInstance();
    private final StringResources strings = StringResources.getInstance();
    private final AppInfo executor = AppInfo.getInstance();
    final Handler handler = new Handler(Looper.getMainLooper());
    final Runnable refreshRunnable = new StatusesRefreshRunnable(this);
    final StatusesLoader statusesLoader = new StatusesLoader();
    /**
     * Mute changes reload without starting a session, so no stats are recorded for them.
     */
    private final Runnable muteObserver = new Runnable() {
        @Override
        public void run() {
            statusesLoader.reload(false);
        }
    };
    private final StatusesAdapter adapter = new StatusesAdapter();
    final AdsHelper adsHelper = new AdsHelper();
    View bannerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.statuses, container, false);
        this.bannerView = view.findViewById(R.id.statuses_banner);
        // A dismissed banner is hidden and gets no listeners.
        if (this.preferences.isBannerDismissed()) {
            this.bannerView.setVisibility(View.GONE);
        } else {
            TextView bannerText = view.findViewById(R.id.statuses_banner_text);
            bannerText.setText(this.strings.getString(R.string.status_education_with_placeholder,
                    this.strings.getQuantityString(R.plurals.statuses_lifetime_hours, STATUS_LIFETIME_HOURS, STATUS_LIFETIME_HOURS)));
            // The banner's text leads to who sees the statuses.
            bannerText.setOnClickListener(new StatusPrivacyOpenListener(this));
            view.findViewById(R.id.statuses_banner_hide).setOnClickListener(new StatusesHideClickListener(this));
        }
        ListView list = view.findViewById(android.R.id.list);
        list.setAdapter(this.adapter);
        list.setOnItemLongClickListener(new StatusesLongClickListener(this));
        // The tab's own button: the camera (with its gallery strip), then the preview, whose result goes to status@broadcast.
        view.findViewById(R.id.status_camera).setOnClickListener(v -> startActivityForResult(new Intent(getContext(), CameraActivity.class), REQUEST_CAMERA));
        // Removed again in onDestroy.
        this.statusMuteStore.register(this.muteObserver);
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled step, or a result without data, ends the flow.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_CAMERA) {
            // The camera returns either one URI as data or a list under "uris"; both become an
            // ArrayList for the preview intent.
            ArrayList<Uri> uris = data.getData() != null ? new ArrayList<>(Collections.singletonList(data.getData())) : data.getParcelableArrayListExtra("uris");
            startActivityForResult(new Intent(getContext(), MediaPreviewActivity.class).putParcelableArrayListExtra("uris", uris)
                    .putStringArrayListExtra("jids", new ArrayList<>(Collections.singletonList(JidUtils.STATUS_RAW_JID))), REQUEST_PREVIEW);
        } else if (requestCode == REQUEST_PREVIEW) {
            // The preview's result is handed on as is, with the status jid as recipient.
            Conversation.sendMedia(getContext(), JidUtils.STATUS_RAW_JID, data);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A started session already reloads and records its counts; otherwise a plain reload keeps
        // the list current.
        if (!startSessionIfShown()) {
            this.statusesLoader.reload(false);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Visibility can change without a resume, so both paths try to start a session and the
        // session check keeps it to one.
        if (isVisibleToUser) {
            startSessionIfShown();
        } else {
            finishSession();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The session is scored, the observer dropped and any pending refresh removed, so nothing
        // runs against the destroyed fragment.
        finishSession();
        this.statusMuteStore.unregister(this.muteObserver);
        this.handler.removeCallbacks(this.refreshRunnable);
    }

    /** Starts a session, and the load that fills it, when the tab is shown and none is running. */
    private boolean startSessionIfShown() {
        StatusTabStats stats = this.statusTabStats;
        // Nothing starts unless the tab is resumed and visible, and a session that is still open
        // is kept; this makes the double call from onResume and setUserVisibleHint harmless.
        if (!isResumed() || !getUserVisibleHint() || (stats.session != null && !stats.session.finished)) {
            return false;
        }
        // The session must exist before reload(true), because the load's onPostExecute fills only
        // a running session.
        stats.session = new StatusTabStats.TabSession();
        stats.recordTabOpen(ENTRY_POINT_TAB);
        this.statusesLoader.reload(true);
        return true;
    }

    /** Ends the running session and scores it in the background: ad signals first, then view signals. */
    private void finishSession() {
        final StatusTabStats stats = this.statusTabStats;
        final StatusTabStats.TabSession tab = stats.session;
        // Returns at once when nothing is running, so repeated hides, or a hide followed by
        // destroy, score a session only once.
        if (tab == null || tab.finished) {
            return;
        }
        // The session is marked finished and the viewer session detached on the main thread before
        // the background work, so a new session can start meanwhile and the work keeps its own
        // snapshot; now is taken once so both scorers share the same end time.
        stats.markSessionFinished();
        final StatusTabStats.ViewerSession viewer = stats.viewerSession;
        stats.viewerSession = null;
        final long now = stats.config.currentTimeMillis();
        stats.prefs.execute(new Runnable() {
            @Override
            public void run() {
                // Ad scoring needs a viewer session; view reporting runs for every finished tab
                // session.
                if (viewer != null) {
                    new StatusAdsEvaluator(stats, viewer, tab, now).run();
                }
                new StatusViewReporter(stats, tab, now).run();
            }
        });
    }

    /** What the tab's status-ad requests (StatusAdsPolicyRequestRunnable) work through. */
    static final class AdsHelper {
        final StatusAdManager adManager = StatusAdManager.getInstance();
    }

    /** The list row tag. */
    static final class ViewHolder {
        final StatusesFragment fragment;
        final Jid jid;

        ViewHolder(StatusesFragment fragment, Jid jid) {
            this.fragment = fragment;
            this.jid = jid;
        }
    }

    /** What one load found: the own entry (or null) and the contacts' records in their sections. */
    static final class Statuses {
        ViewRecord mine;
        final List<ViewRecord> recent = new ArrayList<>();
        final List<ViewRecord> viewed = new ArrayList<>();
        final List<ViewRecord> muted = new ArrayList<>();
        final Map<Jid, String> names = new HashMap<>();
    }

    final class StatusesLoader {
        private LoadTask task;

        /** Reloads the list; a new session also gets the loaded lists and counts. */
        void reload(boolean newSession) {
            // Cancelling with false lets a running doInBackground finish but keeps its
            // onPostExecute from running, so only the newest load reaches the adapter.
            if (this.task != null) {
                this.task.cancel(false);
            }
            this.task = new LoadTask(newSession);
            executor.execute(this.task);
        }
    }

    private final class LoadTask extends AsyncTask<Void, Void, Statuses> {
        private final boolean newSession;

        LoadTask(boolean newSession) {
            this.newSession = newSession;
        }

        @Override
        protected Statuses doInBackground(Void... params) {
            Statuses statuses = new Statuses();
            for (ViewRecord record : ViewRecord.load(statusStore)) {
                Jid jid = record.getJid();
                // The own entry goes to mine and gets no section or name.
                if (jid.isMe()) {
                    statuses.mine = record;
                    continue;
                }
                // Muting wins over unseen updates; otherwise 2 of 3 viewed is recent and 3 of 3 is
                // viewed.
                if (statusMuteStore.isMuted(jid)) {
                    statuses.muted.add(record);
                } else if (record.viewedCount < record.totalCount) {
                    statuses.recent.add(record);
                } else {
                    statuses.viewed.add(record);
                }
                // Names are looked up here, off the main thread, and kept in the result for
                // getView.
                statuses.names.put(jid, contactNames.getDisplayName(contactStore.getContact(jid), jid.raw));
            }
            Comparator<ViewRecord> newestFirst = new Comparator<ViewRecord>() {
                @Override
                public int compare(ViewRecord a, ViewRecord b) {
                    // Arguments swapped for descending order: timestamps 100 and 300 sort as 300,
                    // 100.
                    return Long.compare(b.timestamp, a.timestamp);
                }
            };
            Collections.sort(statuses.recent, newestFirst);
            Collections.sort(statuses.viewed, newestFirst);
            Collections.sort(statuses.muted, newestFirst);
            return statuses;
        }

        @Override
        protected void onPostExecute(Statuses statuses) {
            // A load that finishes after the fragment left its activity is dropped.
            if (!isAdded()) {
                return;
            }
            Log.i("statusesfragment/loaded recent:" + statuses.recent.size() + " viewed:" + statuses.viewed.size() + " muted:" + statuses.muted.size());
            adapter.set(statuses);
            StatusTabStats stats = statusTabStats;
            // The session must still be open when the load lands; one finished in the meantime
            // gets no lists or counts.
            if (this.newSession && stats.session != null && !stats.session.finished) {
                stats.startSession(statuses.recent, statuses.viewed, statuses.muted);
                List<ViewRecord> all = new ArrayList<>(statuses.recent);
                all.addAll(statuses.viewed);
                all.addAll(statuses.muted);
                StatusTabStats.TabSession.addSeenJids(stats.session, all);
                stats.recordStatusCounts(all);
                // The ad and policy requests take the contacts with updates and the updates they hold.
                int mediaCount = 0;
                for (ViewRecord record : all) {
                    // Two contacts holding 3 and 2 updates send 2 contacts and 5 media to the
                    // policy request.
                    mediaCount += record.totalCount;
                }
                executor.execute(new StatusAdsPolicyRequestRunnable(adsHelper, all.size(), mediaCount));
            }
            // Removing before running keeps at most one pending refresh, and the run starts from
            // the fresh data.
            handler.removeCallbacks(refreshRunnable);
            refreshRunnable.run();
        }
    }

    private final class StatusesAdapter extends BaseAdapter {
        /** ViewRecord rows and String section headers after the own row. */
        private final List<Object> items = new ArrayList<>();
        /**
         * Starts empty with mine null, so before the first load the list shows only the own row
         * with its add prompt.
         */
        private Statuses statuses = new Statuses();

        void set(Statuses statuses) {
            this.statuses = statuses;
            this.items.clear();
            addSection(R.string.recent_updates, statuses.recent);
            addSection(R.string.viewed_updates, statuses.viewed);
            addSection(R.string.muted_updates, statuses.muted);
            notifyDataSetChanged();
        }

        private void addSection(int title, List<ViewRecord> records) {
            // An empty section gets no header, so a header is always followed by at least one
            // record.
            if (!records.isEmpty()) {
                this.items.add(strings.getString(title));
                this.items.addAll(records);
            }
        }

        @Override
        public int getCount() {
            // Plus one for the own row: recent 2, viewed 0, muted 1 makes items [header, r, r,
            // header, m] and a count of 6.
            return 1 + this.items.size();
        }

        @Override
        public Object getItem(int position) {
            // Positions after the first are shifted by one for the own row, which returns mine
            // even when it is null.
            return position == 0 ? this.statuses.mine : this.items.get(position - 1);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? ROW_MINE : getItem(position) instanceof String ? ROW_HEADER : ROW_CONTACT;
        }

        @Override
        public boolean isEnabled(int position) {
            return getItemViewType(position) != ROW_HEADER;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            int type = getItemViewType(position);
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            if (type == ROW_HEADER) {
                // A recycled view of the header type is always a header, since ListView recycles
                // views per view type.
                TextView header = (TextView) (view != null ? view : inflater.inflate(R.layout.statuses_header, parent, false));
                header.setText((String) getItem(position));
                return header;
            }
            if (view == null) {
                view = inflater.inflate(R.layout.statuses_row, parent, false);
            }
            TextView name = view.findViewById(R.id.status_name);
            TextView time = view.findViewById(R.id.status_time);
            ViewRecord record = (ViewRecord) getItem(position);
            ViewHolder holder;
            if (type == ROW_MINE) {
                holder = new ViewHolder(StatusesFragment.this, JidResolver.ME);
                name.setText(strings.getString(R.string.my_status));
                // Without an own status, the row prompts to add one instead of showing a time.
                time.setText(record == null ? strings.getString(R.string.add_to_status) : DateUtils.getRelativeTimeSpanString(record.timestamp));
                view.setOnClickListener(new MyStatusesOpenListener(holder));
            } else {
                holder = new ViewHolder(StatusesFragment.this, record.getJid());
                name.setText(this.statuses.names.get(record.getJid()));
                time.setText(DateUtils.getRelativeTimeSpanString(record.timestamp));
                // Taken at bind time, so a click opens what the list showed.
                final boolean unseenOnly = record.viewedCount < record.totalCount;
                view.setOnClickListener(v -> {
                    // The contacts below it in its section play after it.
                    ArrayList<String> jids = new ArrayList<>();
                    // Walks from the clicked row to the next header or the end: with [own, header,
                    // A, B, header, C], tapping A at position 2 gives [A, B].
                    for (int i = position; i < getCount() && !(getItem(i) instanceof String); i++) {
                        jids.add(((ViewRecord) getItem(i)).getJid().raw);
                    }
                    startActivity(StatusPlaybackActivity.createIntent(v.getContext(), record.getJid(), unseenOnly).putStringArrayListExtra("jids", jids));
                });
            }
            // The tag carries the row's jid and fragment for listeners set on the list.
            view.setTag(holder);
            return view;
        }
    }
}
