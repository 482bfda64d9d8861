/*
 * Opens MediaGallery for the chat shown in chat info when its media card is clicked, passing the
 * chat's raw jid as the "jid" extra.
 */
package com.NorviLin;

import android.content.Intent;

final class ChatInfoMediaCardListener
implements MediaCard.Listener
{
  private final ChatInfoActivity activity;

  ChatInfoMediaCardListener (final ChatInfoActivity activity)
  {
    super();
    this.activity = activity;
  }

  @Override
  public final void onMediaCardClick ()
  {
    final ChatInfoActivity activity = this.activity;
    final Intent intent = new Intent (activity, MediaGallery.class);
    intent.putExtra ("jid", activity.getChat().rawJid);
    activity.startActivity (intent);
  }
}
