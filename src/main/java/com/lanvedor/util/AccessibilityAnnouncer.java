/*
 * Sends a spoken accessibility event that describes a button. Nothing happens unless the config
 * supplies an accessibility manager and that manager is enabled.
 */
package com.lanvedor.util;

import android.app.Activity;
import android.os.Build;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import com.NorviLin.core.AppConfig;

public final class AccessibilityAnnouncer {
   public static void announceButtonEvent(Activity activity, AppConfig config, CharSequence text) {
      AccessibilityManager manager = config.getAccessibilityManager();
      if(manager != null && manager.isEnabled()) {
         AccessibilityEvent event = AccessibilityEvent.obtain();
         int eventType;
         // TYPE_VIEW_FOCUSED before API 16, TYPE_ANNOUNCEMENT from API 16 on
         if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            eventType = 8;
         } else {
            eventType = 16384;
         }

         event.setEventType(eventType);
         // The Button class name and the activity's package tell accessibility services which kind
         // of control and which app the text comes from.
         event.setClassName("android.widget.Button");
         event.setPackageName(activity.getPackageName());
         // The text is appended to the event's text list, which services read out.
         event.getText().add(text);
         manager.sendAccessibilityEvent(event);
      }

   }
}
