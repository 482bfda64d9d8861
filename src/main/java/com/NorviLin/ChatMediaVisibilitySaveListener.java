/*
 * Writes the dialog's chosen media visibility into the chat's settings in ChatPreferenceStore,
 * then closes the dialog.
 */
package com.NorviLin;

import android.content.DialogInterface;

import com.NorviLin.jid.Jid;

final class ChatMediaVisibilitySaveListener
implements DialogInterface.OnClickListener
{
  private final ChatMediaVisibilityDialog mediaVisibilityDialog;

  @Override
  public final void onClick
  (
    final DialogInterface dialogInterface,
    final int             which
  )
  {
    final ChatMediaVisibilityDialog mediaVisibilityDialog = this.mediaVisibilityDialog;
    // Nothing is stored unless the choice differs from the mode the dialog opened with.
    if (mediaVisibilityDialog.selectedMode != mediaVisibilityDialog.initialMode)
    {
      final ChatPreferenceStore store = mediaVisibilityDialog.chatPreferenceStore;
      final Jid jid = mediaVisibilityDialog.jid;
      final int newMode = mediaVisibilityDialog.selectedMode;
      final ChatPreferenceStore.ChatSettingsEntry settings = ChatPreferenceStore.getSettings (store, jid.rawJid);
      // The choice is also compared with the stored value, so a save happens only when the setting
      // really changes. The dialog is dismissed in every case.
      if (newMode != settings.mediaVisibility)
      {
        settings.mediaVisibility = newMode;
        store.save (settings);
      }
    }
    mediaVisibilityDialog.dialog.dismiss();
  }

  ChatMediaVisibilitySaveListener (final ChatMediaVisibilityDialog mediaVisibilityDialog)
  {
    super();
    this.mediaVisibilityDialog = mediaVisibilityDialog;
  }
}
