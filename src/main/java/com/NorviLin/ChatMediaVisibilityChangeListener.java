/*
 * Records the option picked in the media visibility dialog as selectedMode, which the save
 * listener later compares against the initial and the stored values.
 */
package com.NorviLin;

import android.content.DialogInterface;

final class ChatMediaVisibilityChangeListener
implements DialogInterface.OnClickListener
{
  private final ChatMediaVisibilityDialog mediaVisibilityDialog;

  ChatMediaVisibilityChangeListener (final ChatMediaVisibilityDialog mediaVisibilityDialog)
  {
    super();
    this.mediaVisibilityDialog = mediaVisibilityDialog;
  }

  @Override
  public final void onClick
  (
    final DialogInterface dialogInterface,
    final int             which
  )
  {
    final ChatMediaVisibilityDialog mediaVisibilityDialog = this.mediaVisibilityDialog;
    // Maps list positions to modes: position 2 gives mode 1, position 1 gives mode 2, and 0 or any
    // other position gives mode 0.
    switch (which)
    {
      case 2:
        mediaVisibilityDialog.selectedMode = 1;
        break;

      case 1:
        mediaVisibilityDialog.selectedMode = 2;
        break;

      default:
        mediaVisibilityDialog.selectedMode = 0;
        break;
    }
  }
}
