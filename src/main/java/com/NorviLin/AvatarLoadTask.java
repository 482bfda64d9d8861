/*
 * Loads a contact's avatar file and its message off the main thread and hands both to a callback.
 * doInBackground asks MediaStore for the jid's file. If that file exists on disk, it pairs it with
 * the stored message id and looks the message up in MessageStore. onPostExecute then passes the
 * AvatarResult on.
 */
package com.NorviLin;

import android.os.AsyncTask;

import com.NorviLin.data.MessageStore;
import com.NorviLin.protocol.Message2;
import com.lanvedor.util.Preconditions;

import java.io.File;
import java.lang.ref.WeakReference;

public final class AvatarLoadTask
extends AsyncTask
{
  private final MessageStore store;
  private final MediaStore mediaStore;
  /**
   * Held weakly so a pending task does not keep the callback alive. If the callback has been
   * collected by the time the result arrives, the result is dropped.
   */
  private final WeakReference<AvatarLoadCallback> callback;
  private final String jid;

  public AvatarLoadTask
  (
    final MessageStore       store,
    final MediaStore         mediaStore,
    final AvatarLoadCallback callback,
    final String             jid
  )
  {
    super();
    this.store = Preconditions.checkNotNull (store);
    this.mediaStore = Preconditions.checkNotNull (mediaStore);
    this.callback = new WeakReference<> (Preconditions.checkNotNull (callback));
    this.jid = (String) Preconditions.checkNotNull ((Object) jid);
  }

  @Override
  protected final Object doInBackground (final Object[] array)
  {
    final MediaStore mediaStore = this.mediaStore;
    final String jid = this.jid;
    Preconditions.checkNotNull (jid, "Jid cannot be null");
    final File file = mediaStore.getFile (jid);
    MediaStore.MediaFileInfo fileInfo = null;

    if (file != null && file.exists())
      fileInfo = new MediaStore.MediaFileInfo (file, mediaStore.getMessageId (jid));

    // When the file is missing, both fields of the result are null, so callbacks must handle an
    // empty AvatarResult.
    return new AvatarResult (fileInfo,
      (fileInfo != null) ? store.getMessageById (fileInfo.messageId) : null);
  }

  @Override
  protected final void onPostExecute (final Object result)
  {
    final AvatarResult avatarResult = (AvatarResult) result;
    final AvatarLoadCallback avatarLoadCallback = callback.get();
    if (avatarLoadCallback != null) avatarLoadCallback.onAvatarLoaded (avatarResult);
  }

  public interface AvatarLoadCallback
  {
    void onAvatarLoaded (AvatarResult result);
  }

  public static final class AvatarResult
  {
    public MediaStore.MediaFileInfo file;
    public Message2 avatar;

    public AvatarResult (final MediaStore.MediaFileInfo file, final Message2 avatar)
    {
      this.file = file;
      this.avatar = avatar;
    }
  }
}
