/*
 * Switches the payment note field's hint with focus. On gaining focus it clears the hint, starts
 * the details transition and collapses the details if the payment method container is visible. On
 * losing focus it dismisses the emoji controller and restores the note hint.
 */
package com.NorviLin.payments.ui.widget;

import android.view.View;

import com.NorviLin.R;
import com.lanvedor.util.Preconditions;

final class HintFocusListener
  implements View.OnFocusChangeListener
{
  private final PaymentView paymentView;
  
  HintFocusListener(PaymentView paymentView)
  {
    this.paymentView = paymentView;
  }
  
  public final void onFocusChange(View view, boolean hasFocus)
  {
    PaymentView target = paymentView;
    if (hasFocus)
    {
      Preconditions.checkNotNull(target.noteEntry).setHint("");
      target.beginDetailsTransition();
      if (target.paymentMethodContainer.getVisibility() == 0) {
        target.setDetailsExpanded(false);
      }
    }
    else
    {
      target.emojiController.dismiss();
      Preconditions.checkNotNull(target.noteEntry).setHint(target.abPropsHelper.getString(R.string.send_payment_note));
    }
  }
}
