/*
 * Base full-screen media viewer: subclasses supply pages through a MediaPageSource given to
 * setPageSource and react to page changes and title clicks. onCreate configures the window, a
 * toolbar with a custom title view, a pager built in code and a vertical swipe-to-dismiss behavior
 * whose dismissal goes through onBackPressed. The chrome, meaning toolbar, title protection, page
 * footers and system bar flags, is shown or hidden together by setChromeVisible, which is blocked
 * while the TransitionController runs. On Lollipop and later, window insets arriving through
 * InsetsListener are kept in systemInsets and drive each page footer's padding and margins.
 */
package com.NorviLin;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class MediaViewActivity extends BaseActivity implements TransitionController.Listener {
    /**
     * Computed once at class load; gates the insets listener, footer layout on new pages, bar
     * colors and navigation-hiding flags.
     */
    public static final boolean isLollipop = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    View titleProtection;
    public Toolbar toolbar;
    private View progressBar;
    /**
     * Set only when inflating the layout runs out of memory in onCreate, which then returns before
     * any view field is assigned, so toolbar, pager and the rest stay null.
     */
    OutOfMemoryError loadError;
    /**
     * Handles back and finish, and its inTransition flag makes setChromeVisible ignore calls;
     * registerSystemUi registers this activity with it.
     */
    public TransitionController systemUi = TransitionController.create(this);
    public MediaViewPager pager;
    MediaPagerAdapter pagerAdapter;
    TextEmojiLabel titleLabel;
    TextView dateLabel;
    /**
     * Starts true to match the visible toolbar and footers; only setChromeVisible changes it.
     */
    public boolean chromeVisible = true;
    /**
     * One-shot listener: onTransitionEnd forwards to it once and then clears it.
     */
    public TransitionController.Listener chromeListener;
    /**
     * Null until the first insets callback, which only happens on Lollipop and later; until then
     * applyFooterLayout does nothing.
     */
    Rect systemInsets;

    /**
     * Finds the page view by the tag instantiateItem sets to its page object and returns its first
     * child only if that is a PhotoView; a null page object, missing page, non-group page or other
     * first child all give null.
     */
    public final PhotoView findPhotoView(Object pageObject) {
        if (pageObject == null) {
            return null;
        }
        View pageView = this.pager.findViewWithTag(pageObject);
        if ((pageView == null) || (!(pageView instanceof ViewGroup))) {
            return null;
        }
        View view = ((ViewGroup) pageView).getChildAt(0);
        if ((view == null) || (!(view instanceof PhotoView))) {
            return null;
        }
        return (PhotoView) view;
    }

    /**
     * Fits one page footer around the system insets: it looks for footerView, then footer, and
     * sets padding, an optional tagged protection strip and side margins from systemInsets.
     */
    @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
    protected final void applyFooterLayout(View page) {
        if (this.systemInsets == null) {
            return;
        }
        LinearLayout footer = (LinearLayout) page.findViewById(R.id.footerView);
        if (footer == null) {
            footer = (LinearLayout) page.findViewById(R.id.footer);
        }
        if (footer != null) {
            View caption = footer.findViewById(R.id.caption);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) footer.getLayoutParams();
            // Orientation values 1 and 2 are compared directly; any other value leaves a captioned
            // footer's padding as it was.
            int i = getResources().getConfiguration().orientation;
            if (caption != null) {
                // With a caption, orientation 1 pads the bottom by the bottom inset, so a 48 px
                // inset gives 48 px of bottom padding, keeping the top padding and zeroing the
                // sides.
                if (i == 1){
                    footer.setPadding(0, footer.getPaddingTop(), 0, this.systemInsets.bottom);
                }
                else if (i == 2) {
                    footer.setPadding(0, 0, 0, 0);
                }
            }
            else {
                // Without a caption the bottom padding is zeroed and the inset area is filled by a
                // separate strip instead.
                footer.setPadding(footer.getPaddingLeft(), footer.getPaddingTop(), footer.getPaddingRight(), 0);
                View protectionView = footer.findViewWithTag("navigation_protection");
                if (i == 1) {
                    View navigationProtection;
                    // Reusing the strip found by its tag keeps repeated inset passes from stacking
                    // several strips in one footer.
                    if (protectionView == null) {
                        navigationProtection = new View(this);
                    } else {
                        navigationProtection = protectionView;
                    }
                    navigationProtection.setBackgroundColor(ContextCompat.getColor(this, R.color.media_view_footer_background));
                    navigationProtection.setTag("navigation_protection");
                    // Width -1 and a height equal to the bottom inset, so the strip is exactly as
                    // tall as the inset.
                    navigationProtection.setLayoutParams(new LinearLayout.LayoutParams(-1, this.systemInsets.bottom));
                    if (protectionView == null) {
                        footer.addView(navigationProtection);
                    }
                }
                else {
                    // Outside orientation 1 any existing strip is removed.
                    if (protectionView != null) {
                        footer.removeViewInLayout(protectionView);
                    }
                }
                View footerPadding = footer.findViewById(R.id.footer_padding_bottom);
                if (footerPadding != null) {
                    footerPadding.setVisibility(View.GONE);
                }
            }
            // Side margins follow the left and right insets in every case; the cast requires the
            // footer's parent to be a FrameLayout.
            lp.leftMargin = this.systemInsets.left;
            lp.rightMargin = this.systemInsets.right;
            footer.setLayoutParams(lp);
        }
    }

    public final void setPageSource(MediaPageSource source) {
        // Each call builds a new adapter around the source and jumps to page 0 without animation,
        // replacing any earlier adapter.
        this.pagerAdapter = new MediaPagerAdapter(source);
        this.pager.setAdapter(this.pagerAdapter);
        this.pager.setCurrentItem(0, false);
    }

    public abstract Object getCurrentPage();

    public abstract Object getPageItem(int position);

    public abstract Object getPageSource();

    /**
     * Fades the footer of each attached page in or out, touching only footers not already in the
     * target state; a duration of 0 or less switches visibility without animating. Every pager
     * child must contain a view with id footer.
     */
    public final void animateFooters(boolean show, int duration) {
        for (int i = 0, count = this.pager.getChildCount(); i < count; ++i) {
            View footerView = this.pager.getChildAt(i).findViewById(R.id.footer);
            Animation animation = null;
            if (show) {
                if (footerView.getVisibility() != View.VISIBLE) {
                    animation = new AlphaAnimation(0.0F, 1.0F);
                    footerView.setVisibility(View.VISIBLE);
                }
            }
            else if (footerView.getVisibility() != View.INVISIBLE) {
                animation = new AlphaAnimation(1.0F, 0.0F);
                footerView.setVisibility(View.INVISIBLE);
            }
            if ((animation != null) && (duration > 0)) {
                animation.setDuration(duration);
                footerView.startAnimation(animation);
            }
        }
    }

    public final void setChromeVisible(boolean show, boolean setSystemUiVisibility) {
        // Returns early during a controller transition or when already in the requested state, so
        // repeated calls change nothing.
        if ((this.systemUi.inTransition) || (this.chromeVisible == show)) {
            return;
        }
        this.chromeVisible = show;
        // Footers fade over 400 ms, while the toolbar and title protection fade over 250 ms.
        animateFooters(show, 400);
        Animation animation;
        // One animation instance is shared by the title protection and toolbar, and each animates
        // only if its visibility actually changes.
        if (show) {
            animation = new AlphaAnimation(0.0F, 1.0F);
            animation.setDuration(250L);
            if (this.titleProtection.getVisibility() != View.VISIBLE) {
                this.titleProtection.setVisibility(View.VISIBLE);
                this.titleProtection.startAnimation(animation);
            }
            if (this.toolbar.getVisibility() != View.VISIBLE) {
                this.toolbar.setVisibility(View.VISIBLE);
                this.toolbar.startAnimation(animation);
            }
        }
        else {
            animation = new AlphaAnimation(1.0F, 0.0F);
            animation.setDuration(250L);
            if (this.titleProtection.getVisibility() != View.INVISIBLE) {
                this.titleProtection.setVisibility(View.INVISIBLE);
                this.titleProtection.startAnimation(animation);
            }
            if (this.toolbar.getVisibility() != View.INVISIBLE) {
                this.toolbar.setVisibility(View.INVISIBLE);
                this.toolbar.startAnimation(animation);
            }
        }

        if (setSystemUiVisibility) {
            // Layout stays stable and fullscreen in both states so content does not jump when bars
            // hide; hiding adds low profile, status-bar fullscreen from Jelly Bean and navigation
            // hiding from Lollipop, while immersive is set from KitKat whether showing or hiding.
            int ui_options = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            if (!show) {
                ui_options |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    ui_options |= View.SYSTEM_UI_FLAG_FULLSCREEN;
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                ui_options |= View.SYSTEM_UI_FLAG_IMMERSIVE;
            }
            if (isLollipop) {
                ui_options |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
                if (!show) {
                    ui_options |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                }
            }
            getWindow().getDecorView().setSystemUiVisibility(ui_options);
        }
    }

    // True when the photo on the current page is zoomed in.
    static boolean isCurrentPhotoScaled(MediaViewActivity activity) {
        PhotoView view = activity.findPhotoView(activity.getPageItem(activity.pager.getCurrentItem()));
        return view != null && view.isScaled();
    }
    
    @Override
    public void finish() {
        super.finish();
        // The controller is told only after the activity has started finishing.
        this.systemUi.onFinish();
    }

    @Override
    public void onBackPressed() {
        // Back is handed entirely to the controller and super is not called, so what back does is
        // up to the controller; swipe dismissal lands here too.
        this.systemUi.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (isLollipop) {
            Window window = getWindow();
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.media_view_status_bar_background));
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                window.setNavigationBarColor(ContextCompat.getColor(this, R.color.media_view_footer_background));
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                window.setNavigationBarColor(ContextCompat.getColor(this, android.R.color.transparent));
            }
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before super.onCreate and setContentView, hence this
        // order.
        if (TransitionController.enabled) {
            Window window = this.getWindow();
            window.requestFeature(12);
            window.requestFeature(13);
        }

        super.onCreate(savedInstanceState);
        LinkOpener.setupWindow(this.getWindow());

        // An out-of-memory error while inflating is kept in loadError and the rest of setup is
        // skipped.
        try {
            setContentView(R.layout.media_view);
        } catch (OutOfMemoryError e) {
            this.loadError = e;
            return;
        }

        // On Lollipop and later content is also laid out under the navigation bar, and insets
        // arrive through InsetsListener to place footers.
        if (isLollipop) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            findViewById(R.id.root_view).setOnApplyWindowInsetsListener(new InsetsListener(this));
        }
        else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.toolbar.collapseActionView();
        setSupportActionBar(this.toolbar);
        this.toolbar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.media_view_action_bar_background)));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Custom action-bar view: its title holder is made clickable and routes to onTitleClicked,
        // and the title, date and progress views are kept in fields.
        ViewGroup decodedActionBar = (ViewGroup) ViewInflater.inflate(locale, LayoutInflater.from(getSupportActionBar().getThemedContext()), R.layout.media_view_actionbar, null, false);
        ViewGroup titleHolder = (ViewGroup) decodedActionBar.findViewById(R.id.title_holder);
        titleHolder.setClickable(true);
        titleHolder.setOnClickListener(new TitleClickListener(this));
        this.titleLabel = (TextEmojiLabel) titleHolder.findViewById(R.id.contact_name);
        this.dateLabel = (TextView) titleHolder.findViewById(R.id.date_time);
        this.progressBar = decodedActionBar.findViewById(R.id.progress_bar);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(decodedActionBar);
        this.titleProtection = findViewById(R.id.title_protection);
        // The pager is built in code and added to the container whose layout params then carry the
        // swipe-dismiss behavior.
        this.pager = new MediaViewPager(this);
        ((ViewGroup) findViewById(R.id.pager_container)).addView(this.pager);
        final View background = findViewById(R.id.background);
        background.setBackgroundDrawable(new ColorDrawable(-16777216));

        // The swipe is intercepted only for a single pointer while the current photo is not
        // zoomed; otherwise any drag in progress is cancelled and the touch is left to the photo
        // for pinching or panning.
        VerticalSwipeDismissBehavior behavior = new VerticalSwipeDismissBehavior<View>(this) {
            @Override
            public final boolean onInterceptTouchEvent(CoordinatorLayout parent, View child, MotionEvent event) {
                if (event.getPointerCount() <= 1 && !MediaViewActivity.isCurrentPhotoScaled(MediaViewActivity.this)) {
                    return super.onInterceptTouchEvent(parent, child, event);
                }
                if (this.dragHelper != null) {
                    this.dragHelper.cancel();
                }
                return false;
            }
        };
        behavior.dismissThreshold = 0.5f;
        behavior.swipeEnabled = true;
        // Dismissal acts like back, and drag progress fades the background and toolbar, with
        // footers fading faster by squaring the alpha.
        behavior.listener = new VerticalSwipeDismissBehavior.OnDismissListener() {
            final float threshold;

            {
                threshold = 0.8f;
            }

            @Override
            public final void onDismiss() {
                MediaViewActivity.this.onBackPressed();
            }

            @Override
            public final void onDragFractionChanged(float dragFraction) {
                // Maps the remaining fraction from the range 0.8 to 1 onto 0 to 1: a drag fraction
                // of 0.1 gives f 0.9, alpha 0.5 and footer alpha 0.25, and past about 0.2
                // everything is fully transparent.
                float f = 1.0f - dragFraction;
                if (f < this.threshold) {
                    f = 0.0f;
                } else {
                    f = (f - this.threshold) / (1.0f - this.threshold);
                }
                background.setAlpha(f);
                MediaViewActivity.this.toolbar.setAlpha(f);
                for (int i = 0, childCount = MediaViewActivity.this.pager.getChildCount(); i < childCount; ++i) {
                    MediaViewActivity.this.pager.getChildAt(i).findViewById(R.id.footer).setAlpha(f * f);
                }
            }
        };
        ((CoordinatorLayout.LayoutParams) findViewById(R.id.pager_container).getLayoutParams()).setBehavior(behavior);
        onConfigurationChanged(getResources().getConfiguration());
    }

    @Override
    public void onDestroy() {
        // The pager is null when onCreate stopped after an out-of-memory error; only PhotoViews
        // directly inside FrameLayout pages are released, before the superclass teardown.
        if (pager != null) {
            for (int i = 0; i < pager.getChildCount(); i++) {
                View pageView = pager.getChildAt(i);
                if (!(pageView instanceof FrameLayout)) {
                    continue;
                }
                for (int j = 0; j < ((FrameLayout) pageView).getChildCount(); j++) {
                    View view = ((FrameLayout) pageView).getChildAt(j);
                    if (!(view instanceof PhotoView)) {
                        continue;
                    }
                    ((PhotoView) view).release();
                }
            }
        }

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Chrome is forced visible on resume and again on stop, so bars show when the activity
        // returns; the call still does nothing during a controller transition.
        setChromeVisible(true, true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        setChromeVisible(true, true);
    }

    /**
     * Re-runs footer layout for every page currently attached to the pager; pages attached later
     * get it in instantiateItem.
     */
    @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
    final void applyInsets() {
        if (pager != null) {
            for (int i = 0; i < pager.getChildCount(); ++i) {
                applyFooterLayout(pager.getChildAt(i));
            }
        }
    }

    public final void registerSystemUi() {
        systemUi.register(this);
    }

    public final void showChrome() {
        setChromeVisible(true, true);
    }

    /**
     * Called from the pager's page-selected callback with the new position.
     */
    protected abstract void onPageChanged(int index);

    /**
     * Called when the title area in the action bar is clicked.
     */
    protected abstract void onPagesReset();

    public final void hideProgress() {
        // progressBar is assigned only once onCreate has run past layout inflation.
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Forwards the end of a controller transition to chromeListener once, then drops it so later
     * transitions do not reach it.
     */
    @Override
    public final void onTransitionEnd() {
        if (chromeListener != null) {
            chromeListener.onTransitionEnd();
            chromeListener = null;
        }
    }

    final void onTitleClicked() {
        onPagesReset();
    }

    /**
     * Turns MediaPageSource pages into pager views, tagging each view with its page object so
     * findPhotoView and getItemPosition can map views back to the source.
     */
    final class MediaPagerAdapter extends PagerAdapter {
        private MediaPageSource pageSource;
    
        MediaPagerAdapter(MediaPageSource source) {
            this.pageSource = source;
        }

        @Override
        public final int getItemPosition(Object object) {
            // A null object has no tag to look up, so it is reported as gone.
            if (object == null) {
                return POSITION_NONE;
            }
            return this.pageSource.getPosition(((View) object).getTag());
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // A null pair from the source yields no page.
            Pair result = this.pageSource.getPageView(position);
            if (result == null) {
                return null;
            }
            View pageView = (View) result.first;
            Object pageObject = result.second;
            if (MediaViewActivity.isLollipop) {
                // Footer layout is applied before insertion; before the first insets it does
                // nothing.
                MediaViewActivity.this.applyFooterLayout(pageView);
            }
            pageView.setTag(pageObject);
            // Inserted at index 0, so child order in the pager is not page order, which is why
            // lookups go by tag.
            container.addView(pageView, 0);
            return pageView;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
            // The source hears of the removal after the view is detached, and the view's photo
            // resources are then recycled.
            this.pageSource.onPageRemoved(position);
            PhotoView.recycle(view);
        }

        @Override
        public final int getCount() {
            return this.pageSource.getCount();
        }

        @Override
        public final void finishUpdate(ViewGroup container) {
            // Runs after every batch of pager updates, not only after data changes.
            this.pageSource.onDataChanged();
        }

        @Override
        public final boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so identity is the match.
            return view == object;
        }

        @Override
        public final CharSequence getPageTitle(int position) {
            return "";
        }
    }

    /**
     * Supplies pages to MediaPagerAdapter: the count, a page object's position, a view paired with
     * its page object, and notices after updates and removals.
     */
    public interface MediaPageSource {
        int getCount();
        int getPosition(Object pageObject);
        Pair<View, Object> getPageView(int index);
        void onDataChanged();
        void onPageRemoved(int index);
    }

    public final class MediaViewPager extends PhotoViewPager {
        public MediaViewPager(Context context) {
            super(context, null);
            // Page selection is the only callback used and goes to onPageChanged; TouchInterceptor
            // keeps touches in the pager while the current photo is zoomed.
            setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public final void onPageSelected(int position) {
                    MediaViewActivity.this.onPageChanged(position);
                }

                @Override
                public final void onPageScrollStateChanged(int state) {
                }

                @Override
                public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }
            });
            setOnInterceptTouchListener(new TouchInterceptor(this));
        }

        /**
         * Lets TouchInterceptor reach the enclosing activity.
         */
        MediaViewActivity getActivity() {
            return MediaViewActivity.this;
        }
    }
}
