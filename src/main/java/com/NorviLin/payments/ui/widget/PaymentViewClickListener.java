/*
 * On a tap, starts the payment view's details transition and collapses the details if the payment
 * method container is visible (0 is View.VISIBLE).
 */
package com.NorviLin.payments.ui.widget;

import android.view.View;

public final class PaymentViewClickListener
  implements View.OnClickListener
{
  private final PaymentView paymentView;
  
  public PaymentViewClickListener(PaymentView paymentView)
  {
    this.paymentView = paymentView;
  }
  
  public final void onClick(View view)
  {
    PaymentView target = paymentView;
    target.beginDetailsTransition();
    if (target.paymentMethodContainer.getVisibility() == 0) {
      target.setDetailsExpanded(false);
    }
  }
}
