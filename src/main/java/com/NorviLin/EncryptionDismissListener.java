/*
 * Dialog button listener that dismisses the encryption explanation fragment and does nothing else,
 * whichever button was pressed.
 */
package com.NorviLin;

import android.content.DialogInterface;

final class EncryptionDismissListener
implements DialogInterface.OnClickListener
{
  private final ChatInfoActivity.EncryptionExplanationDialogFragment fragment;

  EncryptionDismissListener (final ChatInfoActivity.EncryptionExplanationDialogFragment fragment)
  {
    super();
    this.fragment = fragment;
  }

  @Override
  public final void onClick
  (
    final DialogInterface dialogInterface,
    final int which
  )
  {
    this.fragment.dismiss ();
  }
}
