/*
 * Opens a support page from the encryption explanation dialog, then dismisses the dialog.
 */
package com.NorviLin;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class EncryptionLearnMoreListener
implements DialogInterface.OnClickListener
{
  private final ChatInfoActivity.EncryptionExplanationDialogFragment fragment;

  EncryptionLearnMoreListener (final ChatInfoActivity.EncryptionExplanationDialogFragment fragment)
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
    final ChatInfoActivity.EncryptionExplanationDialogFragment fragment = this.fragment;
    // The URI comes from prefs.getSupportUri for the "general" section and the given id. It is
    // opened as a VIEW intent through chatSettings.open using the fragment's context.
    final Uri uri = fragment.prefs.getSupportUri ("general", "28030015");
    final Intent intent = new Intent ("android.intent.action.VIEW", uri);
    fragment.chatSettings.open (fragment.getContext(), intent);
    // Dismissed only after open has been called, because open needs the fragment's context.
    fragment.dismiss ();
  }
}
