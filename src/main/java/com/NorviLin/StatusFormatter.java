/*
 * Turns a contact's last-seen value from the connection handler's chat states into a presence
 * line. getStatusText tries its cases from most to least recent: unknown, online (stored as 0),
 * today, yesterday, a weekday within the last six days, then a plain date.
 */
package com.NorviLin;

import android.text.format.DateFormat;
import android.text.format.DateUtils;

import com.NorviLin.core.AppComponent;
import com.NorviLin.core.locale.StringResources;
import com.NorviLin.data.ChatEntry2;

import java.util.Calendar;
import java.util.Date;

/** A contact's presence line: "online", "last seen ...", or empty while unknown. */
public final class StatusFormatter {
    /**
     * Indexed by Calendar.DAY_OF_WEEK, which runs from 1 (Sunday) to 7 (Saturday), so slot 0 is
     * never read.
     */
    private static final int[] WEEKDAYS = {0, R.string.conversation_last_seen_sun_with_placeholder,
            R.string.conversation_last_seen_mon_with_placeholder, R.string.conversation_last_seen_tue_with_placeholder,
            R.string.conversation_last_seen_wed_with_placeholder, R.string.conversation_last_seen_thu_with_placeholder,
            R.string.conversation_last_seen_fri_with_placeholder, R.string.conversation_last_seen_sat_with_placeholder};
    private static volatile StatusFormatter instance;
    private final ConnectionHandler.ChatStates chatStates = ConnectionHandler.getInstance().contactStore;
    private final StringResources strings = StringResources.getInstance();

    public static StatusFormatter getInstance() {
        if (instance == null) {
            synchronized (StatusFormatter.class) {
                if (instance == null) {
                    instance = new StatusFormatter();
                }
            }
        }
        return instance;
    }

    public String getStatusText(ChatEntry2 contact) {
        Long lastSeen = contact == null ? null : chatStates.lastSeen.get(contact.jid);
        if (lastSeen == null) {
            return "";
        }
        if (lastSeen == 0L) {
            return strings.getString(R.string.conversation_contact_online);
        }
        String time = DateFormat.getTimeFormat(AppComponent.instance.context).format(new Date(lastSeen));
        if (DateUtils.isToday(lastSeen)) {
            return strings.getString(R.string.conversation_last_seen_today_with_placeholder, time);
        }
        long days = (System.currentTimeMillis() - lastSeen) / DateUtils.DAY_IN_MILLIS;
        // Moving the time forward a day and asking isToday catches calendar yesterday: seen at
        // 23:00 yesterday, plus 24 hours, falls within today.
        if (DateUtils.isToday(lastSeen + DateUtils.DAY_IN_MILLIS)) {
            return strings.getString(R.string.conversation_last_seen_yesterday_with_placeholder, time);
        }
        // days counts whole elapsed days, so a contact seen less than six whole days ago gets a
        // weekday; seen 3 days ago on a Tuesday reads DAY_OF_WEEK 3, the Tuesday string.
        if (days < 6) {
            Calendar day = Calendar.getInstance();
            day.setTimeInMillis(lastSeen);
            return strings.getString(WEEKDAYS[day.get(Calendar.DAY_OF_WEEK)], time);
        }
        return strings.getString(R.string.conversation_last_seen_with_placeholder,
                DateFormat.getDateFormat(AppComponent.instance.context).format(new Date(lastSeen)));
    }
}
