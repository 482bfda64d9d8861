/*
 * Moves the account to a new phone number and keeps the list of contacts to notify on disk while
 * the request is in flight. changeNumber writes the chat list through saveChangeNumberContacts and
 * sends the request. When the server confirms, it reads the list back with
 * getChangeNumberContacts, notifies each contact and removes the file with
 * deleteChangeNumberContacts. The file methods log IO failures and return null or false rather
 * than throwing. getInstance builds one shared instance from other singletons.
 */
package com.NorviLin;

import android.content.Context;

import com.NorviLin.core.AppComponent;
import com.NorviLin.data.MessageStore;
import com.NorviLin.core.AbTestConfig;
import com.NorviLin.data.FrequentsStore;
import com.NorviLin.jid.Jid;
import com.NorviLin.jid.JidResolver;
import com.NorviLin.jid.JidUtils;
import com.NorviLin.messaging.MessageChannel;
import com.NorviLin.messaging.MessageSender;
import com.NorviLin.protocol.Attribute;
import com.NorviLin.protocol.ProtocolException2;
import com.NorviLin.protocol.ProtocolNode;
import com.NorviLin.protocol.ResponseCallback;
import com.NorviLin.protocol.StanzaFactory;
import com.NorviLin.registration.ChangeNumberContacts;
import com.lanvedor.util.CloseUtils;
import com.lanvedor.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * Keeps the saved contact list for a number change in the private file "change_number_contacts",
 * read back only for the matching old jid. changeNumber moves the account to a new number.
 */
public class ChangeNumberManager
{
  /**
   * Volatile so that the double-checked locking in getInstance sees a fully built instance.
   */
  public static volatile ChangeNumberManager instance = null;

  private final AppComponent appComponent;
  final JidResolver jidResolver;
  final MessageSender messageSender;
  final MessageStore messageStore;
  final StanzaFactory stanzaFactory;
  final FrequentsStore rankingStore;
  final AbTestConfig settingsStore;

  private ChangeNumberManager
  (
    final AppComponent appComponent,
    final JidResolver jidResolver,
    final MessageSender messageSender,
    final MessageStore messageStore,
    final StanzaFactory stanzaFactory,
    final FrequentsStore rankingStore,
    final AbTestConfig settingsStore
  )
  {
    this.appComponent = appComponent;
    this.jidResolver = jidResolver;
    this.messageSender = messageSender;
    this.messageStore = messageStore;
    this.stanzaFactory = stanzaFactory;
    this.rankingStore = rankingStore;
    this.settingsStore = settingsStore;
  }

  public static ChangeNumberManager getInstance ()
  {
    if (ChangeNumberManager.instance == null) synchronized (ChangeNumberManager.class)
    {
      if (ChangeNumberManager.instance == null) ChangeNumberManager.instance =
        new ChangeNumberManager
        (
          AppComponent.instance,
          JidResolver.getInstance(),
          MessageSender.getInstance(),
          MessageStore.getInstance(),
          StanzaFactory.getInstance(),
          FrequentsStore.getInstance(),
          AbTestConfig.getInstance()
        );
    }

    return ChangeNumberManager.instance;
  }

  /**
   * Returns null when the file is absent, cannot be read or deserialised, or was saved for a
   * different old jid. Read errors are logged, not thrown.
   */
  public final ChangeNumberContacts getChangeNumberContacts (final String oldJid)
  {

    Log.i ("changenumbermanager/getchangenumbercontacts");

    ObjectInputStream objectInputStream = null;
    ChangeNumberContacts changeNumberContacts = null;
    try
    {

      final Context context = appComponent.context;
      // Checking for the file first lets a missing file return null quietly instead of logging an
      // IO error.
      if (new File (context.getFilesDir(), "change_number_contacts").exists()) {
        objectInputStream = new ObjectInputStream (context.openFileInput ("change_number_contacts"));

        changeNumberContacts = (ChangeNumberContacts) objectInputStream.readObject();

      }
    }
    catch (final ClassNotFoundException e)
    {
      Log.w ("changenumbermanager/getchangenumbercontacts/serialization_error", e);
    }
    catch (final IOException e)
    {
      Log.e ("changenumbermanager/getchangenumbercontacts/io_error", e);
    }
    finally
    {
      // The stream is closed in every case, and is still null when the file did not exist.
      CloseUtils.close (objectInputStream);
    }

    // Only a list saved for this oldJid is returned, so a leftover file from another number change
    // is ignored.
    return ((changeNumberContacts != null && oldJid.equals (changeNumberContacts.oldJid)) ?
      changeNumberContacts : null);
  }



  /**
   * Overwrites any earlier list. Returns true only once writeObject has completed, and false after
   * a logged IO error.
   */
  public final boolean saveChangeNumberContacts (final ChangeNumberContacts changeNumberContacts)
  {
    Log.i ("changenumbermanager/savechangenumbercontacts");

    boolean result = false;

    ObjectOutputStream objectOutputStream = null;
    try
    {
      objectOutputStream = new ObjectOutputStream (appComponent.context.openFileOutput ("change_number_contacts", Context.MODE_PRIVATE));

      objectOutputStream.writeObject (changeNumberContacts);

      result = true;
    }
    catch (final FileNotFoundException e)
    {
      Log.e ("changenumbermanager/savechangenumbercontacts/notfounderror change_number_contacts", e);
    }
    catch (final IOException e)
    {
      Log.e ("changenumbermanager/savechangenumbercontacts/ioerror change_number_contacts", e);
    }
    finally
    {

      CloseUtils.close (objectOutputStream);
    }

    return result;
  }

  public final void deleteChangeNumberContacts ()
  {
    Log.i ("changenumbermanager/deletechangenumbercontacts");
    // The result of delete is not checked, so a missing file causes no error.
    new File (appComponent.context.getFilesDir(), "change_number_contacts").delete();
  }

  /**
   * Saves the contacts of the own one-to-one chats for oldJid, asks the server to move the account
   * (&lt;iq set xmlns="w:account"&gt;&lt;change_number jid/&gt;) and, once it has, stores the new number for
   * the next start ("cc", "ph"), tells each saved contact (&lt;notification type="contacts"&gt;&lt;update
   * jid/&gt;) and deletes the saved list before handing the answer to callback.
   */
  public final void changeNumber (final String oldJid, final String cc, final String number, final ResponseCallback callback)
  {
    final ArrayList<String> jids = new ArrayList<>();
    // Only one-to-one user chats are kept, by their raw jid.
    for (final Jid jid : messageStore.getChatJids()) if (JidUtils.isUserJid (jid)) jids.add (jid.raw);
    saveChangeNumberContacts (new ChangeNumberContacts (oldJid, jids));
    // Example: cc "1" and number "5550100" give "15550100@" followed by USER_SERVER.
    final String newJid = cc + number + "@" + JidUtils.USER_SERVER;
    final MessageChannel channel = MessageChannel.getInstance();
    try
    {
      // The iq takes a fresh id from the channel, and its answer is delivered to the anonymous
      // ResponseCallback below.
      channel.sendIq (new ProtocolNode ("iq", new Attribute[] {new Attribute ("id", channel.nextId()), new Attribute ("type", "set"), new Attribute ("xmlns", "w:account")},
        new ProtocolNode[] {new ProtocolNode ("change_number", new Attribute[] {new Attribute ("jid", newJid)})}), new ResponseCallback()
      {
        @Override
        public void onSuccess (final ProtocolNode node, final String id) throws ProtocolException2
        {
          Log.i ("changenumbermanager/changenumber/changed " + newJid);
          // The new cc and ph are stored only after the server confirms the change.
          settingsStore.edit().putString ("cc", cc).putString ("ph", number).commit();
          // Contacts are read back from the file, not from the local jids list. If the file is
          // missing or was saved for another old jid, no notifications are sent.
          final ChangeNumberContacts contacts = getChangeNumberContacts (oldJid);
          for (final String jid : contacts == null ? new ArrayList<String>() : contacts.jids)
            channel.sendNode (new ProtocolNode ("notification", new Attribute[] {new Attribute ("to", jid), new Attribute ("type", "contacts"), new Attribute ("id", channel.nextId())},
              new ProtocolNode[] {new ProtocolNode ("update", new Attribute[] {new Attribute ("jid", newJid)})}));
          // The file is deleted only after every notification has been sent, and before callback
          // runs.
          deleteChangeNumberContacts();
          callback.onSuccess (node, id);
        }

        @Override
        public void onError (final int code)
        {
          Log.w ("changenumbermanager/changenumber/error " + code);
          // On error the stored cc and ph and the saved file are left as they were.
          callback.onError (code);
        }
      });
    }
    catch (final MessageChannel.DuplicateIdException e)
    {
      // A duplicate iq id is reported as an unchecked IllegalStateException.
      throw new IllegalStateException (e);
    }
  }
}
