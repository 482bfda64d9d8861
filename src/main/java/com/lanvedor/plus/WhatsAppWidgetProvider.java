/*
 * Draws this app's home screen widget and lets other code ask for redraws. onUpdate builds the
 * RemoteViews, picks the logo from the setting that Utils.isCStringPrefEnabled reports, and makes
 * a tap fire the app's launch intent. updatePlusWidget and updateOfficialWidget draw nothing
 * themselves: they send an update broadcast to a provider, and the system routes it to that
 * provider's onUpdate.
 */
package com.lanvedor.plus;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.NorviLin.R;

/**
 * The Plus home screen widget: the mod's logo (the alternate one while its setting is on), which
 * opens the app.
 */
public class WhatsAppWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager manager, int[] ids) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.plus_widget);
        views.setImageViewResource(Utils.getWidgetModID(), Utils.isCStringPrefEnabled(context)
                ? Utils.getActionBarLogo2DrawableID() : Utils.getActionBarLogoDrawableID(context));
        // getLaunchIntentForPackage returns null when the package has no launcher activity; the
        // widget is then drawn without a tap action.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            views.setOnClickPendingIntent(Utils.getWidgetLayoutID(),
                    PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_IMMUTABLE));
        }
        manager.updateAppWidget(ids, views);
    }

    /**
     * Broadcasts ACTION_APPWIDGET_UPDATE only to the given provider, and only when it has placed
     * widgets; an empty id list means there is nothing to redraw.
     */
    private static void update(Context context, ComponentName provider) {
        int[] ids = AppWidgetManager.getInstance(context).getAppWidgetIds(provider);
        if (ids != null && ids.length > 0) {
            context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(provider)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids));
        }
    }

    public static void updatePlusWidget(Context context) {
        update(context, new ComponentName(context, WhatsAppWidgetProvider.class));
    }

    /** Redraws the app's other widgets, which show its logo too. */
    public static void updateOfficialWidget(Context context) {
        for (AppWidgetProviderInfo info : AppWidgetManager.getInstance(context).getInstalledProviders()) {
            // Skips this class's own provider, so only the app's other providers are refreshed;
            // updatePlusWidget covers this one.
            if (info.provider.getPackageName().equals(context.getPackageName())
                    && !info.provider.getClassName().equals(WhatsAppWidgetProvider.class.getName())) {
                update(context, info.provider);
            }
        }
    }
}
