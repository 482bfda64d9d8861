/*
 * Lets a PreferenceActivity use AppCompat by routing its content views, menu inflater, title and
 * lifecycle calls through one AppCompatDelegate, which hosts the support action bar. The delegate
 * is made lazily on first use and must get installViewFactory and onCreate before the framework's
 * onCreate inflates anything. Message and progress dialogs are shown on top, and at most one
 * progress dialog is held at a time.
 */
package com.NorviLin;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatDelegate;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

/**
 * The app's settings screens: a PreferenceActivity that wears the AppCompat theme (set by the
 * subclasses before onCreate) with its action bar, whose up button leaves the screen.
 */
public class WaPreferenceActivity extends PreferenceActivity {
    /**
     * Created on the first getDelegate call; every override below goes through this one instance.
     */
    private AppCompatDelegate delegate;
    private ProgressDialog progressDialog;

    private AppCompatDelegate getDelegate() {
        if (delegate == null) {
            delegate = AppCompatDelegate.create(this, null);
        }
        return delegate;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The view factory must be installed before super.onCreate so that views inflated from
        // then on become AppCompat widgets.
        getDelegate().installViewFactory();
        getDelegate().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
        // getSupportActionBar may return null, so the up arrow is set only when a bar exists.
        ActionBar actionBar = getDelegate().getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getDelegate().onPostCreate(savedInstanceState);
    }

    @Override
    public MenuInflater getMenuInflater() {
        return getDelegate().getMenuInflater();
    }

    /**
     * All content view calls go to the delegate so it can place the content beneath its action
     * bar.
     */
    @Override
    public void setContentView(int layoutResID) {
        getDelegate().setContentView(layoutResID);
    }

    @Override
    public void setContentView(View view) {
        getDelegate().setContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().setContentView(view, params);
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().addContentView(view, params);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        getDelegate().onPostResume();
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        getDelegate().setTitle(title);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getDelegate().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onStop() {
        super.onStop();
        getDelegate().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getDelegate().onDestroy();
    }

    @Override
    public void invalidateOptionsMenu() {
        getDelegate().invalidateOptionsMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate closes this screen instead of navigating to a parent
        // screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Shows the text in a dialog with an OK button. */
    public void showMessage(int messageId) {
        // Skipped while the activity is finishing, so no dialog is attached to a closing window;
        // the OK button only dismisses the dialog.
        if (!isFinishing()) {
            new AlertDialog.Builder(this).setMessage(messageId).setPositiveButton(R.string.ok, null).show();
        }
    }

    /** Shows the screen's one progress dialog. */
    public void showProgress(int titleId, int messageId) {
        // Any earlier dialog is dismissed first, so only one is ever held. The new one is
        // indeterminate and the user cannot cancel it, so hideProgress must be called to remove
        // it.
        hideProgress();
        progressDialog = ProgressDialog.show(this, getString(titleId), getString(messageId), true, false);
    }

    public void hideProgress() {
        // Does nothing when no dialog is held, so it can be called more than once.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
