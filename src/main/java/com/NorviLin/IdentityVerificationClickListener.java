/*
 * Opens IdentityVerificationActivity for the contact shown in the encryption explanation dialog,
 * passing the contact's raw jid as the "jid" extra.
 */
package com.NorviLin;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;

import com.NorviLin.data.ChatEntry2;
import com.lanvedor.util.Preconditions;

final class IdentityVerificationClickListener
implements DialogInterface.OnClickListener
{
  private final ChatInfoActivity.EncryptionExplanationDialogFragment fragment;
  private final ChatEntry2 contact;

  IdentityVerificationClickListener
  (
    final ChatInfoActivity.EncryptionExplanationDialogFragment fragment,
    final ChatEntry2                                           contact
  )
  {
    super();
    this.fragment = fragment;
    this.contact = contact;
  }

  @Override
  public final void onClick
  (
    final DialogInterface dialogInterface,
    final int which
  )
  {
    final DialogFragment fragment = this.fragment;
    final ChatEntry2 contact = this.contact;
    final Intent intent = new Intent (fragment.getContext(), IdentityVerificationActivity.class);
    // checkNotNull stops here on a contact without a jid, rather than starting the activity with
    // no jid.
    intent.putExtra ("jid", Preconditions.checkNotNull (contact.jid).rawJid);
    // Started through the fragment. The dialog is not dismissed by this listener.
    fragment.startActivity (intent);
  }
}
