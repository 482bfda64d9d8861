/*
 * Responds to a tap by posting a ShowMessageRunnable to the payment view's MessageWorker, which
 * shows the message that the amount cannot be edited.
 */
package com.NorviLin.payments.ui.widget;

import android.view.View;

import com.NorviLin.MessageWorker;
import com.NorviLin.R;
import com.NorviLin.ShowMessageRunnable;

public final class AmountEditClickListener
  implements View.OnClickListener
{
  private final PaymentView paymentView;
  
  public AmountEditClickListener(PaymentView paymentView)
  {
    this.paymentView = paymentView;
  }
  
  public final void onClick(View view)
  {
    MessageWorker notifier = paymentView.abProperties;
    notifier.post(new ShowMessageRunnable(notifier, R.string.payments_amount_cannot_edit));
  }
}
