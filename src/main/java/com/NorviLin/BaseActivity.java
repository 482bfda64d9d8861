/*
 * Base class for screens. On setContentView it records the layout root and adopts the layout's
 * Toolbar as the action bar. On content change it links an android.R.id.list to an
 * android.R.id.empty view. It also exposes shared singletons and small dialog helpers built on
 * showMessage. Window features must be requested before setContentView, and the list helpers need
 * a ListView with id android.R.id.list in the layout.
 */
package com.NorviLin;

import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.NorviLin.core.AppConfig;
import com.NorviLin.core.locale.StringResources;

/**
 * The app's screen base: a DialogToastActivity whose layout's R.id.toolbar becomes its action bar
 * (contentView is the layout), with the strings and system services the screens use.
 */
public class BaseActivity extends DialogToastActivity {
    public final AppConfig systemServices = AppConfig.getInstance();
    /** The app's strings; stringResources, strings and whatsAppLocale are the same under the names the screens use. */
    protected final StringResources locale = StringResources.getInstance();
    protected final StringResources stringResources = locale;
    protected final StringResources strings = locale;
    protected final StringResources whatsAppLocale = locale;
    protected View contentView;
    protected final MessageWorker toasts = MessageWorker.getInstance();

    /** The support page that problem reports link to. */
    public Uri getSupportUri() {
        return SupportLinks.getInstance().getSupportUri("general", null);
    }

    public void showMessageDialog(int messageId) {
        showMessage(messageId);
    }

    /** A message dialog of messageId formatted with arg, under titleId when it is not 0. */
    public void showErrorDialog(int titleId, int messageId, String arg) {
        // With titleId 0 only the formatted message shows; otherwise the text is the title, a
        // newline, then the message.
        showMessage(titleId == 0 ? getString(messageId, arg) : getString(titleId) + "\n" + getString(messageId, arg));
    }

    /** Asks for a window feature (Window.FEATURE_*); call before setContentView. */
    public void setWindowMode(int feature) {
        supportRequestWindowFeature(feature);
    }

    /** For a layout that brings its own R.id.toolbar: drops the theme's action bar. Call before setContentView. */
    public void prepareWindow() {
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
        // The first child of the content frame is the inflated layout root, which is kept as
        // contentView.
        contentView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        View toolbar = findViewById(R.id.toolbar);
        // A layout without a Toolbar under that id, or a screen that already has an action bar,
        // leaves the action bar as it is.
        if (toolbar instanceof Toolbar && getSupportActionBar() == null) {
            setSupportActionBar((Toolbar) toolbar);
        }
    }

    /** As a list screen does: the layout's android.R.id.empty shows in place of its list while the list is empty. */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // The platform calls onContentChanged after each setContentView, so every new layout gets
        // its empty view wired; if either view is missing, nothing is linked.
        ListView list = getContactListAdapter();
        View empty = findViewById(android.R.id.empty);
        if (list != null && empty != null) list.setEmptyView(empty);
    }

    /** The screen's list (android.R.id.list). */
    public ListView getContactListAdapter() {
        return (ListView) findViewById(android.R.id.list);
    }

    public ListView getContentListView() {
        return getContactListAdapter();
    }

    public void setListAdapter(ListAdapter adapter) {
        // findViewById returns null when the layout has no android.R.id.list, so this needs that
        // ListView to be present.
        getContactListAdapter().setAdapter(adapter);
    }
}
