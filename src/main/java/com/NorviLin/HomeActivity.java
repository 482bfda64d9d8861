/*
 * Builds the home screen. A ViewPager holds two tabs, chats and status, linked to a TabLayout. The
 * new-chat button shows only on the chats tab and opens ContactPicker. The activity's action bar
 * is wrapped in ModActionBar so Utils can style it. A ViewColorizer is posted to colour the
 * toolbar icons. onResume recreates the screen when Utils reports that the main screen needs a
 * refresh.
 */
package com.NorviLin;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.gb.atnfas.CodesOther.ViewColorizer;
import com.lanvedor.plus.Utils;

/**
 * The main screen: the chats and status tabs under the toolbar, and the new-chat button (R.id.fab,
 * which the chat list moves clear of its snackbars). The mod colours the toolbar and runs its
 * update check and announcement (Utils.setChatsOnCreate); the home button opens Settings.
 */
public class HomeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prepareWindow();
        setContentView(R.layout.home);
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        // The adapter always has two pages: position 0 is the chats list and position 1 is the
        // status list.
        pager.setAdapter(new TabsAdapter(getSupportFragmentManager()));
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(pager);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The status tab has a button of its own.
                findViewById(R.id.fab).setVisibility(position == 0 ? View.VISIBLE : View.GONE);
            }
        });
        findViewById(R.id.fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(HomeActivity.this, ContactPicker.class));
            }
        });
        // Utils gets only the four action-bar methods that ModActionBar forwards.
        Utils.setChatsOnCreate(this, new ModActionBar(getSupportActionBar()));
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Posted, so the colouring runs on a later pass of the main thread, after onCreate has
        // finished building the screen.
        toolbar.post(new ViewColorizer(this, toolbar, "chats_header_icons_color_picker", "chats_header_icons_color_check"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set when a mod setting changed that the screen shows.
        if (Utils.getRefreshMain(this)) {
            // recreate() rebuilds the activity so the changed settings take effect.
            recreate();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home item is handed to Utils and always counts as handled, so the superclass
            // never sees it.
            Utils.clickBackOnChats(this, item.getItemId());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private final class TabsAdapter extends FragmentPagerAdapter {
        TabsAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when it holds no fragment for the position,
            // so a new fragment is made only then.
            return position == 0 ? new ConversationsFragment() : new StatusesFragment();
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Tab titles come from locale, not from the activity's own resources.
            return locale.getString(position == 0 ? R.string.chats : R.string.status);
        }
    }

    /** The toolbar's action bar as the mod's Utils takes it. */
    private static final class ModActionBar extends com.actionbarsherlock.app.ActionBar {
        private final ActionBar bar;

        ModActionBar(ActionBar bar) {
            this.bar = bar;
        }

        @Override
        public void setIcon(Drawable icon) {
            bar.setIcon(icon);
        }

        @Override
        public int getNavigationMode() {
            return bar.getNavigationMode();
        }

        @Override
        public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
            bar.setDisplayHomeAsUpEnabled(showHomeAsUp);
        }

        @Override
        public void setBackgroundDrawable(Drawable d) {
            bar.setBackgroundDrawable(d);
        }
    }
}
