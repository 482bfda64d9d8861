package com.NorviLin;

import android.content.Context;

import com.NorviLin.core.AppComponent;
import com.NorviLin.data.MessageStore;
import com.NorviLin.core.AbTestConfig;
import com.NorviLin.data.FrequentsStore;
import com.NorviLin.jid.JidResolver;
import com.NorviLin.messaging.MessageSender;
import com.NorviLin.protocol.StanzaFactory;
import com.NorviLin.registration.ChangeNumberContacts;
import com.lanvedor.util.CloseUtils;
import com.lanvedor.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps the saved contact list for a number change in the private file "change_number_contacts",
 * read back only for the matching old jid.
 */
public class ChangeNumberManager
{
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
    // Double-checked locking; the volatile field makes the fully built instance visible to other
    // threads.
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

  public final ChangeNumberContacts getChangeNumberContacts (final String oldJid)
  {

    Log.i ("changenumbermanager/getchangenumbercontacts");

    ObjectInputStream objectInputStream = null;
    ChangeNumberContacts changeNumberContacts = null;
    try
    {

      final Context context = appComponent.context;
      // A missing file is the normal "nothing saved" case, so the stream is opened only if it
      // exists and no error is logged.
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
      CloseUtils.close (objectInputStream);
    }

    // A saved list for another old jid is treated as absent, so stale data from an earlier change
    // is never returned. A read failure also yields null.
    return ((changeNumberContacts != null && oldJid.equals (changeNumberContacts.oldJid)) ?
      changeNumberContacts : null);
  }



  public final boolean saveChangeNumberContacts (final ChangeNumberContacts changeNumberContacts)
  {
    Log.i ("changenumbermanager/savechangenumbercontacts");

    boolean result = false;

    ObjectOutputStream objectOutputStream = null;
    try
    {
      // Context.MODE_PRIVATE replaces any earlier file, so only one pending list exists at a time.
      objectOutputStream = new ObjectOutputStream (appComponent.context.openFileOutput ("change_number_contacts", Context.MODE_PRIVATE));

      objectOutputStream.writeObject (changeNumberContacts);

      // Set only after writeObject returns; any IOException leaves the result false.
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
    // The result of delete is ignored; deleting a file that does not exist is harmless.
    new File (appComponent.context.getFilesDir(), "change_number_contacts").delete();
  }
}
