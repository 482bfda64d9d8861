/*
 * Home screen widget that shows the total unread count across all chats. refresh() looks up the
 * widget ids placed for this provider and, when there are any, broadcasts an update intent aimed
 * only at this provider. The system then calls onUpdate, which sums unseenMessageCount over every
 * ChatStore entry, fills the widget_chats layout with the plural string and attaches a tap intent
 * that launches the app.
 */
package com.NorviLin.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.NorviLin.R;
import com.NorviLin.data.ChatInfo;
import com.NorviLin.data.ChatStore;
import com.NorviLin.jid.Jid;

import java.util.Map;

/** The chat list's home screen widget: the number of unread messages; a tap opens the app. */
public final class WidgetProvider extends AppWidgetProvider {

    /** Redraws the placed widgets after the chat list changed. */
    public static void refresh(Context context) {
        ComponentName provider = new ComponentName(context, WidgetProvider.class);
        int[] ids = AppWidgetManager.getInstance(context).getAppWidgetIds(provider);
        // Skips the broadcast when no widget of this provider is placed.
        if (ids != null && ids.length > 0) {
            context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(provider)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids));
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager manager, int[] ids) {
        int unread = 0;
        for (Map.Entry<Jid, ChatInfo> chat : ChatStore.getInstance().entries()) {
            unread += chat.getValue().unseenMessageCount;
        }
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_chats);
        // unread is used twice: it selects the plural form and is also the number formatted into
        // that form.
        views.setTextViewText(R.id.widget_chats_text, context.getResources().getQuantityString(R.plurals.unread_message_count, unread, unread));
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Without a launch intent the widget is still drawn, but tapping it does nothing.
        if (launch != null) {
            views.setOnClickPendingIntent(R.id.widget_chats_text, PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_IMMUTABLE));
        }
        manager.updateAppWidget(ids, views);
    }
}
