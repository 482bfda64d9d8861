package com.NorviLin.statusplayback;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.NorviLin.ChatManager;
import com.NorviLin.ContactPicker;
import com.NorviLin.DeleteStatusesDialog;
import com.NorviLin.DialogToastActivity;
import com.NorviLin.MessageWorker;
import com.NorviLin.R;
import com.NorviLin.ads.AdNetworkState;
import com.NorviLin.ads.StatusAd;
import com.NorviLin.ads.StatusAdManager;
import com.NorviLin.core.Clock;
import com.NorviLin.core.locale.StringResources;
import com.NorviLin.data.MessageStore;
import com.NorviLin.emoji.EmojiDrawableCache;
import com.NorviLin.jid.Jid;
import com.NorviLin.jid.JidResolver;
import com.NorviLin.messaging.MessageChannel;
import com.NorviLin.protocol.Message2;
import com.NorviLin.protocol.media.MessageCreator;
import com.lanvedor.util.Log;
import com.lanvedor.util.MessageKeyBundles;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Plays statuses, one StatusPlaybackFragment page per contact in the
 * StatusPlaybackPager, and an ad page (StatusAdsPlaybackFragment) where one is placed between
 * them. A contact's last status moves on to the next page; past the last page the screen closes.
 */
public class StatusPlaybackActivity extends DialogToastActivity implements StatusPlaybackFragment.Listener, StatusPlaybackFragment.ActionListener {
    private static final int REQUEST_FORWARD = 1;
    /** The pages: a contact's raw jid, or an ad. */
    final List<Object> pages = new ArrayList<>();
    final SparseArray<BaseStatusPlaybackFragment> fragments = new SparseArray<>();
    private boolean unseenOnly;
    private Message2.MessageKey key;
    private Message2 forwarded;
    private StatusPlaybackPager pager;
    private PagesAdapter adapter;
    private int current;

    public static Intent createIntent(Context context, Jid jid, boolean unseenOnly) {
        return new Intent(context, StatusPlaybackActivity.class).putExtra("jid", jid.raw).putExtra("unseen_only", unseenOnly);
    }

    /** Plays the one status of the key (a row of the own statuses). */
    public static Intent createIntent(Context context, Jid jid, Message2.MessageKey key) {
        Bundle extras = new Bundle();
        MessageKeyBundles.putKey(extras, key);
        return createIntent(context, jid, false).putExtras(extras);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.status_playback);
        this.unseenOnly = getIntent().getBooleanExtra("unseen_only", false);
        this.key = MessageKeyBundles.readKey(JidResolver.getInstance(), getIntent().getExtras());
        ArrayList<String> jids = getIntent().getStringArrayListExtra("jids");
        this.pages.addAll(jids != null ? jids : Collections.singletonList(getIntent().getStringExtra("jid")));
        // An ad whose assets are ready plays after the first contact's statuses.
        StatusAd ad = AdNetworkState.getInstance().readyAd;
        if (ad != null) {
            this.pages.add(1, ad);
        }
        Log.i("statusplaybackactivity/create " + this.pages);
        this.pager = findViewById(R.id.pager);
        this.adapter = new PagesAdapter();
        this.pager.setAdapter(this.adapter);
        this.pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                BaseStatusPlaybackFragment left = fragments.get(current);
                if (left != null) {
                    left.onPageSelected(position);
                }
                current = position;
                BaseStatusPlaybackFragment shown = fragments.get(position);
                if (shown != null) {
                    shown.onPageScrolled(position);
                }
            }
        });
    }

    /** Shows the next or previous page; false when there is none that way. */
    private boolean move(boolean forward) {
        int to = this.current + (forward ? 1 : -1);
        if (to < 0) {
            return false;
        }
        if (to >= this.pages.size()) {
            finish();
            return true;
        }
        this.pager.setCurrentItem(to, true);
        return true;
    }

    /** The ad's page (an ad comes back from a fragment's arguments as a copy), or -1. */
    private int indexOf(StatusAd ad) {
        for (int i = 0; i < this.pages.size(); i++) {
            if (this.pages.get(i) instanceof StatusAd && ((StatusAd) this.pages.get(i)).trackingToken.equals(ad.trackingToken)) {
                return i;
            }
        }
        return -1;
    }

    /** Pauses or resumes the ad page, e.g. while a dialog about it is open. */
    public void pauseAd(StatusAd ad, boolean pause) {
        int index = indexOf(ad);
        BaseStatusPlaybackFragment fragment = index < 0 ? null : this.fragments.get(index);
        if (fragment != null) {
            fragment.setPlaybackPaused(pause);
        }
    }

    /** Takes a hidden or reported ad out of the playback and goes on with the next page. */
    public void hideAd(StatusAd ad) {
        int index = indexOf(ad);
        if (index < 0) {
            return;
        }
        Log.i("statusplaybackactivity/hide-ad " + ad);
        if (index == this.pages.size() - 1) {
            finish();
            return;
        }
        this.pages.remove(index);
        this.fragments.clear();
        this.adapter.notifyDataSetChanged();
        this.current = Math.min(index, this.pages.size() - 1);
        this.pager.setCurrentItem(this.current, false);
    }

    @Override
    public void onStatusLoaded(Jid jid, int length) {
        int index = this.pages.indexOf(jid.raw);
        BaseStatusPlaybackFragment fragment = index < 0 ? null : this.fragments.get(index);
        if (length == 0 && index == this.current) {
            move(true);
        } else if (fragment != null && index == this.current) {
            fragment.onPageScrolled(index);
        }
    }

    @Override
    public boolean onNavigate(String subtitle, boolean forward, int seek, int i) {
        return move(forward);
    }

    @Override
    public boolean onAdTouch(String trackingToken, boolean forward, int x, int y) {
        return move(forward);
    }

    @Override
    public void onNavigate(int action) {
        finish();
    }

    @Override
    public void onAction(int mode) {
        finish();
    }

    @Override
    public int getCurrentIndex() {
        return this.current;
    }

    @Override
    public int getPosition() {
        return this.current;
    }

    @Override
    public boolean isVisible() {
        return !isFinishing();
    }

    @Override
    public boolean isInteractionLocked() {
        return isDialogShowing();
    }

    @Override
    public void onStatusSeen(Message2 message) {
        Log.i("statusplaybackactivity/seen " + message.key);
    }

    @Override
    public void onStatusMessage(Jid jid, Message2 message) {
        Log.i("statusplaybackactivity/shown " + jid + " " + message.key);
    }

    @Override
    public void onMessageRead(Message2 message) {
    }

    @Override
    public void onVolumeChanged(float volume) {
    }

    @Override
    public void onEvent(Object event) {
    }

    @Override
    public void onPaused(Object reason) {
    }

    @Override
    public void onAdShown(StatusAd ad) {
        onAdView(ad);
    }

    /** A shown ad is not shown again: it is marked seen, and the next waits out the policy's gap. */
    @Override
    public void onAdView(StatusAd ad) {
        Log.i("statusplaybackactivity/ad-shown " + ad);
        AdNetworkState networkState = AdNetworkState.getInstance();
        if (networkState.readyAd != null && networkState.readyAd.trackingToken.equals(ad.trackingToken)) {
            networkState.readyAd = null;
        }
        StatusAdManager adManager = StatusAdManager.getInstance();
        adManager.asyncExecutor.execute(new StatusAdManager.MarkSeenTask(adManager.adDatabase, ad));
        adManager.adPreferences.getPreferences().edit().putLong("last_ad_show_timestamp_ms", adManager.clock.now()).apply();
    }

    /** An own status is deleted (revoked for its viewers) after the confirmation. */
    @Override
    public void onDelete(Message2 message) {
        DeleteStatusesDialog.createDialog(this, MessageWorker.getInstance(), EmojiDrawableCache.getInstance(), ChatManager.getInstance(),
                StringResources.getInstance(), Collections.singletonList(message), () -> Log.i("statusplaybackactivity/deleted " + message.key)).show();
    }

    /** An own status is forwarded to a chat picked in ContactPicker. */
    @Override
    public void onForward(Message2 message) {
        Log.i("statusplaybackactivity/forward " + message.key);
        this.forwarded = message;
        startActivityForResult(new Intent(this, ContactPicker.class), REQUEST_FORWARD);
    }

    /** The picked chat ("a_b") gets the status as a message of its own: its text, or its media as uploaded. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_FORWARD && resultCode == RESULT_OK && data != null && this.forwarded != null) {
            Message2 copy = ((MessageCreator) this.forwarded).create(new Message2.MessageKey(JidResolver.getInstance().resolve(data.getStringExtra("a_b")),
                    true, MessageChannel.getInstance().nextId()));
            copy.timestamp = Clock.getInstance().currentTimeMillis();
            copy.remoteResource = null;
            copy.status = 0;
            Log.i("statusplaybackactivity/forwarded " + copy.key);
            MessageStore.getInstance().addMessage(copy);
        }
    }

    /** A page a contact (their statuses) or an ad. */
    private final class PagesAdapter extends FragmentStatePagerAdapter {
        PagesAdapter() {
            super(getSupportFragmentManager());
        }

        @Override
        public Fragment getItem(int position) {
            Object page = pages.get(position);
            return page instanceof StatusAd ? StatusAdsPlaybackFragment.newInstance((StatusAd) page)
                    : key != null ? StatusPlaybackFragment.newInstance((String) page, key, false)
                    : StatusPlaybackFragment.newInstance((String) page, unseenOnly);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            BaseStatusPlaybackFragment fragment = (BaseStatusPlaybackFragment) super.instantiateItem(container, position);
            fragments.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            fragments.remove(position);
            super.destroyItem(container, position, object);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return pages.size();
        }
    }
}
