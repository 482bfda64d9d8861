/*
 * Keeps the in-memory chat list in step with ChatRepository and tells ChatListUpdater when to
 * redraw. updateChat and updateChatWithSync copy one chat from the repository into ChatList.
 * updateChatList adds several chats and re-sorts the list. refreshChatList only redraws the list
 * and refreshes the widget. updateChat also queues a contact sync for eligible one-to-one chats.
 */
package com.NorviLin;

import com.NorviLin.appwidget.WidgetProvider;
import com.NorviLin.contact.sync.ContactSyncManager;
import com.NorviLin.contact.sync.SyncRequest;
import com.NorviLin.contact.sync.SyncType;
import com.NorviLin.core.AppComponent;
import com.NorviLin.data.ChatEntry2;
import com.NorviLin.data.ChatRepository;
import com.NorviLin.jid.Jid;
import com.NorviLin.jid.JidResolver;
import com.NorviLin.jid.JidUtils;

import java.util.Collections;
import java.util.List;

public class ChatListManager
{
  /**
   * chatList and messageStore refer to the same ChatList, and chatListUpdater and listUpdater
   * refer to the same ChatListUpdater.
   */
  public final ChatDeliveryTracker chatDeliveryTracker;
  public final ChatList chatList;
  public final ChatListUpdater chatListUpdater;
  public final ChatList messageStore;
  public final ChatListUpdater listUpdater;
  private final ChatRepository chatRepository;
  private static volatile ChatListManager instance = null;

  public final AppComponent appComponent;
  public final MessageAcker messageAcker;
  private final JidResolver jidResolver;

  private ChatListManager (
    final AppComponent            appComponent,
    final ChatRepository          chatRepository,
    final JidResolver             jidResolver,
    final MessageAcker            messageAcker,
    final ChatDeliveryTracker     chatDeliveryTracker,
    final ChatList                chatList,
    final ChatListUpdater         chatListUpdater
  )
  {
    this.appComponent = appComponent;
    this.chatRepository = chatRepository;
    this.jidResolver = jidResolver;
    this.messageAcker = messageAcker;
    this.chatDeliveryTracker = chatDeliveryTracker;
    this.chatList = this.messageStore = chatList;
    this.chatListUpdater = this.listUpdater = chatListUpdater;
  }

  public static ChatListManager getInstance ()
  {
    // Double-checked locking on the volatile field, so only one instance is built.
    if (instance == null) synchronized (ChatListManager.class)
    {
      if (instance == null) instance =
        new ChatListManager (
          AppComponent.instance,
          ChatRepository.getInstance(),
          JidResolver.getInstance(),
          MessageAcker.getInstance(),
          ChatDeliveryTracker.getInstance(),
          ChatList.getInstance(),
          ChatListUpdater.instance
        );
    }

    return instance;
  }

  /**
   * Does nothing for a jid the repository lacks. Unlike updateChatWithSync, it never removes an
   * entry.
   */
  public final void updateChat (final Jid jid)
  {
    if (chatRepository.hasChat (jid))
    {
      chatList.update (jid, chatRepository.getChat (jid));
      chatListUpdater.refresh();

      final ContactSyncManager contactSync = ContactSyncManager.getInstance();
      // A sync is queued only for a chat that is not the status broadcast, the own account, a
      // group, a broadcast list, a community or a hidden jid, and whose stored entry is neither
      // hidden nor in a group.
      if (!JidUtils.isStatusBroadcast (jid))
        if (!jid.equals (contactSync.account.getJid()) && (jid != null &&
          !(JidUtils.isGroup (jid) ||
            JidUtils.isBroadcastList (jid) ||
            JidUtils.isCommunity (jid) ||
            JidUtils.isHidden (jid))))
      {
        final ChatEntry2 chat = contactSync.contactStore.getChat (jid);
        if (!chat.hidden && chat.group == null)
        {
          // Builds an interactive delta request limited to this one jid.
          final SyncRequest.Builder builder =
            new SyncRequest.Builder (SyncType.INTERACTIVE_DELTA_SIDELIST);
          builder.interactive = true;

          final SyncRequest request = builder.build().forJid (jid.rawJid).create();
          ContactSyncManager.enqueue (contactSync.syncQueue, request, true);
        }
      }

    }
  }

  public final void updateChatWithSync (final Jid jid, final boolean sync)
  {
    final boolean refresh;
    if (chatRepository.hasChat (jid))
    {
      // The return value of update decides between a full refresh and a refresh of this chat
      // alone.
      refresh = chatList.update (jid, chatRepository.getChat (jid));
    }
    else
    {
      // A chat that is gone from the repository is dropped from the list, and the widget is
      // refreshed.
      refresh = true;
      chatList.remove (jid);
      WidgetProvider.refresh (appComponent.context);
    }

    if (refresh) chatListUpdater.refresh();
    else chatListUpdater.refreshChat (jid);
    if (sync) chatListUpdater.notifyChanged (jid);
  }

  public final void updateChatList (final List<Jid> jids)
  {
    final ChatList list = chatList;
    // Locks on entries so the additions and the sort happen as one step for other users of the
    // list. Jids the filter does not know are skipped.
    synchronized (list.entries)
    {
      for (final Jid jid : jids)
        if (list.chatFilter.hasChat (jid))
        {
          final ChatList.Entry entry = new ChatList.Entry();
          entry.jid = jid;
          entry.chat = list.chatFilter.getChat (jid);
          list.entries.add (entry);
        }
      Collections.sort (list.entries, list.comparator);
    }

    chatListUpdater.refresh();
  }

  public final void refreshChatList ()
  {
    chatListUpdater.refresh();
    WidgetProvider.refresh (appComponent.context);
  }
}
