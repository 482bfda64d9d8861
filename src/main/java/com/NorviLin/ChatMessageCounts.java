/*
 * Counts sent and received messages per chat in the "chatCounts" SharedPreferences and reports
 * them once a day as ChatCountsEvent records. recordCount adds one to a chat's count pair.
 * flushExpiredCounts reports every pair once a full day has passed since start_time_ms, then
 * clears them and sets the next start. Both methods hold this object's lock, so a count cannot
 * slip in between the report and the clear.
 */
package com.NorviLin;

import android.content.SharedPreferences;

import com.NorviLin.core.AppComponent;
import com.NorviLin.core.Clock;
import com.NorviLin.data.ChatEntry2;
import com.NorviLin.data.ContactStore;
import com.NorviLin.data.GroupInfo;
import com.NorviLin.data.GroupStore;
import com.lanvedor.fieldstats.FieldStatsLogger;
import com.lanvedor.fieldstats.events.ChatCountsEvent;
import com.lanvedor.util.AppInfo;
import com.lanvedor.util.NumberUtils;

import java.util.Map;
import java.util.Random;

public class ChatMessageCounts
{
  private static volatile ChatMessageCounts instance = null;

  public final AppInfo appInfo;
  /**
   * appInfo and executor refer to the same AppInfo.
   */
  public final AppInfo executor;

  private final AppComponent appComponent;
  private SharedPreferences prefs;
  private final Clock clock;
  private final FieldStatsLogger fieldStatsLogger;
  private final ContactStore contactStore;
  private final GroupStore groupStore;

  private ChatMessageCounts
  (
    final AppComponent      appComponent,
    final Clock             clock,
    final AppInfo           appInfo,
    final FieldStatsLogger  fieldStatsLogger,
    final ContactStore      contactStore,
    final GroupStore        groupStore
  )
  {
    this.appComponent = appComponent;
    this.clock = clock;
    this.appInfo = this.executor = appInfo;
    this.fieldStatsLogger = fieldStatsLogger;
    this.contactStore = contactStore;
    this.groupStore = groupStore;
  }

  public static ChatMessageCounts getInstance ()
  {
    // Double-checked locking through a local copy of the volatile field.
    ChatMessageCounts counts = ChatMessageCounts.instance;
    if (counts == null) synchronized (ChatMessageCounts.class)
    {
      counts = ChatMessageCounts.instance;
      if (counts == null)
      {
        counts = ChatMessageCounts.instance =
          new ChatMessageCounts
          (
            AppComponent.instance,
            Clock.getInstance(),
            AppInfo.getInstance(),
            FieldStatsLogger.getInstance(),
            ContactStore.getInstance(),
            GroupStore.getInstance()
          );
      }
    }

    return counts;
  }


  /**
   * Each jid key holds "sent,received". Example: "3,5" with sent true becomes "4,5". A missing
   * key, or one without exactly two parts, starts from 0,0, and an unparsable number counts as 0.
   */
  final synchronized void recordCount
  (
    final String  jid,
    final boolean sent
  )
  {
    final SharedPreferences sharedPrefs = getPrefs();
    long str = 0, rcv = 0;
    if (sharedPrefs.contains (jid))
    {
      final String[] split = sharedPrefs.getString (jid, "0,0").split (",");
      if (split.length == 2)
      {
        str = NumberUtils.parseLongOrDefault (split [0], 0L);
        rcv = NumberUtils.parseLongOrDefault (split [1], 0L);
      }
    }
    if (sent) ++str; else ++rcv;
    sharedPrefs.edit().putString (jid, str + "," + rcv).apply();
  }

  public final void flushExpiredCounts ()
  {
    synchronized (this)
    {
      final SharedPreferences sharedPrefs = getPrefs();
      final long startTime = sharedPrefs.getLong ("start_time_ms", 0L);
      final long time = clock.now();
      if (startTime == 0L)
      {
        // First run: start the period at a random point within the last day
        final int nextInt = new Random().nextInt (86400000);
        sharedPrefs.edit().putLong ("start_time_ms", time - nextInt).apply();
        return;
      }
      final long elapsed = time - startTime;
      // Less than a day has passed since the period began, so counting continues.
      if (elapsed < 86400000L) return;
      for (final Map.Entry<String, ?> entry : sharedPrefs.getAll().entrySet())
      {
        final String key = entry.getKey();
        // The start time and any non-string value are skipped, so only count pairs are reported.
        if (!("start_time_ms".equals (key)) && entry.getValue() != null && entry.getValue() instanceof String)
        {
          final String[] split = ((String) entry.getValue()).split (",");
          long str = 0L, rcv = 0L;
          if (split.length == 2)
          {
            str = NumberUtils.parseLongOrDefault (split [0], 0L);
            rcv = NumberUtils.parseLongOrDefault (split [1], 0L);
          }
          final ChatCountsEvent event = new ChatCountsEvent();
          event.startTimeSeconds = startTime / 1000L;
          event.sentCount = str;
          event.receivedCount = rcv;
          ChatEntry2 contact = contactStore.getContactIfExists (key);
          // For a contact with an alternate jid, the event uses the entry of that alternate jid
          // instead, and that entry may be null.
          if (contact != null && contact.hasAlternateJid())
          {
            event.hasAlternateJid = true;
            contact = contactStore.getChatByJid (contact.getAlternateJid());
          }
          else event.hasAlternateJid = false;
          event.hasGroup = (contact != null && contact.group != null);

          // chatType is 1 when no group entry is found, 2 for a group, and 3 when the group's
          // GroupInfo exists and is active.
          if (contact != null && contact.isGroup())
          {
            event.chatType = 2;
            if (contact.hasGroupInfo())
            {
              final GroupInfo group = groupStore.getGroup (contact.groupId);
              if (group != null && group.isActive()) event.chatType = 3;
            }
          }
          else event.chatType = 1;

          fieldStatsLogger.record (event);
        }

      }

      // Next period starts one day later, or at the last whole day boundary if more time has passed
      long nextStartTime = startTime + 86400000L;
      // Example with day units: start 0 and now 3.5 gives a next start of 3. Start 0 and now 1.5
      // keeps the next start at 1.
      if (time > nextStartTime + 86400000L) nextStartTime = startTime + elapsed / 86400000L * 86400000L;

      // clear drops every count reported above before the new start time is written.
      sharedPrefs.edit().clear().putLong ("start_time_ms", nextStartTime).apply();
    }
  }

  private SharedPreferences getPrefs ()
  {
    // Loaded lazily. Its callers hold the lock, so the preferences are fetched once.
    if (prefs == null) prefs = appComponent.context.getSharedPreferences ("chatCounts", 0);
    return prefs;
  }
}
