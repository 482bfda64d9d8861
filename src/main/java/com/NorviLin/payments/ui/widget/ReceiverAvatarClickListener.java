/*
 * Opens the contact info screen for a transaction's receiver when the receiver's avatar in a
 * history row is tapped.
 */
package com.NorviLin.payments.ui.widget;

import android.app.Activity;
import android.view.View;

import com.NorviLin.ContactInfo;
import com.NorviLin.data.ContactStore;
import com.NorviLin.data.payments.PaymentTransaction;

final class ReceiverAvatarClickListener
  implements View.OnClickListener
{
  private final PaymentTransactionRowView rowView;
  private final PaymentTransaction transaction;
  
  ReceiverAvatarClickListener(PaymentTransactionRowView rowView, PaymentTransaction transaction)
  {
    this.rowView = rowView;
    this.transaction = transaction;
  }
  
  public final void onClick(View view)
  {
    PaymentTransactionRowView row = rowView;
    PaymentTransaction clicked = transaction;
    // The contact is looked up again from receiverJid at tap time, and the row's context is cast
    // to Activity, so the cast throws ClassCastException outside an Activity context.
    ContactInfo.open(ContactStore.getInstance().getContact(clicked.receiverJid), (Activity)row.getContext());
  }
}
