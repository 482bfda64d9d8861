/*
 * When the payment view gains focus, starts the details transition and collapses the details if
 * the payment method container is visible; losing focus does nothing.
 */
package com.NorviLin.payments.ui.widget;

import android.view.View;

public final class PaymentViewFocusListener
  implements View.OnFocusChangeListener
{
  private final PaymentView paymentView;
  
  public PaymentViewFocusListener(PaymentView paymentView)
  {
    this.paymentView = paymentView;
  }
  
  public final void onFocusChange(View view, boolean hasFocus)
  {
    PaymentView target = paymentView;
    if (hasFocus)
    {
      target.beginDetailsTransition();
      if (target.paymentMethodContainer.getVisibility() == 0) {
        target.setDetailsExpanded(false);
      }
    }
  }
}
