/*
 * Shows one sponsored status inside the status playback pager and forwards the pager's and the
 * lifecycle's events to a single StatusCtaContent controller. The ad arrives in the arguments
 * bundle and is read in onActivityCreated(), which also looks up the views, fills the title bar,
 * builds the controller and puts its page view into the container. Fields set in onCreate() and
 * onActivityCreated() are captured when the controller is first built, so that build has to come
 * after both. Touch, menu, view and navigation events go to the hosting activity through its
 * Listener interface, ad events go to StatusAdLogger, and onDestroy() stops this fragment's bitmap
 * loader thread.
 */
package com.NorviLin.statusplayback;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.NorviLin.AppConfig;
import com.NorviLin.ContactNameView;
import com.NorviLin.ExternalStorageChecker;
import com.NorviLin.LinkOpener;
import com.NorviLin.MessageWorker;
import com.NorviLin.R;
import com.NorviLin.StatusAdsHideAdDialogFragment;
import com.NorviLin.StatusAdsReportAdDialogFragment;
import com.NorviLin.StatusAdsReportAdReasonDialogFragment;
import com.NorviLin.StatusTabStats;
import com.NorviLin.ViewInflater;
import com.NorviLin.BackDrawable;
import com.NorviLin.ads.AdEvent;
import com.NorviLin.ads.StatusAd;
import com.NorviLin.ads.StatusAdBitmapLoader;
import com.NorviLin.ads.StatusAdLogger;
import com.NorviLin.ads.StatusAdManager;
import com.NorviLin.data.ContactStore;
import com.NorviLin.contact.photos.ContactLoaderFactory;
import com.NorviLin.core.Clock;
import com.NorviLin.core.locale.StringResources;
import com.NorviLin.data.ChatStore;
import com.NorviLin.g.CacheFactory;
import com.NorviLin.statusplayback.content.StatusCtaContent;
import com.NorviLin.statusplayback.content.StatusContent;
import com.lanvedor.util.Log;
import com.lanvedor.util.Preconditions;
import com.lanvedor.util.SystemUiUtils;
import com.lanvedor.util.ViewClickListener;

/**
 * Most overrides send their work to the lazily built controller. Those that call
 * getPlaybackController() build it on first use, while setPlaybackPaused, onSegmentTap and
 * onVolumeVisibilityChanged do nothing until it exists.
 */
public class StatusAdsPlaybackFragment extends BaseStatusPlaybackFragment
{
    /** Title bar holding the back button, name, date and overflow menu. */
    public View titleBar;
    /** Shows the sponsored label. */
    private TextView dateView;
    /** Status timer */
    public StatusPlaybackProgressView progressView;
    /** Container that holds the current status page view. */
    private ViewGroup statusContainer;
    /** Shown behind the title bar when the content asks for it. */
    private View titleProtection;

    /** Active player controller. */
    private StatusContent playbackController;

    /**
     * Read from the "ad" argument in onActivityCreated(), so it is null before that point.
     */
    public StatusAd ad;

    /**
     * Per-fragment loading state, bound to the shared loader. It is created in onCreate() and its
     * thread is stopped and the field cleared in onDestroy().
     */
    private StatusAdBitmapLoader.LoaderState bitmapCacheLoader;

    /**
     * Each shared instance is fetched once per fragment. All but contacts are passed to the
     * StatusCtaContent constructor, and several are also used directly, for avatar files, event
     * logging and menu labels.
     */
    private final Clock appCore = Clock.getInstance();
    private final ExternalStorageChecker appConfig = ExternalStorageChecker.getInstance();
    private final MessageWorker settings = MessageWorker.getInstance();
    private final AppConfig chatStore = AppConfig.getInstance();
    private final ChatStore dataStore = ChatStore.getInstance();
    private final StatusAdManager adThumbnails = StatusAdManager.getInstance();
    private final LinkOpener prefs = LinkOpener.getInstance();
    private final ContactStore contacts = ContactStore.getInstance();
    final StatusAdLogger adEventRecorder = StatusAdLogger.getInstance();
    private final com.NorviLin.core.AppConfig clock = com.NorviLin.core.AppConfig.getInstance();
    public final StringResources strings = StringResources.getInstance();

    // is provided upon fragment creation in constructor
    private final StatusAdBitmapLoader bitmapCacheHolder;
    private final StatusTabStats mediaLoader;

    /**
     * Holds a copy of the last rect from onVisibleRectChanged(). It is reapplied when the title
     * bar, the progress bar or the controller come into being later.
     */
    private final Rect insets = new Rect();

    /**
     * Creates the shared StatusAdBitmapLoader with double-checked locking. The second null check
     * inside the synchronized block stops two fragments built at the same moment from each
     * creating a loader, so every fragment ends up with the same instance.
     */
    public StatusAdsPlaybackFragment()
    {
        if(StatusAdBitmapLoader.instance == null)
        {
            synchronized(StatusAdBitmapLoader.class)
            {
                if(StatusAdBitmapLoader.instance == null)
                {
                    StatusAdBitmapLoader.instance = new StatusAdBitmapLoader(
                            CacheFactory.getInstance(),
                            StatusAdManager.getInstance());
                }
            }
        }

        // Only the shared loader is kept. Per-fragment loading state is created later, in onCreate().
        bitmapCacheHolder = StatusAdBitmapLoader.instance;
        mediaLoader = StatusTabStats.getInstance();
    }

    @Override
    public final String getSubtitle()
    {
        // The subtitle is the ad's tracking token. It throws if called before onActivityCreated() has read the ad
        // from the arguments.
        return Preconditions.checkNotNull(ad).trackingToken;
    }

    /**
     * Builds the controller if it doesn't exist yet, so this has the same precondition as
     * getPlaybackController(): the ad must already be read.
     */
    @Override
    public final boolean isPaused()
    {
        return getPlaybackController().isPaused();
    }

    @Override
    public final void onMenuShown()
    {
        getPlaybackController().onMenuShown();
    }

    @Override
    public final void onMenuDismissed()
    {
        getPlaybackController().onMenuDismissed();
    }

    /**
     * Seeking is locked if the controller locks it, if the popup is showing, or if any of the
     * three ad dialogs is currently found under its class name as tag. Without a fragment manager,
     * each dialog check counts as false.
     */
    @Override
    public final boolean isSeekLocked()
    {
        return getPlaybackController().isSeekLocked() ||
                this.popupShowing ||
                this.getFragmentManager() != null && this.getFragmentManager().findFragmentByTag(StatusAdsHideAdDialogFragment.class.getName()) != null ||
                this.getFragmentManager() != null && this.getFragmentManager().findFragmentByTag(StatusAdsReportAdDialogFragment.class.getName()) != null ||
                this.getFragmentManager() != null && this.getFragmentManager().findFragmentByTag(StatusAdsReportAdReasonDialogFragment.class.getName()) != null;
    }

    /**
     * This builds the controller once, on first use, and reuses it afterwards. It requires the ad,
     * so it must not run before onActivityCreated(). It also uses bitmapCacheLoader from onCreate() and progressView and
     * titleBar from onActivityCreated(), so calling it earlier builds a controller with those missing.
     */
    public final StatusContent getPlaybackController()
    {
        Preconditions.checkNotNull(ad);
        if(this.playbackController == null)
        {
            final Context context = getContext();

            // The page view is inflated without a parent and is attached to statusContainer only
            // later, by the caller. The callbacks object captures progressView and titleBar as
            // they are at this moment.
            final StatusContent controller = new StatusCtaContent(appCore, appConfig, settings, chatStore, dataStore,
                    adThumbnails, prefs, adEventRecorder, clock, strings, mediaLoader,
                    bitmapCacheLoader, ViewInflater.inflate(strings, LayoutInflater.from(context),
                            R.layout.status_playback_page_incoming, null, false), progressView, ad, new StatusAdsPlaybackCallbacks(ad));
            // init() runs before the controller is stored and given insets, so a rect that arrived
            // before the controller existed still reaches it.
            controller.init();
            this.playbackController = controller;
            controller.setInsets(insets);

            // onVolumeVisibilityChanged() only forwards to an existing controller. This replays
            // the inherited volumeVisible state into a controller that was just built.
            if(this.volumeVisible)
            {
                this.playbackController.setVolumeVisible(true);
            }
        }
        return this.playbackController;
    }

    /**
     * This may run before the views are looked up, so each target is null-checked. It is called
     * again from onActivityCreated() once they exist.
     */
    private void applyInsets()
    {
        if(playbackController != null)
        {
            playbackController.setInsets(insets);
        }

        Activity activity = getActivity();
        if(activity != null)
        {
            SystemUiUtils.applyWindowInsets(activity.getWindow(), findView(R.id.root_view));
        }

        if(titleBar != null)
        {
            // Only the horizontal padding changes here, so the title bar's own top and bottom
            // padding stay as they are.
            titleBar.setPadding(insets.left, titleBar.getPaddingTop(),
                    insets.right, titleBar.getPaddingBottom());
        }

        if(progressView != null)
        {
            // applyDimension turns the status bar size into pixels, so it is in the same unit as
            // the dimension read next.
            float statusbarHeight = TypedValue.applyDimension(TypedValue.
                            COMPLEX_UNIT_MM, SystemUiUtils.getStatusBarSize(),
                    requireContext().getResources().getDisplayMetrics());

            // Extra horizontal inset for the progress bar, derived from the
            // status bar size and the progress padding.
            float progressbarRadius = requireContext().getResources()
                    .getDimensionPixelSize(R.dimen.status_progress_padding);
            // The extra inset is h − sqrt(2rh − r²), with r the padding and h the status bar
            // height, and it is only used when r < h. For example, r=8 and h=24 give 384−64=320,
            // sqrt≈17.89, and an inset of ≈6.11. When r ≥ h the inset is 0.
            float progressInset = progressbarRadius < statusbarHeight ?
                    statusbarHeight - (float)Math.sqrt(
                            progressbarRadius * 2 * statusbarHeight -
                            progressbarRadius * progressbarRadius) : 0;

            // Continuing the example, ceil(6.11)=7, so the padding is 8+7=15. The window insets
            // are then added on each side.
            int horizontalPadding = requireContext().getResources()
                    .getDimensionPixelSize(R.dimen.status_progress_padding) +
                    (int)Math.ceil(progressInset);
            progressView.setPadding(horizontalPadding + insets.left,
                    progressView.getPaddingTop(),
                    horizontalPadding + insets.right,
                    progressView.getPaddingBottom());
        }
    }
    
    @Override
    public final View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The view is inflated without being attached. Views are looked up only in
        // onActivityCreated(), through findView().
        return ViewInflater.inflate(strings, inflater, R.layout.status_playback_fragment,
                container, false);
    }

    /**
     * The ad travels in the arguments bundle under "ad", so it survives fragment recreation. It is
     * read back in onActivityCreated().
     */
    public static StatusAdsPlaybackFragment newInstance(final StatusAd ad)
    {
        final StatusAdsPlaybackFragment fragment = new StatusAdsPlaybackFragment();
        final Bundle bundle = new Bundle();
        bundle.putParcelable("ad", ad);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Taps that come before the controller is built are dropped rather than building it.
     */
    @Override
    public final void onSegmentTap(final int x, final int y)
    {
        if(playbackController != null)
        {
            playbackController.player.onTap(x, y);
        }
    }

    @Override
    public final void onVisibleRectChanged(final Rect insets)
    {
        // The values are copied into the field, so the caller can reuse its Rect without affecting
        // this fragment.
        this.insets.set(insets);
        applyInsets();
    }

    @Override
    public final void setPlaybackPaused(final boolean paused)
    {
        if (this.playbackController != null) {
            this.playbackController.player.setPaused(paused);
        }
    }

    /**
     * Passes the controller's events to the hosting activity, cast to
     * StatusPlaybackFragment.Listener. Each touch or start callback checks for a null activity, so
     * a detached fragment returns false or does nothing.
     */
    private final class StatusAdsPlaybackCallbacks extends PlaybackController
    {
        final StatusAd ad;

        StatusAdsPlaybackCallbacks(final StatusAd ad)
        {
            // progressView and titleBar are read when this object is built, which happens inside
            // getPlaybackController(), after onActivityCreated() has looked them up.
            super(progressView, titleBar);
            this.ad = ad;
        }

        @Override
        protected final String getStatusId()
        {
            return ad.toString();
        }

        @Override
        protected final boolean onSegmentDrag(final int x, final int y)
        {
            final StatusPlaybackFragment.Listener listener = (StatusPlaybackFragment.Listener)getActivity();
            // Drags and releases both send the ad's tracking token, with true for a drag and false
            // for a release.
            return listener != null && listener.onAdTouch(getSubtitle(), true, x, y);
        }

        @Override
        protected final StatusPlaybackFragment.Listener getMenuOpener()
        {
            return (StatusPlaybackFragment.Listener)getActivity();
        }

        @Override
        protected final boolean onSegmentRelease(final int x, final int y)
        {
            final StatusPlaybackFragment.Listener listener = (StatusPlaybackFragment.Listener)getActivity();
            return listener != null && listener.onAdTouch(getSubtitle(), false, x, y);
        }

        @Override
        public final void onStart()
        {
            final StatusPlaybackFragment.Listener listener = (StatusPlaybackFragment.Listener)getActivity();
            if(listener != null)
            {
                listener.onAdView(ad);
            }
        }
    }

    /**
     * Logs one AdEvent at once with the tracking token, the media id and the segment as slot
     * position, then records the ad as seen.
     */
    @Override
    public final void onStatusChanged(final StatusAd status, final int segment)
    {
        AdEvent.Builder builder = new AdEvent.Builder(4);
        builder.trackingToken = status.trackingToken;
        builder.mediaId = status.media.id;
        builder.slotPosition = segment;
        adEventRecorder.logNow(builder.build());
        adEventRecorder.logSeen(status);
    }

    /**
     * Builds the overflow menu anew each time it opens, then maps the choice to dialogs on the
     * activity.
     */
    private final class StatusAdsMenuCallback extends PopupMenuOpener
    {
        StatusAdsMenuCallback(final PopupMenu popupmenu,
                              final View anchor)
        {
            super(popupmenu, anchor);
        }

        @Override
        protected final void onMenuOpening()
        {
            // Clearing first keeps repeated openings from piling up duplicate items.
            this.popupMenu.getMenu().clear();
            this.popupMenu.getMenu().add(0,
                    R.id.menuitem_status_ad_hide_ad,
            0, StatusAdsPlaybackFragment.this.strings.getString(R.string.ads_menu_hide_ad));
            this.popupMenu.getMenu().add(0,
                    R.id.menuitem_status_ad_report_ad,
                    0, StatusAdsPlaybackFragment.this.strings
                    .getString(R.string.ads_menu_report_ad));
            this.popupMenu.getMenu().add(0,
                    R.id.menuitem_status_ad_info,
                    0, StatusAdsPlaybackFragment.this.strings
                    .getString(R.string.ads_menu_ad_info));
        }

        @Override
        protected final boolean onMenuItemSelected(final MenuItem item)
        {
            // This casts to the concrete StatusPlaybackActivity, not to the Listener interface,
            // because pauseAd and showDialogFragment are used. When detached, it returns false and
            // handles nothing.
            StatusPlaybackActivity activity =
                    (StatusPlaybackActivity)StatusAdsPlaybackFragment.this
                    .getActivity();
            if(activity == null)
                return false;

            // The inherited menuShown flag is set before the switch, so it is set for every item
            // id.
            this.menuShown = true;
            switch(item.getItemId())
            {
                case R.id.menuitem_status_ad_hide_ad:
                    // The ad is paused before the dialog opens. While the dialog is attached,
                    // isSeekLocked() reports true.
                    activity.pauseAd(StatusAdsPlaybackFragment.this.ad, true);
                    activity.showDialogFragment(StatusAdsHideAdDialogFragment.newInstance(StatusAdsPlaybackFragment.this.ad));
                    break;
                case R.id.menuitem_status_ad_report_ad:
                    activity.pauseAd(StatusAdsPlaybackFragment.this.ad, true);
                    activity.showDialogFragment(StatusAdsReportAdDialogFragment.newInstance(StatusAdsPlaybackFragment.this.ad));
                    break;
                case R.id.menuitem_status_ad_info:
                    Preconditions.checkNotNull(StatusAdsPlaybackFragment.
                            this.ad);
                    Log.i("stAdsPlaybackFragment/show ad info " + StatusAdsPlaybackFragment.this.ad);
                    // Ad info only logs the ad and then tells the controller the menu was
                    // dismissed. No dialog opens.
                    StatusAdsPlaybackFragment.this.getPlaybackController().onMenuDismissed();
                    break;
            }
            // Returns true for any item id once an activity is present, including ids not listed
            // above.
            return true;
        }
    }

    @Override
    public final void onVolumeVisibilityChanged(final boolean visible)
    {
        if(this.playbackController != null)
        {
            this.playbackController.setVolumeVisible(visible);
        }
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Loader state is created per fragment in onCreate(). onActivityCreated() then builds the controller, which
        // captures it, so this must come first.
        this.bitmapCacheLoader = bitmapCacheHolder.new LoaderState();
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Both the arguments bundle and the parcelable inside it are null-checked, because
        // getParcelable returns null when the "ad" key is missing.
        this.ad = Preconditions.checkNotNull(getArguments()).getParcelable("ad");
        Preconditions.checkNotNull(this.ad);
        Log.i("stAdsPlaybackFragment/activitycreated " + this.ad);

        Preconditions.checkNotNull(this.getActivity());
        this.progressView = (StatusPlaybackProgressView) findView(R.id.playback_progress);
        this.statusContainer = (ViewGroup) findView(R.id.status_container);
        this.volumeView = (AudioVolumeView) findView(R.id.volume);

        ViewClickListener backListener = new ViewClickListener()
        {
            @Override
            public final void onViewClicked(View v)
            {
                StatusPlaybackFragment.Listener listener = (StatusPlaybackFragment.Listener)getActivity();
                if(listener != null)
                {
                    listener.onNavigate(2);
                }
            }
        };
        ImageView upButton = (ImageView) findView(R.id.back);
        upButton.setImageDrawable(new BackDrawable(android.support.v4.content.ContextCompat
                .getDrawable(getContext(), R.drawable.ic_cam_back)));
        upButton.setOnClickListener(backListener);

        AdProfileClickListener profileClickListener = new AdProfileClickListener(this);
        findView(R.id.profile_picture).setOnClickListener(profileClickListener);

        this.dateView = (TextView) findView(R.id.date);
        this.titleBar = findView(R.id.title_bar);
        this.titleProtection = findView(R.id.title_protection);

        // Runs here because titleBar and progressView were only just looked up, so the stored
        // insets now reach them too.
        applyInsets();

        Preconditions.checkNotNull(this.ad);

        ImageView profilePictureView = (ImageView) findView(R.id.profile_picture);
        profilePictureView.setContentDescription(ad.actor.name);

        String jid = this.ad.actor.jid;

        Resources resources = Preconditions.checkNotNull(getContext())
                .getResources();
        // The rounded avatar is made at the small avatar size and radius from the ad's profile
        // picture file. It is handed to PhotoLoader together with the view, which is tagged with
        // the actor's jid.
        Bitmap profilePicture = ContactLoaderFactory.createRoundedBitmap(
                resources.getDimensionPixelSize(R.dimen.small_avatar_size),
                resources.getDimension(R.dimen.small_avatar_radius),
                adThumbnails.getProfilePicFile(ad));
        profilePictureView.setTag(jid);
        (new ContactLoaderFactory.PhotoLoader(contacts)).load(profilePictureView, profilePicture, false);

        ContactNameView contactName = new ContactNameView(this.getView(), R.id.name);
        contactName.setText(ad.actor.name, null);
        contactName.setCompoundIcon(0);

        View progressBar = findView(R.id.progress);
        progressBar.setVisibility(View.VISIBLE);
        // An ad is one segment. reset() clears any completed markings left from earlier use of
        // this bar.
        progressView.setCount(1);
        progressView.reset();
        statusContainer.removeAllViews();
        // The first call to getPlaybackController() comes here, after bitmapCacheLoader,
        // progressView and titleBar have all been set.
        statusContainer.addView(getPlaybackController().pageView);

        // The spinner is shown and hidden within this one call, around the controller build.
        progressBar.setVisibility(View.GONE);

        View overflowAction = findView(R.id.menu);
        // The popup's gravity follows the text direction from StringResources, so it opens to the
        // right in RTL layouts.
        PopupMenu popupMenu = new PopupMenu(
                this.getContext(),
                overflowAction,
                this.strings.isRtl()
                        ? Gravity.RIGHT
                        : Gravity.LEFT,
                R.attr.actionOverflowMenuStyle, 0);
        overflowAction.setOnClickListener(new StatusAdsMenuCallback(popupMenu, overflowAction));
    }

    /**
     * Resets the bar to segment 0 with no provider and sets title protection from the player. It
     * attaches the page only if it isn't already the first child, shows the sponsored label, then
     * shows the position.
     */
    @Override
    public final void onPageScrolled(final int position)
    {
        Preconditions.checkNotNull(this.ad);

        progressView.setPosition(0);
        // With no provider, onDraw() stops calling invalidate() on itself each frame, until the
        // controller sets a new provider.
        progressView.setProgressProvider(null);
        StatusContent controller = getPlaybackController();
        titleProtection.setVisibility(controller.player.shouldProtectTitle() ? View.VISIBLE : View.INVISIBLE);
        View page = controller.pageView;

        if (statusContainer.getChildCount() == 0 ||
                statusContainer.getChildAt(0) != page)
        {
            statusContainer.removeAllViews();
            statusContainer.addView(page);
        }

        Log.i("stAdsPlaybackFragment/view "
                + ad);

        dateView.setVisibility(View.VISIBLE);

        dateView.setText(strings.getString(R.string.sponsored));

        controller.show(position);
    }

    /**
     * Throws if the fragment's view hasn't been created yet or has been destroyed.
     */
    private View findView(int resId)
    {
        return Preconditions.checkNotNull(getView()).findViewById(resId);
    }


    /**
     * Builds the controller if needed, so a configuration change before onActivityCreated() would
     * fail on the ad check.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        Log.i("stAdsPlaybackFragment/onConfigurationChanged");

        StatusContent controller = getPlaybackController();

        Log.i("statusplayback/onConfigurationChanged");

        controller.player.onConfigurationChanged();
    }

    @Override
    public final void onResume()
    {
        super.onResume();
        Log.i("stAdsPlaybackFragment/resume");
        getPlaybackController().onResume();
    }

    @Override
    public final void onPause()
    {
        super.onPause();
        Log.i("stAdsPlaybackFragment/pause");
        getPlaybackController().onPause();
    }

    @Override
    public final void onDestroy()
    {
        super.onDestroy();
        Log.i("statusplaybackfragment/destroy");

        // The activity's current position is passed to the controller. It is 0 when the fragment
        // has no activity.
        int viewedIndex = getActivity() != null ? ((StatusPlaybackFragment.Listener)getActivity()).getPosition() : 0;

        getPlaybackController().onDestroy(viewedIndex);

        if(bitmapCacheLoader != null)
        {
            StatusAdBitmapLoader.LoaderState bitmapCacheLoader = this.bitmapCacheLoader;

            if (bitmapCacheLoader.loaderThread != null)
            {
                Log.i("StatusAdBitmapCache/Loader stopping LoaderThread");
                StatusAdBitmapLoader.LoaderThread loaderThread = bitmapCacheLoader.loaderThread;
                // The stop flag is set before the interrupt, so the thread sees the request even
                // if it was not blocked when interrupted.
                loaderThread.stopRequested = true;
                loaderThread.interrupt();
                bitmapCacheLoader.loaderThread = null;
                bitmapCacheLoader.pendingRequests.clear();
            }
            // The field is cleared so that a repeated onDestroy() skips this block.
            this.bitmapCacheLoader = null;
        }

    }

    @Override
    public void onPageSelected(int position)
    {
        getPlaybackController().select(position);
    }
}
