/*
 * Opens the transaction detail screen for a tapped history row. It builds an intent for the detail
 * activity class that the payment manager's account helper picks by country, writes the linked
 * message key and the transaction id into it, and starts it from the row's context.
 */
package com.NorviLin.payments.ui.widget;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.NorviLin.data.payments.PaymentTransaction;
import com.NorviLin.jid.Jid;
import com.NorviLin.protocol.Message2;
import com.lanvedor.util.MessageKeys;

final class TransactionDetailClickListener
  implements View.OnClickListener
{
  private final PaymentTransactionRowView rowView;
  private final PaymentTransaction transaction;
  
  TransactionDetailClickListener(PaymentTransactionRowView rowView, PaymentTransaction transaction)
  {
    this.rowView = rowView;
    this.transaction = transaction;
  }
  
  public final void onClick(View view)
  {
    PaymentTransactionRowView row = rowView;
    PaymentTransaction clicked = transaction;
    Jid jid;
    // An empty messageJid gives a null jid in the message key instead of a parse attempt.
    if (!TextUtils.isEmpty(clicked.messageJid)) {
      jid = row.addressFactory.getJid(clicked.messageJid);
    } else {
      jid = null;
    }
    Intent intent = new Intent(row.getContext(), row.paymentManager.getAccountHelper().getPaymentTransactionDetailByCountry());
    // The key holds messageJid, messageFromMe and messageId, with a null JID when no messageJid
    // was stored.
    MessageKeys.writeToIntent(intent, new Message2.MessageKey(jid, clicked.messageFromMe, clicked.messageId));
    // The detail screen gets the transaction id under "extra_transaction_id" alongside the message
    // key.
    intent.putExtra("extra_transaction_id", clicked.transactionId);
    row.getContext().startActivity(intent);
  }
}
